/*
 * Hosts the app's main screen: a navigation drawer, a toolbar with search and option items, and a
 * content frame where every screen is swapped in as a fragment, with the nested MainFragment
 * showing the swipeable day-by-day forecast maps. Shared state lives mainly in the AppSettings
 * object fetched from ServiceLocator under the WeatherPresenter class name; the activity attaches
 * itself to it in onCreate, and the fragment, menus and dialogs read flags, colors and the
 * selected day from it. onCreate builds the toolbar, drawer and first screen, routes any launch
 * action after the first layout, then schedules an interstitial load and may show a remote in-app
 * message in a WebView dialog. currentTitle records the visible screen, and both back handling and
 * menu visibility branch on it.
 */
package com.seltevex;

import app.weather.AdConfig;
import app.weather.AppSettings;
import app.weather.DayPeriod;
import app.weather.ActivityRequest;
import app.weather.ForecastDay;
import app.weather.ForecastRepository;
import app.weather.WeatherPresenter;
import app.weather.detail.ForecastDetailFragment;
import app.weather.detail.NewsFragment;
import app.core.registry.ServiceLocator;
import app.map.view.WeatherMode;
import app.resources.AboutFragment;
import app.resources.BillingFragment;
import app.resources.CustomTypefaceSpan;
import app.resources.ForecastPanel;
import app.resources.MapFragment;
import app.resources.PopUpInterface;
import app.settings.SettingsFragment;
import app.graphs.GraphsAdvancedFragment;
import rendatix.TechnicalMapsFragment;
import citysearch.CityListFragment;
import citysearch.CitySelectFragment;
import citysearch.WebSearchFragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.apps.alerts.AlertWebFragment;
import com.apps.alerts.AlertsTabsFragment;
import com.apps.articles.ArticleWebView;
import com.apps.maps.MapFrame;
import com.apps.views.CircleMenuView;
import com.apps.views.PeriodMenuView;
import com.apps.views.SearchLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.seltevex.meteotunisiearabic.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

import uk.co.jasonfry.android.tools.ui.PageControl;
import uk.co.jasonfry.android.tools.ui.SwipeView;

/**
 * Implements the drawer item listener, so onNavigationItemSelected receives every drawer tap, and
 * the SwipeView page listener, so the detailed-day pager inside MainFragment reports page changes
 * to onPageChanged.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, SwipeView.OnPageChangedListener {

    /**
     * Captured in onCreateOptionsMenu and null until then; updateAlertMenu and updateInterMapsMenu
     * check for null, while setTextSizeMenuVisible requires it to be set.
     */
    private Menu menu;
    /**
     * Assigned in onCreate just before the first fragment is added; showCityList and onNewIntent
     * check it for null, while the other navigation methods assume onCreate has already run.
     */
    FragmentManager fragmentManager;
    /**
     * A single instance reused every time the forecast map screen is shown, so its cached
     * rootView, pages and listeners survive switching to other screens and back.
     */
    private MainFragment mainFragment;
    /**
     * Localized drawer title of the screen now in the content frame; onBackPressed and
     * updateMenuVisibility identify screens by whether it contains a given title string.
     */
    private String currentTitle = "";
    /**
     * Registered through setFirstWebView and setSecondWebView; onRequestPermissionsResult re-runs
     * page geolocation in both once location access is granted.
     */
    WebView firstWebView;
    WebView secondWebView;
    private AppSettings settings;
    /**
     * Request code matched in onRequestPermissionsResult; results for any other code go to the
     * superclass.
     */
    private final int permissionRequestCode = 124;

    /**
     * Holds the most recent popup built by showAlertDialog, showWaterTempDialog or
     * showWavesDialog; each close button dismisses whatever this field holds at the moment it is
     * tapped.
     */
    Dialog dialog;

    /**
     * Set by the load callback scheduled in onCreate after a 4-second delay and reset to null when
     * loading fails, so it stays null until a load succeeds.
     */
    private InterstitialAd interstitialAd;

    private boolean pendingRefresh = false;

    private boolean mCameraPermissions = false;

    private int delayMillis = 1000;

    /**
     * When set, onDestroy cancels it with interruption before the process exits.
     */
    AsyncTask<Void, Void, Void> backgroundTask;

    /**
     * Activity passed to showTextSizeDialog; the slider listener reads and writes preferences
     * through it.
     */
    private Activity currentActivity;

    /**
     * Replaced by MainFragment.onCreateView with the view found under R.id.ad in the fragment's
     * layout.
     */
    public AdView adView;

    /**
     * Back presses on the forecast map screen: 0 means the next press shows a toast and moves to
     * 1, 1 means the next press leaves; it returns to 0 on other screens or when a selected day is
     * cleared.
     */
    private int backPressCount = 0;

    /**
     * Must be created and shown by whoever posts to messageHandler, since every case calls
     * isShowing on it directly.
     */
    protected ProgressDialog progressDialog;

    /**
     * Created during activity construction on the main thread, so it is bound to the main looper
     * and its Toasts and dialog updates run on the UI thread; msg.what selects the case, msg.obj
     * must be a String, and other codes are ignored.
     */
    final Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch(msg.what){

                case 0: // error: show a Toast and dismiss the progress dialog
                    String errorMsg = (String) msg.obj;
                    Toast.makeText(MainActivity.this, "Error: " + errorMsg, Toast.LENGTH_LONG).show();
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    break;

                case 1: // success: store the update time, show a Toast and dismiss the progress dialog
                    String successMsg = (String) msg.obj;
                    Date now = new Date();
                    // Milliseconds since the epoch, as returned by Date.getTime, taken at the
                    // moment the success message is handled.
                    settings.setLastUpdate(now.getTime());
                    Toast.makeText(MainActivity.this, successMsg, Toast.LENGTH_LONG).show();
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    break;

                case 2: // progress: change the progress dialog message
                    String processMsg = (String) msg.obj;
                    if (progressDialog.isShowing()) progressDialog.setMessage(processMsg);
                    break;
            }
        }
    };

    /**
     * Both codes clear the loading flag in settings, so a finished and a failed load leave the
     * same state; other codes are ignored.
     */
    final Handler loadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch(msg.what){

                case 0: // load finished: clear the loading flag
                    settings.setLoading(false);
                    break;

                case 1: // load failed: clear the loading flag
                    settings.setLoading(false);
                    break;

            }
        }
    };

    /**
     * Forecast map screen: built once, it holds a pager of map pages with a dot page indicator, a
     * pager of detailed-day pages whose changes reach the activity, an optional ad banner, and a
     * row of map mode buttons that write the chosen mode into AppSettings.
     */
    public static class MainFragment extends Fragment {

        private ForecastPanel weatherView;

        private SwipeView dayPager;
        private SwipeView detailedDayPager;
        /**
         * Period shown on the first map page; onCreateView moves it forward from MORNING according
         * to the current hour.
         */
        private DayPeriod period = DayPeriod.MORNING;
        private ShapeDrawable activeIndicator;
        private ShapeDrawable inactiveIndicator;
        /**
         * Dot diameter in pixels for the indicator drawables; the page control receives it scaled
         * by screen density.
         */
        private int indicatorSize = 11;
        private boolean adLoaded = false;
        private AppSettings settings;
        View rootView;


        private AdView adView;


        /**
         * Creates a medium rectangle AdView in code, adds it to the adviewLayout frame and starts
         * loading; the ad unit comes from AdConfig when present and non-empty, otherwise from a
         * string resource.
         */
        private void setadbanner() {
            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
            final AppSettings settings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());
            AdRequest adRequest = settings.buildAdRequest();

            adView = new AdView(MeteoMaroc.getAppContext());

            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);

            AdConfig adConfig = settings.getAdConfig();

            // An AdConfig that is null or has a null or empty unit id counts as missing, and the
            // resource id is used instead.
            if (adConfig!= null && adConfig.getAdUnitId() != null && !"".equals(adConfig.getAdUnitId())) {
                adView.setAdUnitId(adConfig.getAdUnitId());
            } else {
                adView.setAdUnitId(MainFragment.this.getString(R.string.ad_mainpage_bloc_id_admob));
            }

            ((FrameLayout) rootView.findViewById(R.id.adviewLayout)).addView(adView);

            MainActivity main = (MainActivity) getActivity();

            adView.loadAd(adRequest);

            final FrameLayout adLayout = (FrameLayout) rootView.findViewById(R.id.adviewLayout);

            adLayout.setEnabled(true);

            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Clears the frame's placeholder background once an ad is present; a failed
                    // load keeps the background.
                    adLayout.setBackground(null);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }
            });

        }

        /**
         * Runs whenever the fragment's view is needed; all building below happens only while
         * rootView is null, so later calls return the same view with its pages and listeners
         * intact.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
            // Refreshed on every call so the click listeners that read this field see the current
            // settings object.
            settings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());

            // the view is built only once and reused afterwards
            if (rootView == null) {
                // Inflated with attachToRoot false so the fragment manager, not this call, adds it
                // to container.
                rootView = inflater.inflate(R.layout.main, container, false);

                // With banners off the whole ad frame is set to GONE, so it takes no space in the
                // layout.
                if (settings.isBannerEnabled()) {
                    setadbanner();
                } else {
                    final View adLayout = rootView.findViewById(R.id.adviewLayout);
                    adLayout.setVisibility(View.GONE);
                }

                TextView textView = (TextView) rootView.findViewById(R.id.main_city_name);


                Typeface tfkhalead = Typeface.createFromAsset(getActivity().getAssets(), "KHALAAD_AL-ARABEH_2.TTF");

                textView.setTypeface(tfkhalead);
                // Tapping the city name opens the city list through the activity that settings
                // holds, which onCreate registered with attachActivity.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        settings.getMainActivity().showCityList();
                    }
                });

                final AppSettings appSettings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());

                ImageView img = (ImageView) rootView.findViewById(R.id.weather_mode_weather_menu);
                ImageView popimg = (ImageView) rootView.findViewById(R.id.weather_mode_pop_menu);
                // The pop button is made visible only when this flag is true; its click listener
                // is attached regardless of the flag.
                if (appSettings.isPopMenuAvailable()) {
                    if (null!=popimg) popimg.setVisibility(View.VISIBLE);
                }
                ImageView windimg = (ImageView) rootView.findViewById(R.id.weather_mode_wind_menu);

                // Each mode button follows one pattern: highlight itself with the alert_5
                // background, clear the highlight from the other five buttons, write its
                // WeatherMode into settings and hide the pop layer, so only the tapped button
                // stays highlighted.
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setBackgroundResource(R.drawable.colored_rectangle_alert_5);

                        ImageView img = (ImageView) rootView.findViewById(R.id.weather_mode_pop_menu);
                        if (null != img) ((ImageView) rootView.findViewById(R.id.weather_mode_rh_menu)).setBackground(null);
                        img = (ImageView) rootView.findViewById(R.id.weather_mode_uvindex_menu);
                        img.setBackground(null);
                        img = (ImageView) rootView.findViewById(R.id.weather_mode_wind_menu);
                        img.setBackground(null);
                        img = (ImageView) rootView.findViewById(R.id.weather_mode_pop_menu);
                        img.setBackground(null);
                        img = (ImageView) rootView.findViewById(R.id.weather_mode_prob_menu);
                        img.setBackground(null);

                        final AppSettings appSettings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());

                        appSettings.setIndicator(WeatherMode.WEATHER_CONDITION);

                        appSettings.setPopLayerVisible(false);


                    }
                });


                // The pop button toggles a layer instead of choosing a mode: if the layer is
                // visible, a tap hides it and clears only this button's highlight; otherwise it
                // shows the layer, highlights this button and clears the rest, leaving the
                // indicator mode unchanged.
                popimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final AppSettings appSettings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());
                        boolean popLayerVisible = appSettings.isPopLayerVisible();

                        if (popLayerVisible) {
                            appSettings.setPopLayerVisible(false);
                            ImageView img = (ImageView) rootView.findViewById(R.id.weather_mode_pop_menu);
                            if (null != img) img.setBackground(null);
                        } else {

                            appSettings.setPopLayerVisible(true);

                            ImageView img = (ImageView) rootView.findViewById(R.id.weather_mode_pop_menu);
                            img.setBackgroundResource(R.drawable.colored_rectangle_alert_5);
                            img = (ImageView) rootView.findViewById(R.id.weather_mode_uvindex_menu);
                            img.setBackground(null);
                            img = (ImageView) rootView.findViewById(R.id.weather_mode_rh_menu);
                            img.setBackground(null);
                            img = (ImageView) rootView.findViewById(R.id.weather_mode_weather_menu);
                            img.setBackground(null);
                            img = (ImageView) rootView.findViewById(R.id.weather_mode_wind_menu);
                            img.setBackground(null);
                            img = (ImageView) rootView.findViewById(R.id.weather_mode_prob_menu);
                            img.setBackground(null);


                        }

                    }
                });

                windimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.setBackgroundResource(R.drawable.colored_rectangle_alert_5);

                        ImageView img = (ImageView) rootView.findViewById(R.id.weather_mode_rh_menu);
                        img.setBackground(null);
                        img = (ImageView) rootView.findViewById(R.id.weather_mode_weather_menu);
                        img.setBackground(null);
                        img = (ImageView) rootView.findViewById(R.id.weather_mode_pop_menu);
                        img.setBackground(null);
                        img = (ImageView) rootView.findViewById(R.id.weather_mode_prob_menu);
                        img.setBackground(null);
                        img = (ImageView) rootView.findViewById(R.id.weather_mode_uvindex_menu);
                        img.setBackground(null);

                        final AppSettings appSettings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());
                        appSettings.setIndicator(WeatherMode.WIND);
                        appSettings.setPopLayerVisible(false);


                    }
                });

                // The remaining three buttons get visibility and a listener only when their
                // settings flag is true; otherwise they keep the visibility from the layout and do
                // nothing on tap.
                ImageView img2 = (ImageView) rootView.findViewById(R.id.weather_mode_prob_menu);
                if (appSettings.isNotifyEnabled()) {
                    if (null != img2) img2.setVisibility(View.VISIBLE);
                    img2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppSettings appSettings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());
                            // Choosing POP here changes the indicator mode, unlike the pop button
                            // above, which only toggles a layer.
                            appSettings.setIndicator(WeatherMode.POP);

                            v.setBackgroundResource(R.drawable.colored_rectangle_alert_5);

                            ImageView img = (ImageView) rootView.findViewById(R.id.weather_mode_rh_menu);
                            img.setBackground(null);
                            img = (ImageView) rootView.findViewById(R.id.weather_mode_weather_menu);
                            img.setBackground(null);
                            img = (ImageView) rootView.findViewById(R.id.weather_mode_pop_menu);
                            img.setBackground(null);
                            img = (ImageView) rootView.findViewById(R.id.weather_mode_wind_menu);
                            img.setBackground(null);
                            img = (ImageView) rootView.findViewById(R.id.weather_mode_uvindex_menu);
                            img.setBackground(null);

                            appSettings.setPopLayerVisible(false);

                        }
                    });

                }

                ImageView img3 = (ImageView) rootView.findViewById(R.id.weather_mode_rh_menu);
                if (appSettings.isHumidityMenuAvailable()) {
                    if (null != img3) img3.setVisibility(View.VISIBLE);
                    img3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppSettings appSettings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());
                            appSettings.setIndicator(WeatherMode.HUMIDITY);

                            v.setBackgroundResource(R.drawable.colored_rectangle_alert_5);

                            ImageView img = (ImageView) rootView.findViewById(R.id.weather_mode_weather_menu);
                            img.setBackground(null);
                            img = (ImageView) rootView.findViewById(R.id.weather_mode_pop_menu);
                            img.setBackground(null);
                            img = (ImageView) rootView.findViewById(R.id.weather_mode_wind_menu);
                            img.setBackground(null);
                            img = (ImageView) rootView.findViewById(R.id.weather_mode_uvindex_menu);
                            img.setBackground(null);
                            img = (ImageView) rootView.findViewById(R.id.weather_mode_prob_menu);
                            img.setBackground(null);

                            appSettings.setPopLayerVisible(false);

                        }
                    });
                }

                ImageView img4 = (ImageView) rootView.findViewById(R.id.weather_mode_uvindex_menu);
                if (appSettings.isDayEnabled()) {
                    if (null != img4) img4.setVisibility(View.VISIBLE);
                    img4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppSettings appSettings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());
                            appSettings.setIndicator(WeatherMode.UV);

                            v.setBackgroundResource(R.drawable.colored_rectangle_alert_5);

                            ImageView img = (ImageView) rootView.findViewById(R.id.weather_mode_rh_menu);
                            img.setBackground(null);
                            img = (ImageView) rootView.findViewById(R.id.weather_mode_weather_menu);
                            img.setBackground(null);
                            img = (ImageView) rootView.findViewById(R.id.weather_mode_pop_menu);
                            img.setBackground(null);
                            img = (ImageView) rootView.findViewById(R.id.weather_mode_wind_menu);
                            img.setBackground(null);
                            img = (ImageView) rootView.findViewById(R.id.weather_mode_prob_menu);
                            img.setBackground(null);

                            appSettings.setPopLayerVisible(false);


                        }
                    });
                }

                GradientDrawable gDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{Color.parseColor("#27408b"), Color.parseColor("#234cba")});

                // Later checks override earlier ones, so the last threshold the hour exceeds wins;
                // with noon 11, evening 17 and night 20, hour 18 gives EVENING, while hour 11
                // stays MORNING because each comparison is strict.
                int currentHour = appSettings.getCurrentHour();
                if (currentHour > appSettings.getNoonHour()) period = DayPeriod.NOON;
                if (currentHour > appSettings.getEveningHour()) period = DayPeriod.EVENING;
                if (currentHour > appSettings.getNightHour()) period = DayPeriod.NIGHT;

                ((MainActivity) this.getActivity()).adView = (AdView) rootView.findViewById(R.id.ad);

                PageControl pageControl = (PageControl) rootView.findViewById(R.id.page_control);

                dayPager = (SwipeView) rootView.findViewById(R.id.real_view_switcher);

                detailedDayPager = (SwipeView) rootView.findViewById(R.id.detailed_day_data_window);

                ForecastRepository forecastRepository = (ForecastRepository) ServiceLocator.get(ForecastRepository.class.getName());

                LayoutInflater inflater1 = LayoutInflater.from(MeteoMaroc.getAppContext());

                // Adds one detailed-day page per index from 0 up to getCountryId(), page i tagged
                // with ForecastDay.fromIndex(i); onPageChanged later turns the page number back
                // into a day with dayForIndex.
                for (int i = 0; i < appSettings.getCountryId(); i++) {
                    ForecastDay day = ForecastDay.fromIndex(i);
                    View detailed_day = inflater1.inflate(R.layout.daydetailedlayout, null);

                    SearchLayout dayLayout = (SearchLayout) detailed_day.findViewById(R.id.daydetailedlayoutid);
                    dayLayout.setDay(ForecastDay.fromIndex(i));

                    detailedDayPager.addView(detailed_day);

                }

                // Page changes of this pager reach MainActivity.onPageChanged, which stores the
                // matching day as the selected day in settings.
                detailedDayPager.setOnPageChangedListener((MainActivity) getActivity());

                detailedDayPager.scrollToPage(0);

                List<MapFrame> dayMaps = new ArrayList<MapFrame>();

                // Builds the swipeable map pages with the same count; on each page the map, the
                // circle menu and the period menu all receive the same day.
                for (int i = 0; i < appSettings.getCountryId(); i++) {
                    ForecastDay day = ForecastDay.fromIndex(i);
                    View view = inflater1.inflate(R.layout.day_layout, null);

                    final MapFrame dayMap = (MapFrame) view.findViewById(R.id.mapLayout);

                    final PeriodMenuView periodMenu = (PeriodMenuView) view.findViewById(R.id.selectionmenu);

                    dayMap.setCurrentDay(day);

                    ((CircleMenuView) view.findViewById(R.id.menu)).setDay(day);

                    periodMenu.setDay(day);

                    DayPeriod p = DayPeriod.MORNING;

                    // Only the first page starts at the period computed from the current hour,
                    // later pages start at MORNING; the period is stored in settings before the
                    // map is updated with it.
                    if (i == 0) p = period;
                    appSettings.setDayPeriod(day, p);
                    dayMap.updatePeriod(p, true);

                    dayPager.addView(view);

                    dayMaps.add(dayMap);
                }
                getActivity().getAssets();

                dayPager.setPageControl(pageControl);

                // Two separate shapes and drawables let the active and inactive dots carry
                // different paint colors.
                Shape circle = new OvalShape();
                circle.resize(indicatorSize, indicatorSize);


                Shape circle2 = new OvalShape();
                circle2.resize(indicatorSize, indicatorSize);

                activeIndicator = new ShapeDrawable(circle);
                inactiveIndicator = new ShapeDrawable(circle2);

                activeIndicator.setBounds(0, 0, indicatorSize, indicatorSize);
                inactiveIndicator.setBounds(0, 0, indicatorSize, indicatorSize);

                activeIndicator.setShape(circle);
                inactiveIndicator.setShape(circle2);

                activeIndicator.getPaint().setColor(Color.rgb(255, 141, 0));
                inactiveIndicator.getPaint().setColor(Color.WHITE);

                // Scales the dot size to the screen: density 2.0 gives 11 × 2.0 = 22 pixels, and
                // density 1.5 gives 16.5, truncated to 16.
                pageControl.setIndicatorSize((int) (indicatorSize * getResources().getDisplayMetrics().density));
                pageControl.setActiveDrawable(activeIndicator);
                pageControl.setInactiveDrawable(inactiveIndicator);

                weatherView = new ForecastPanel(rootView);
            }

            return rootView;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();


        }
    }

    /**
     * Wraps the item's title in a span using a font loaded from assets and hides the
     * interactive-map entry when maps are disabled; an item with no title is hidden whenever maps
     * are disabled.
     */
    private void applyTypeface(MenuItem item, Typeface typeface) {
        if (item.getTitle() != null) {
            SpannableString s = new SpannableString(item.getTitle());
            s.setSpan(new CustomTypefaceSpan(this, "KHALAAD_AL-ARABEH_2.TTF"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            item.setTitle(s);
            // The interactive-map entry is recognised by comparing its title text, ignoring case,
            // with the interactive map title string.
            if (this.getString(R.string.drawer_weather_interactive_map_title).equalsIgnoreCase(item.getTitle().toString())) {
                if (!settings.isMapEnabled()) {
                    item.setVisible(false);
                }
            }
        } else {
            if (!settings.isMapEnabled()) {
                item.setVisible(false);
            }
        }
    }

    /**
     * Shows the alert item in the toolbar menu when the settings tab index is above 0; it never
     * hides the item and does nothing before the menu exists.
     */
    private void updateAlertMenu() {
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        final ForecastRepository forecastRepository = (ForecastRepository) ServiceLocator.get(ForecastRepository.class.getName());
        if (settings.getTabIndex() > 0) {
            if (null != menu) {
                menu.findItem(R.id.alertmenu).setVisible(true);
            }
        }
    }

    /**
     * Sets the text-size item from the first drawer title contained in currentTitle: alerts and
     * technical maps show it, the other listed screens hide it, and a title matching none leaves
     * it as it was. Example: the graphs screen hides it. Requires menu to be set.
     */
    private void updateMenuVisibility() {

        if (currentTitle.contains(MainActivity.this.getString(R.string.drawer_alert_title))) {
            setTextSizeMenuVisible(true);
        } else if (currentTitle.contains(MainActivity.this.getString(R.string.drawer_technical_map_title))) {
            setTextSizeMenuVisible(true);
        } else if (currentTitle.contains(MainActivity.this.getString(R.string.drawer_graphs_title))) {
            setTextSizeMenuVisible(false);
        } else if (currentTitle.contains(MainActivity.this.getString(R.string.drawer_news_local_title))) {
            setTextSizeMenuVisible(false);
        } else if (currentTitle.contains(MainActivity.this.getString(R.string.drawer_news_regional_title))) {
            setTextSizeMenuVisible(false);
        } else if (currentTitle.contains(MainActivity.this.getString(R.string.drawer_news_world_title))) {
            setTextSizeMenuVisible(false);
        } else if (currentTitle.contains(MainActivity.this.getString(R.string.drawer_options_general_title))) {
            setTextSizeMenuVisible(false);
        } else if (currentTitle.contains(MainActivity.this.getString(R.string.drawer_options_city_title))) {
            setTextSizeMenuVisible(false);
        } else if (currentTitle.contains(MainActivity.this.getString(R.string.drawer_technical_map_title))) {
            setTextSizeMenuVisible(true);
        } else if (currentTitle.contains(MainActivity.this.getString(R.string.drawer_weather_forecast_map_title))) {
            setTextSizeMenuVisible(false);
        } else if (currentTitle.contains(MainActivity.this.getString(R.string.drawer_weather_forecast_text_title))) {
            setTextSizeMenuVisible(false);
        } else if (currentTitle.contains(MainActivity.this.getString(R.string.drawer_about_title))) {
            setTextSizeMenuVisible(false);
        } else if (currentTitle.contains(MainActivity.this.getString(R.string.drawer_videos_title))) {
            setTextSizeMenuVisible(false);
        }
    }

    /**
     * Shows the interactive maps toolbar item when maps are enabled; like updateAlertMenu it only
     * ever turns the item on, and skips the work before the menu exists.
     */
    private void updateInterMapsMenu() {
        if (settings.isMapEnabled()) {
            if (null != menu) {
                menu.findItem(R.id.intermapsmenu).setVisible(true);
            }
        }
    }

    /**
     * Applies a text appearance style across the whole title; an item without a title must have an
     * action view containing a TextView with id mapTextTitle, and that text gets the span instead.
     */
    private void applyTextAppearance(MenuItem item, int appearanceId) {
        if (item.getTitle() != null) {
            SpannableString s = new SpannableString(item.getTitle());
            s.setSpan(new TextAppearanceSpan(this, appearanceId), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            item.setTitle(s);
        } else {
            TextView text = (TextView) item.getActionView().findViewById(R.id.mapTextTitle);
            SpannableString s = new SpannableString(text.getText());
            s.setSpan(new TextAppearanceSpan(this, appearanceId), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setText(s);
        }
    }

    /**
     * Maps a pager page number to its day, 0 to DAY_ONE through 14 to DAY_FIFTEEN; any other
     * number returns null, which onPageChanged passes to settings as is.
     */
    private ForecastDay dayForIndex(int index) {
        switch (index) {
            case 0:
                return ForecastDay.DAY_ONE;
            case 1:
                return ForecastDay.DAY_TWO;
            case 2:
                return ForecastDay.DAY_THREE;
            case 3:
                return ForecastDay.DAY_FOUR;
            case 4:
                return ForecastDay.DAY_FIVE;
            case 5:
                return ForecastDay.DAY_SIX;
            case 6:
                return ForecastDay.DAY_SEVEN;
            case 7:
                return ForecastDay.DAY_EIGHT;
            case 8:
                return ForecastDay.DAY_NINE;
            case 9:
                return ForecastDay.DAY_TEN;
            case 10:
                return ForecastDay.DAY_ELEVEN;
            case 11:
                return ForecastDay.DAY_TWELVE;
            case 12:
                return ForecastDay.DAY_THIRTEEN;
            case 13:
                return ForecastDay.DAY_FOURTEEN;
            case 14:
                return ForecastDay.DAY_FIFTEEN;
            default:
                return null;
        }
    }

    /**
     * Shows the alerts popup: the outer window gets a panel-colored rectangle with a white 3-pixel
     * border, the title bar gets the highlight color, and the close text gets a fully rounded
     * highlight-colored shape.
     */
    public void showAlertDialog() {
        Typeface tfarabic = Typeface.createFromAsset(getAssets(), "Midan.ttf");

        dialog = new Dialog(this);
        dialog.setContentView(R.layout.alertspopup);

        final LinearLayout alertwindow = (LinearLayout) dialog.findViewById(R.id.alertwindow);
        GradientDrawable shapealertwindow = new GradientDrawable();
        shapealertwindow.setShape(GradientDrawable.RECTANGLE);
        // Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left, so four
        // zeros followed by four 8s round only the two bottom corners, by 8 pixels.
        shapealertwindow.setCornerRadii(new float[]{0f, 0f, 0f, 0f, 8, 8, 8, 8});
        shapealertwindow.setColor(settings.getPanelColor());
        shapealertwindow.setStroke(3,Color.WHITE);
        alertwindow.setBackground(shapealertwindow);

        final RelativeLayout alertlayout = (RelativeLayout) dialog.findViewById(R.id.alerttitlelayout);
        alertlayout.setBackgroundColor(settings.getHighlightColor());

        TextView txtclose = (TextView) dialog.findViewById(R.id.txtclose);
        GradientDrawable shapealert = new GradientDrawable();
        shapealert.setShape(GradientDrawable.RECTANGLE);
        shapealert.setCornerRadii(new float[]{8,8,8,8,8,8,8,8});
        shapealert.setColor(settings.getPanelColor());
        shapealert.setStroke(3,Color.WHITE);
        GradientDrawable shapecolored = new GradientDrawable();
        shapecolored.setShape(GradientDrawable.RECTANGLE);
        shapecolored.setCornerRadii(new float[]{8,8,8,8,8,8,8,8});
        shapecolored.setColor(settings.getHighlightColor());
        shapecolored.setStroke(3,Color.WHITE);
        txtclose.setBackground(shapecolored);
        txtclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A transparent window background lets the shaped inner layout show instead of the
        // dialog's default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Opens a slider dialog for the article font size kept in default shared preferences; every
     * change is committed at once, so OK only closes the dialog.
     */
    public void showTextSizeDialog(Activity activity) {
        currentActivity = activity;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = (LayoutInflater) currentActivity.getSystemService(LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.textsize_activity_layout, (ViewGroup) currentActivity.findViewById(R.id.layout_dialog));
        builder.setTitle(currentActivity.getString(R.string.textsize_seekbar_title));
        builder.setView(rootView);

        SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.seekBar1);
        // Falls back to 16 when no size has been stored yet.
        int currentProgress = PreferenceManager.getDefaultSharedPreferences(currentActivity).getInt("moobilesoftarticlefontsize", 16);

        // The bar opens at half the stored value, so 16 shows as 8, while the listener stores raw
        // progress, so a stored 60 reopens at 30. The listener is attached after this call, so
        // opening the dialog writes nothing.
        seekBar.setProgress(currentProgress/2);

        seekBar.setMax(100);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // The nested call stores 100, so this call stores nothing more.
                if (progress<=10) {
                    seekBar.setProgress(100);
                    return;
                }

                // Progress above 10 is stored as is; dragging to 40 stores 40.
                final SharedPreferences.Editor editor =  PreferenceManager.getDefaultSharedPreferences(currentActivity).edit();

                editor.putInt("moobilesoftarticlefontsize", progress);
                editor.commit();

            }
        });

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Same styled popup as showAlertDialog, built from the water temperature layout and stored in
     * the same dialog field.
     */
    public void showWaterTempDialog() {
        Typeface tfarabic = Typeface.createFromAsset(getAssets(), "Midan.ttf");

        dialog = new Dialog(this);
        dialog.setContentView(R.layout.watertemppopup);

        final LinearLayout alertwindow = (LinearLayout) dialog.findViewById(R.id.alertwindow);
        GradientDrawable shapealertwindow = new GradientDrawable();
        shapealertwindow.setShape(GradientDrawable.RECTANGLE);
        shapealertwindow.setCornerRadii(new float[]{0f, 0f, 0f, 0f, 8, 8, 8, 8});
        shapealertwindow.setColor(settings.getPanelColor());
        shapealertwindow.setStroke(3,Color.WHITE);
        alertwindow.setBackground(shapealertwindow);

        final RelativeLayout alertlayout = (RelativeLayout) dialog.findViewById(R.id.alerttitlelayout);
        alertlayout.setBackgroundColor(settings.getHighlightColor());

        TextView txtclose = (TextView) dialog.findViewById(R.id.txtclose);
        GradientDrawable shapealert = new GradientDrawable();
        shapealert.setShape(GradientDrawable.RECTANGLE);
        shapealert.setCornerRadii(new float[]{8,8,8,8,8,8,8,8});
        shapealert.setColor(settings.getPanelColor());
        shapealert.setStroke(3,Color.WHITE);
        GradientDrawable shapecolored = new GradientDrawable();
        shapecolored.setShape(GradientDrawable.RECTANGLE);
        shapecolored.setCornerRadii(new float[]{8,8,8,8,8,8,8,8});
        shapecolored.setColor(settings.getHighlightColor());
        shapecolored.setStroke(3,Color.WHITE);
        txtclose.setBackground(shapecolored);
        txtclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Same styled popup as showAlertDialog, built from the waves layout and stored in the same
     * dialog field.
     */
    public void showWavesDialog() {
        Typeface tfarabic = Typeface.createFromAsset(getAssets(), "Midan.ttf");

        dialog = new Dialog(this);
        dialog.setContentView(R.layout.wavespopup);

        final LinearLayout alertwindow = (LinearLayout) dialog.findViewById(R.id.alertwindow);
        GradientDrawable shapealertwindow = new GradientDrawable();
        shapealertwindow.setShape(GradientDrawable.RECTANGLE);
        shapealertwindow.setCornerRadii(new float[]{0f, 0f, 0f, 0f, 8, 8, 8, 8});
        shapealertwindow.setColor(settings.getPanelColor());
        shapealertwindow.setStroke(3,Color.WHITE);
        alertwindow.setBackground(shapealertwindow);

        final RelativeLayout alertlayout = (RelativeLayout) dialog.findViewById(R.id.alerttitlelayout);
        alertlayout.setBackgroundColor(settings.getHighlightColor());

        TextView txtclose = (TextView) dialog.findViewById(R.id.txtclose);
        GradientDrawable shapealert = new GradientDrawable();
        shapealert.setShape(GradientDrawable.RECTANGLE);
        shapealert.setCornerRadii(new float[]{8,8,8,8,8,8,8,8});
        shapealert.setColor(settings.getPanelColor());
        shapealert.setStroke(3,Color.WHITE);
        GradientDrawable shapecolored = new GradientDrawable();
        shapecolored.setShape(GradientDrawable.RECTANGLE);
        shapecolored.setCornerRadii(new float[]{8,8,8,8,8,8,8,8});
        shapecolored.setColor(settings.getHighlightColor());
        shapecolored.setStroke(3,Color.WHITE);
        txtclose.setBackground(shapecolored);
        txtclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Swaps the content frame to the screen of the tapped drawer item and records its title; every
     * branch except the alert one also records a MENU_SELECTION action. An unknown id swaps
     * nothing but still closes the drawer and refreshes the text-size item. Returning true marks
     * the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.drawer_weather_forecast_map) {
            settings.recordAction(ActivityRequest.MENU_SELECTION);
            // Reuses the single MainFragment, so its cached view comes back as it was left.
            fragmentManager.beginTransaction().replace(R.id.content_frame, mainFragment).commit();
            currentTitle = MainActivity.this.getString(R.string.drawer_weather_forecast_map_title);

        } else if (id == R.id.drawer_weather_forecast_text) {
            ForecastDetailFragment fragment = new ForecastDetailFragment();
            settings.recordAction(ActivityRequest.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            currentTitle = MainActivity.this.getString(R.string.drawer_weather_forecast_text_title);

        } else if (id == R.id.drawer_weather_interactive_map) {
            MapFragment fragment = new MapFragment();
            settings.recordAction(ActivityRequest.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            currentTitle = MainActivity.this.getString(R.string.drawer_weather_interactive_map_title);
        } else if (id == R.id.drawer_weather_reporting) {
            app.map.MapFragment fragment = new app.map.MapFragment();
            settings.recordAction(ActivityRequest.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            currentTitle = MainActivity.this.getString(R.string.drawer_weather_reporting_title);
        } else if (id == R.id.drawer_graphs) {
            GraphsAdvancedFragment fragment = new GraphsAdvancedFragment();
            settings.recordAction(ActivityRequest.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            currentTitle = MainActivity.this.getString(R.string.drawer_graphs_title);
        } else if (id == R.id.drawer_alert) {
            // Alerts are a tabbed fragment when enabled and a web fragment otherwise; both show
            // under the alert title, and this branch records no action.
            if (settings.isAlertsEnabled()) {
                AlertsTabsFragment alertfragment = AlertsTabsFragment.newInstance("", "");
                fragmentManager.beginTransaction().replace(R.id.content_frame, alertfragment).commit();
                currentTitle = MainActivity.this.getString(R.string.drawer_alert_title);
            } else {
                AlertWebFragment alertfragment = AlertWebFragment.newInstance("", "");
                fragmentManager.beginTransaction().replace(R.id.content_frame, alertfragment).commit();
                currentTitle = MainActivity.this.getString(R.string.drawer_alert_title);
            }
        } else if (id == R.id.drawer_technical_map) {
            TechnicalMapsFragment fragment = new TechnicalMapsFragment();
            settings.recordAction(ActivityRequest.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            currentTitle = MainActivity.this.getString(R.string.drawer_technical_map_title);

        } else if (id == R.id.drawer_news_local) {
            NewsFragment fragment = new NewsFragment("LOCAL");
            settings.recordAction(ActivityRequest.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            currentTitle = MainActivity.this.getString(R.string.drawer_news_local_title);
        } else if (id == R.id.drawer_news_regional) {
            NewsFragment fragment = new NewsFragment("ARABWORLD");
            settings.recordAction(ActivityRequest.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            currentTitle = MainActivity.this.getString(R.string.drawer_news_regional_title);
        } else if (id == R.id.drawer_news_world) {
            NewsFragment fragment = new NewsFragment("WORLD");
            settings.recordAction(ActivityRequest.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            currentTitle = MainActivity.this.getString(R.string.drawer_news_world_title);
        } else if (id == R.id.drawer_options_city) {
            Fragment fragment = null;

            // Picks the city search screen from remote config: "google" gives the select fragment,
            // "webview" the web search fragment, and any other value the city list.
            String searchFunction = FirebaseRemoteConfig.getInstance().getString("searchfunction");
            if ("google".equals(searchFunction)) {
                fragment = CitySelectFragment.newInstance("");
            } else if("webview".equals(searchFunction)) {
                fragment = new WebSearchFragment();
            } else {
                fragment = CityListFragment.newInstance("");
            }

            settings.recordAction(ActivityRequest.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            currentTitle = MainActivity.this.getString(R.string.drawer_options_city_title);
        } else if (id == R.id.drawer_options_general) {
            SettingsFragment fragment = new SettingsFragment();
            settings.recordAction(ActivityRequest.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            currentTitle = MainActivity.this.getString(R.string.drawer_options_general_title);

        } else if (id == R.id.drawer_about) {
            AboutFragment fragment = new AboutFragment();
            settings.recordAction(ActivityRequest.MENU_SELECTION);
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            currentTitle = MainActivity.this.getString(R.string.drawer_about_title);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);

        // Runs after currentTitle is updated, so the text-size item matches the new screen.
        updateMenuVisibility();
        return true;
    }


    /**
     * On Lollipop and newer, uses the two-argument getDrawable so theme attributes resolve against
     * the activity theme; older versions use the one-argument form.
     */
    public Drawable getDrawableCompat(int resourceId) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return getResources().getDrawable(resourceId, getTheme());
        } else {
            return getResources().getDrawable(resourceId);
        }
    }

    /**
     * Same alert choice as the drawer's alert branch, without recording an action.
     */
    public void showAlertFragment() {
        if (settings.isAlertsEnabled()) {
            AlertsTabsFragment alertfragment = AlertsTabsFragment.newInstance("", "");
            fragmentManager.beginTransaction().replace(R.id.content_frame, alertfragment).commit();
            currentTitle = MainActivity.this.getString(R.string.drawer_alert_title);
        } else {
            AlertWebFragment alertfragment = AlertWebFragment.newInstance("", "");
            fragmentManager.beginTransaction().replace(R.id.content_frame, alertfragment).commit();
            currentTitle = MainActivity.this.getString(R.string.drawer_alert_title);
        }

    }

    /**
     * Opens an unfiltered city list, skipping the swap when onCreate has not yet assigned the
     * fragment manager; currentTitle is left unchanged.
     */
    public void showCityList() {
        if (null != fragmentManager) {
            CityListFragment fragment = CityListFragment.newInstance("");
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    /**
     * Shows a NewsFragment built with no category and records a MAP_MODE_SELECTION action;
     * currentTitle is left unchanged.
     */
    public void showMapModeFragment() {
        NewsFragment fragment = new NewsFragment();
        settings.recordAction(ActivityRequest.MAP_MODE_SELECTION);
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Sets the title before swapping in the reused MainFragment.
     */
    public void showMainFragment() {
        currentTitle = MainActivity.this.getString(R.string.drawer_weather_forecast_map_title);
        fragmentManager.beginTransaction().replace(R.id.content_frame, mainFragment).commit();
    }

    /**
     * An open drawer is closed first. Otherwise the forecast map screen needs two presses: count 0
     * shows a toast and sets 1, count 1 finishes the activity. On any other screen, navigation is
     * handed to settings.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            // Clearing a selected day resets the counter, so on the map screen this same press
            // shows the toast instead of leaving.
            if (!settings.getSelectedDay().equals(ForecastDay.NONE)) {
                settings.setSelectedDay(ForecastDay.NONE);
                backPressCount = 0;
            }
            // Screens are told apart by title, and the forecast map is the only screen where Back
            // reaches super.onBackPressed.
            if (currentTitle.contains(MainActivity.this.getString(R.string.drawer_weather_forecast_map_title))) {
                if (backPressCount == 0) {
                    backPressCount++;
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.return_string), Toast.LENGTH_LONG).show();
                } else {
                    super.onBackPressed();
                }
            } else {
                // Other screens hand Back to settings along with this activity, and the exit
                // counter restarts.
                settings.handleNavigation(ActivityRequest.BACK_PRESSED, null, MainActivity.this);
                backPressCount = 0;
            }
        }
        // Requests a garbage collection after every back press.
        System.gc();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        // Settings get this activity before super.onCreate runs; MainFragment later reaches the
        // activity through settings.getMainActivity().
        settings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());

        settings.attachActivity(MainActivity.this);

        super.onCreate(savedInstanceState);

        if (null != getWindow()) {
            // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }




        // Starts the mobile ads SDK; the completion callback does nothing, and the ad loads below
        // do not wait for it.
        MobileAds.initialize(MainActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }

        });

        setContentView(R.layout.activity_main);

        Typeface tfarabic = Typeface.createFromAsset(getAssets(), "KHALAAD_AL-ARABEH_2.TTF");

        // The toolbar title uses a span with its own asset font; the typeface created above is
        // what is passed to applyTypeface in the drawer loop.
        SpannableString s = new SpannableString(MainActivity.this.getString(R.string.app_name));

        s.setSpan(new CustomTypefaceSpan(this, "SCDUBAI.TTF"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(s);

        // A non-empty subtitle from settings is shown, but when the splash flag is off the server
        // problem text replaces it.
        if (!"".equals(settings.getSubtitle())) {
            getSupportActionBar().setSubtitle(settings.getSubtitle());
        }

        if (!settings.isSplashEnabled()) {
            getSupportActionBar().setSubtitle(getResources().getString(R.string.serverproblem_string));
        }

        // Set before the gold branch below, which replaces it when the nearby flag is on.
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.mybackactionbar));


        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the toolbar's navigation button to the drawer; syncState draws the icon for the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();



        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);


        View headerLayout = navigationView.getHeaderView(0);
        if (headerLayout != null) {
            final TextView copyrightdate = (TextView) headerLayout.findViewById(R.id.copyrightdate);
            if (copyrightdate!=null) {
                // Shows the current year in the header, formatted with the device's default locale
                // and time zone.
                SimpleDateFormat df = new SimpleDateFormat("yyyy");
                Date today = new Date();
                String dateToStr = df.format(today);
                copyrightdate.setText("©" + " " + dateToStr);
            }
        }


        navigationView.setNavigationItemSelectedListener(this);


        final Menu m = navigationView.getMenu();

        // Styles every top-level drawer item and, for groups, each item in its submenu, with the
        // asset font and style0; submenu items are styled before their parent item.
        for (int i = 0; i < m.size(); i++) {
            MenuItem mi = m.getItem(i);

            SubMenu subMenu = mi.getSubMenu();

            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    MenuItem subMenuItem = subMenu.getItem(j);
                    applyTypeface(subMenuItem, tfarabic);
                    applyTextAppearance(subMenuItem, R.style.style0);
                }
            }

            applyTypeface(mi, tfarabic);
            applyTextAppearance(mi, R.style.style0);
        }


        if (headerLayout != null) {
            final TextView mg = (TextView) headerLayout.findViewById(R.id.granted_gold_access);
            final LinearLayout llheader = (LinearLayout) headerLayout.findViewById(R.id.appheadermain);

            SpannableString sheader = new SpannableString(getResources().getString(R.string.app_name));

            sheader.setSpan(new CustomTypefaceSpan(this, "KHALAAD_AL-ARABEH_2.TTF"), 0, sheader.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ((TextView) (headerLayout.findViewById(R.id.imageView))).setText(sheader);

            // The header block and the access text both open the billing screen and close the
            // drawer; currentTitle is left unchanged.
            llheader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BillingFragment subscribeFragment = new BillingFragment();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, subscribeFragment).commit();
                    drawer.closeDrawer(Gravity.START);
                }
            });

            mg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BillingFragment subscribeFragment = new BillingFragment();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, subscribeFragment).commit();
                    drawer.closeDrawer(Gravity.START);
                }
            });
        }

        // With this flag set, the header and action bar turn gold and the access text switches to
        // the subscribed title.
        if (settings.isNearbyEnabled()) {
            if (headerLayout != null) {
                final LinearLayout llheader = (LinearLayout) headerLayout.findViewById(R.id.appheadermain);
                llheader.setBackgroundColor(getResources().getColor(R.color.colorPrimaryGold));

                TextView textview = (TextView) headerLayout.findViewById(R.id.granted_gold_access);
                if (null != textview) {
                    textview.setText(getResources().getText(R.string.subscribed_title));
                }
            }

            Drawable background = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                background = getResources().getDrawable(R.color.colorPrimaryGold, getTheme());
            } else {
                background = getResources().getDrawable(R.color.colorPrimaryGold);
            }
            getSupportActionBar().setBackgroundDrawable(background);
        }

        // fragmentManager is first assigned here, so navigation methods that use it without a
        // check work only from this point on.
        mainFragment = new MainFragment();
        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_frame, mainFragment).commit();

        currentTitle = MainActivity.this.getString(R.string.drawer_weather_forecast_map_title);


        final View contentView = findViewById(android.R.id.content);
        // Routes launch actions once the first layout has run: when the extras carry actionname,
        // that value alone decides; otherwise the intent action is checked. An unknown value in
        // either leaves MainFragment showing.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout is complete: handle the launch action once
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (getIntent().getExtras() != null && getIntent().getExtras().get("actionname") != null) {
                    String actionname = (String) getIntent().getExtras().get("actionname");

                    if (("OPEN_LOCAL_NEWS_FRAGMENT_ACTION").equals(actionname)) {
                        NewsFragment fragment = new NewsFragment("LOCAL");
                        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
                        currentTitle = MainActivity.this.getString(R.string.drawer_news_local_title);
                    }else if (("OPEN_ARTICLE_ACTION").equals(actionname)) {

                        // The article screen receives only the article id from the launching
                        // intent, 0 when absent; every other field is sent empty.
                        Intent articleIntent = new Intent(MainActivity.this, ArticleWebView.class);

                        articleIntent.putExtra("ARTICLE_TITLE", "");
                        articleIntent.putExtra("ARTICLE_ID", getIntent().getIntExtra("ARTICLE_ID", 0));
                        articleIntent.putExtra("ARTICLE_TEXT", "");
                        articleIntent.putExtra("ARTICLE_SOURCE", "");
                        articleIntent.putExtra("ARTICLE_DATE", "");
                        articleIntent.putExtra("ARTICLE_IMAGE", "");
                        articleIntent.putExtra("ARTICLE_IMAGE_TEXT", "");
                        articleIntent.putExtra("ARTICLE_VIDEO", "");
                        articleIntent.putExtra("ARTICLE_SUBCATEGORY", "");
                        articleIntent.putExtra("ARTICLE_COUNTRY", "");
                        articleIntent.putExtra("COMMENTS_NUMBER", "");
                        articleIntent.putExtra("LIKES_NUMBER", "");

                        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
                        final AppSettings settings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());
                        // Opening the article is delegated to settings with no activity argument.
                        settings.handleNavigation(ActivityRequest.ARTCILE_SELECTION, articleIntent, null);
                    }else if (("OPEN_ALERT_FRAGMENT_ACTION").equals(actionname)) {

                        Intent intent = getIntent();

                        String city = intent.getStringExtra("city");
                        String latlng = intent.getStringExtra("latlng");

                        if (settings.isAlertsEnabled()) {
                            // City and coordinates from the intent go to whichever alert fragment
                            // is chosen.
                            AlertsTabsFragment alertfragment = AlertsTabsFragment.newInstance(city, latlng);

                            fragmentManager.beginTransaction().replace(R.id.content_frame, alertfragment).commit();

                            currentTitle = MainActivity.this.getString(R.string.drawer_alert_title);
                        } else {
                            AlertWebFragment alertfragment = AlertWebFragment.newInstance(city, latlng);

                            fragmentManager.beginTransaction().replace(R.id.content_frame, alertfragment).commit();

                            currentTitle = MainActivity.this.getString(R.string.drawer_alert_title);
                        }

                    }

                } else {

                    if ("OPEN_ARTICLE_ACTION".equals(getIntent().getAction())) {
                        Intent articleIntent = new Intent(MainActivity.this, ArticleWebView.class);

                        articleIntent.putExtra("ARTICLE_TITLE", "");
                        articleIntent.putExtra("ARTICLE_ID", getIntent().getIntExtra("ARTICLE_ID", 0));
                        articleIntent.putExtra("ARTICLE_TEXT", "");
                        articleIntent.putExtra("ARTICLE_SOURCE", "");
                        articleIntent.putExtra("ARTICLE_DATE", "");
                        articleIntent.putExtra("ARTICLE_IMAGE", "");
                        articleIntent.putExtra("ARTICLE_IMAGE_TEXT", "");
                        articleIntent.putExtra("ARTICLE_VIDEO", "");
                        articleIntent.putExtra("ARTICLE_SUBCATEGORY", "");
                        articleIntent.putExtra("ARTICLE_COUNTRY", "");
                        articleIntent.putExtra("COMMENTS_NUMBER", "");
                        articleIntent.putExtra("LIKES_NUMBER", "");

                        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
                        final AppSettings settings = (AppSettings) ServiceLocator.get(WeatherPresenter.class.getName());
                        settings.handleNavigation(ActivityRequest.ARTCILE_SELECTION, articleIntent, null);
                    } else if ("OPEN_ALERT_FRAGMENT_ACTION".equals(getIntent().getAction())) {

                        Intent intent = getIntent();

                        String city = intent.getStringExtra("city");
                        String latlng = intent.getStringExtra("latlng");

                        if (settings.isAlertsEnabled()) {
                            AlertsTabsFragment alertfragment = AlertsTabsFragment.newInstance(city, latlng);

                            fragmentManager.beginTransaction().replace(R.id.content_frame, alertfragment).commit();

                            currentTitle = MainActivity.this.getString(R.string.drawer_alert_title);
                        } else {
                            // In the action-based path the web alert fragment gets empty city and
                            // coordinates, unlike the extras path above.
                            AlertWebFragment alertfragment = AlertWebFragment.newInstance("", "");

                            fragmentManager.beginTransaction().replace(R.id.content_frame, alertfragment).commit();

                            currentTitle = MainActivity.this.getString(R.string.drawer_alert_title);
                        }

                    } else if ("OPEN_DETAILED_FORECAST_FRAGMENT_ACTION".equals(getIntent().getAction())) {

                        ForecastDetailFragment fragment = new ForecastDetailFragment();
                        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
                        currentTitle = MainActivity.this.getString(R.string.drawer_weather_forecast_text_title);
                    } else if ("OPEN_LOCAL_NEWS_FRAGMENT_ACTION".equals(getIntent().getAction())) {
                        NewsFragment fragment = new NewsFragment("LOCAL");
                        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
                        currentTitle = MainActivity.this.getString(R.string.drawer_news_local_title);
                    } else if ("OPEN_MAIN_ACTION".equals(getIntent().getAction())) {
                        fragmentManager.beginTransaction().replace(R.id.content_frame, mainFragment).commit();
                        currentTitle = MainActivity.this.getString(R.string.drawer_weather_forecast_map_title);
                        // mainShown is set only by this launch action.
                        mainShown = true;
                    }
                }
            }
        });

        Handler mHandler = new Handler();
        // The Handler made here on the main thread runs the task after 4000 ms; runOnUiThread then
        // executes the body at once, since it is already on the UI thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdRequest adRequest = new AdRequest.Builder().build();

                        InterstitialAd.load(MainActivity.this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                            new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(InterstitialAd ad) {
                                    interstitialAd = ad;
                                }

                                @Override
                                public void onAdFailedToLoad(LoadAdError adError) {
                                    interstitialAd = null;
                                }
                            });
                    }
                });

            }
        }, 4000);

        // Defaults kept when the remote message is missing or malformed: id 0, no url, and a date
        // equal to the time taken here.
        int id = 0;

        Date testdate = new Date();

        String ref = FirebaseRemoteConfig.getInstance().getString("inappmessage");

        String injecturl = "";

        // Reads the app's entry under "apps" in the inappmessage remote config JSON: url, numeric
        // id and a GMT date in yyyy-MM-dd HH:mm:ss. A parse error is printed and keeps the values
        // set before it; a missing date fails to parse, so testdate keeps its earlier time.
        try {
            JSONObject resjson = new JSONObject(ref);
            JSONObject dobject = resjson.getJSONObject("apps");
            JSONObject appobject = dobject.getJSONObject("TunisiaWeather");

            injecturl = appobject.optString("url", "");
            id = appobject.optInt("id", 0);


            String strdate = appobject.optString("date", "");



            SimpleDateFormat databasetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            databasetime.setTimeZone(TimeZone.getTimeZone("GMT"));
            testdate = databasetime.parse(strdate);


        } catch (Exception e) {
            e.printStackTrace();
        }


        Date currentTime = new Date();

        // The last shown message id lives in the private generalprefs file; 0 when none has been
        // shown.
        SharedPreferences prefs = getSharedPreferences("generalprefs", Context.MODE_PRIVATE);

        int currentiappmessageid = prefs.getInt("last_iappmessage_id", 0);

        // show a new, not yet expired in-app message once
        if (!"".equals(injecturl) && (!testdate.before(currentTime)) && currentiappmessageid<id) {
            // Example: stored id 3, remote id 4 and a future date show the message and store 4, so
            // later launches skip it until the id rises. When the date failed to parse, testdate
            // is before currentTime unless both fell in the same millisecond, so nothing shows.
            Map<String, List<String>> params = settings.buildRequestParams();

            StringBuilder postBody = new StringBuilder();

            // Builds a form body with one key=value pair per list value, joined by &; {a:[1,2],
            // b:[x]} gives a=1&a=2&b=x, in the map's iteration order. Keys and values are appended
            // as they are.
            for (Map.Entry<String, List<String>> param : params.entrySet()) {
                String key = param.getKey();

                List<String> valuesList = param.getValue();
                for (String value : valuesList) {
                    if (postBody.length() > 0) {
                        postBody.append("&");
                    }
                    postBody.append(key).append("=").append(value);
                }
            }

            View dialogLayout = getLayoutInflater().inflate(R.layout.custom_dialog, null);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
            dialogBuilder.setView(dialogLayout);

            final WebView wv = (WebView) dialogLayout.findViewById(R.id.webView);

            final AlertDialog alertDialog = dialogBuilder.create();

            final boolean[] errorOccurred = {false};


            // JavaScript is enabled so the page can call PopUpInterface, exposed under the name
            // AndroidInterface, which also holds the dialog.
            wv.getSettings().setJavaScriptEnabled(true);
            final PopUpInterface popUpInterface = new PopUpInterface(MainActivity.this, alertDialog);
            wv.addJavascriptInterface(popUpInterface, "AndroidInterface");


            // Any load error sets errorOccurred and closes the dialog.
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                    errorOccurred[0] = true;
                    alertDialog.dismiss();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });

            // POSTs the body, encoded with the platform default charset, to the remote url.
            wv.postUrl(injecturl, postBody.toString().getBytes());

            alertDialog.show();

            // The id is stored as soon as the dialog is shown, before the page finishes loading,
            // so a failed load also counts as shown.
            SharedPreferences.Editor editor = prefs.edit();

            editor.putInt("last_iappmessage_id", id);
            editor.apply();
        }
    }

    /**
     * Set when the OPEN_MAIN_ACTION launch action shows MainFragment.
     */
    boolean mainShown = false;


    /**
     * Inflates the toolbar menu, keeps a reference for the visibility helpers, wires the search
     * view to this activity's searchable configuration and applies the current visibility rules.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        this.menu = menu;

        final SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));


        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));

        // Text changes are consumed without acting; only a submitted query opens a screen.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {

                // Hides the keyboard, opens the city list filtered by the query, then empties and
                // unfocuses the search view for the next search; currentTitle is left unchanged.
                View view = MainActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) MainActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);


                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                settings.recordAction(ActivityRequest.MENU_SELECTION);
                CityListFragment fragment = CityListFragment.newInstance(s);
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();

                searchView.setQuery("", false);
                searchView.setPressed(false);
                searchView.clearFocus();

                return true;
            }
        });

        searchView.invalidate();


        updateMenuVisibility();
        updateAlertMenu();
        updateInterMapsMenu();
        return true;
    }

    /**
     * Cancels the background task, lets the activity finish destroying, then ends the process with
     * System.exit(0), so everything in the app's process stops with this activity.
     */
    @Override
    protected void onDestroy() {
        if(backgroundTask != null)
        {
            backgroundTask.cancel(true);
        }

        super.onDestroy();

        System.exit(0);
    }

    /**
     * Handles search intents delivered to this running activity: the query opens a filtered city
     * list with a recorded MENU_SELECTION.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);

            if (null != fragmentManager) {
                settings.recordAction(ActivityRequest.MENU_SELECTION);
                CityListFragment fragment = CityListFragment.newInstance(query);
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            }

        }
    }

    /**
     * Text size opens the slider dialog and still falls through to the superclass; alerts and
     * interactive maps swap the content, set the title and return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (R.id.change_text_size == id) {
                showTextSizeDialog(this);
        } else if (R.id.alertmenu == id) {

            if (settings.isAlertsEnabled()) {
                AlertsTabsFragment alertfragment = AlertsTabsFragment.newInstance("", "");
                fragmentManager.beginTransaction().replace(R.id.content_frame, alertfragment).commit();

                currentTitle = MainActivity.this.getString(R.string.drawer_alert_title);
            } else {
                AlertWebFragment alertfragment = AlertWebFragment.newInstance("", "");
                fragmentManager.beginTransaction().replace(R.id.content_frame, alertfragment).commit();
                currentTitle = MainActivity.this.getString(R.string.drawer_alert_title);
            }
            return true;
        } else if (R.id.intermapsmenu == id) {

            MapFragment fragment = new MapFragment();
            settings.recordAction(ActivityRequest.MENU_SELECTION);

            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
            currentTitle = MainActivity.this.getString(R.string.drawer_weather_interactive_map_title);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                                  String[] permissions,
                                                  int[] grantResults) {

        switch (requestCode) {
            case permissionRequestCode: {

                // Seeded with fine location as granted, so the granted path also runs when the
                // result arrays leave that permission out, such as an empty result from a
                // cancelled request.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for ACCESS_FINE_LOCATION
                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // location granted: re-trigger geolocation in the web views
                    if (null != firstWebView) {
                        // Each registered web view runs geolocate.trigger() three times through
                        // javascript: URLs.
                        firstWebView.loadUrl("javascript:geolocate.trigger()");
                        firstWebView.loadUrl("javascript:geolocate.trigger()");
                        firstWebView.loadUrl("javascript:geolocate.trigger()");
                    }

                    if (null != secondWebView) {
                        secondWebView.loadUrl("javascript:geolocate.trigger()");
                        secondWebView.loadUrl("javascript:geolocate.trigger()");
                        secondWebView.loadUrl("javascript:geolocate.trigger()");
                    }

                }

            }

            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Requires menu to have been set by onCreateOptionsMenu.
     */
    private void setTextSizeMenuVisible(boolean visible) {
        menu.findItem(R.id.change_text_size).setVisible(visible);
    }

    /**
     * Registers a web view for the geolocation re-trigger that follows a permission grant.
     */
    public void setFirstWebView(WebView myFirstWebView) {
        firstWebView = myFirstWebView;
    }

    public void setSecondWebView(WebView mySecondWebView) {
        secondWebView = mySecondWebView;
    }

    /**
     * Called by the detailed-day pager; stores the day for the new page, so page 2 selects
     * DAY_THREE and a page above 14 stores null.
     */
    @Override
    public void onPageChanged(int oldPage, int newPage) {
        settings.setSelectedDay(dayForIndex(newPage));
    }
}
