/*
 * Shows the alerts page in a JavaScript-enabled WebView, loaded by a POST to a URL read from
 * Firebase Remote Config, with a medium-rectangle AdMob view above it. onCreateView first reads
 * the city and latlng that newInstance stored in the arguments, then sets up the ad. It then
 * builds a form body from the AppSettings request parameters, the remote "mtk" value, the saved
 * alert city keys and the optional city and latlng, and posts it. The city keys come from the
 * "cityList" JSON in "notificationprefs", the same entry CityAlertAdapter writes when a user
 * toggles an alert level.
 */
package com.apps.alerts;

import app.core.registry.ServiceLocator;
import app.weather.AdConfig;
import app.weather.AppSettings;
import app.weather.AdProvider;
import app.weather.CityAlert;
import app.weather.WeatherPresenter;
import com.google.gson.Gson;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.seltevex.MeteoMaroc;
import com.seltevex.meteotunisiearabic.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AlertWebFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private String imageString ="";
    private String imageText ="";
    private AdView adView;
    private LinearLayout FABadContainer;
    private String city ="";
    private String latlng = "";


    /**
     * A missing or empty entry gives an empty list; otherwise the JSON array is parsed by Gson and
     * copied into a mutable ArrayList, and malformed JSON makes Gson throw.
     */
    private List<CityAlert> loadCityListFromSharedPreferences() {
        List<CityAlert> cityAlertList = new ArrayList<>();
        SharedPreferences sharedPreferences =
                MeteoMaroc.getAppContext().getSharedPreferences("notificationprefs", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("cityList", "");

        if (!json.isEmpty()) {
            Gson jsonParser = new Gson();
            CityAlert[] cityArray = jsonParser.fromJson(json, CityAlert[].class);
            cityAlertList = new ArrayList<>(Arrays.asList(cityArray));
        }
        return cityAlertList;
    }
    /**
     * The values travel through the arguments Bundle so they survive fragment re-creation;
     * onCreateView keeps the "" defaults for either value that is null.
     */
    public static AlertWebFragment newInstance(String city, String latlng) {

        Bundle args = new Bundle();
        args.putString("city", city);
        args.putString("latlng", latlng);

        AlertWebFragment fragment = new AlertWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The banner is requested only when AdMob's ad-type value is lower than Facebook's, e.g. 1
     * against 2; with equal or higher values no request is made and the view stays empty.
     */
    private void setadbanner(){
        AppSettings appSettings = ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName());
        AdRequest adRequest = appSettings.buildAdRequest();
        if (appSettings.getAdType(AdProvider.ADMOB) < appSettings.getAdType(AdProvider.FACEBOOK)) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
            adView.loadAd(adRequest);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alert_webview_layout, container, false);
        // getActivity() must be non-null here, which holds while the fragment is attached.
        getActivity().setProgressBarIndeterminateVisibility(true);
        AppSettings appSettings = ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName());

        if (getArguments() != null) {
            if (getArguments().getString("city") != null) {
                city = getArguments().getString("city");
            }
            if (getArguments().getString("latlng") != null) {
                latlng = getArguments().getString("latlng");
            }
        }
        adView = new AdView(MeteoMaroc.getAppContext());
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        AdConfig listener = appSettings.getAdConfig();
        // A non-empty ad unit id from the remote ad config wins; a null config, null id or ""
        // falls back to the string resource.
        if (listener != null && listener.getAdUnitId() != null && !"".equals(listener.getAdUnitId())) {
            adView.setAdUnitId(listener.getAdUnitId());
        } else {
            adView.setAdUnitId(getString(R.string.ad_article_top_rectangle_bloc_id_admob));
        }
        FrameLayout frameLayout = view.findViewById(R.id.adviewLayout);
        frameLayout.addView(adView);
        FABadContainer = view.findViewById(R.id.banner_container);
        frameLayout = view.findViewById(R.id.adviewLayout);
        frameLayout.setBackground(null);
        // Configure Ads
        if (!appSettings.isNightMode()) {
            adView.setVisibility(View.GONE);
        } else {
            setadbanner();
        }

        WebView webView = view.findViewById(R.id.alertwebview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Returning false tells the system the loss was not handled, and the platform then
                // ends the app process.
                if (Build.VERSION.SDK_INT< Build.VERSION_CODES.O ) {
                    return false;
                } else {
                    super.onRenderProcessGone(view, detail);
                    // Whether the renderer crashed or was killed, the view is detached from its
                    // parent and destroyed so it is not reused. Returning true tells the system
                    // the app handled the loss.
                    if (view != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                        view.destroy();
                    }
                    return true; // app will not crash
                }
            }
        });

        appSettings.getCityResults();
        try {
            int versionCode = MeteoMaroc.getAppContext().getPackageManager()
                    .getPackageInfo(MeteoMaroc.getAppContext().getPackageName(), 0).versionCode;
            String.valueOf(versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Each saved city contributes its key, joined with "|"; for example keys "k1" and "k2"
        // give "k1|k2", and no saved cities give "".
        List<String> cityCodes = new ArrayList<>();
        for (CityAlert cityAlert : loadCityListFromSharedPreferences()) {
            cityCodes.add(cityAlert.getKey());
        }
        String cityCodesText =  TextUtils.join("|", cityCodes);

        String postData = "";
        StringBuilder stringBuilder = new StringBuilder();
        Map<String, List<String>> params = appSettings.buildRequestParams();
        // Each key is repeated once per value and pairs are joined with "&", so {a:[1], b:[2,3]}
        // becomes "a=1&b=2&b=3". Keys and values are appended as given, without URL encoding.
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            String key = entry.getKey();
            List<String> values = entry.getValue();
            for (String value : values) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append("&");
                }
                stringBuilder.append(key).append("=").append(value);
            }
        }

        //-------------------------Remote Config Data----------------------------------------
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Set Remote Config Data
        postData = stringBuilder.toString() +"&mtk="+config.getString("mtk")+"&cities="+cityCodesText;
        // The city and latlng pairs are appended only when a non-empty value arrived in the
        // arguments.
        if (!"".equals(city)) {
            postData = postData + "&city=" + city;
        }
        if (!"".equals(latlng)) {
            postData = postData + "&latlng=" + latlng;
        }
        String url = config.getString("amurl");
        // The body is sent as the raw bytes of postData, encoded with the platform default
        // charset, which is UTF-8 on Android.
        webView.postUrl(url, postData.getBytes());
        // Remote WebView debugging is switched on only when the app's manifest marks it
        // debuggable.
        WebView.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        return view;
    }




    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the "moobilesoftarticlefontsize" key is handled, and its default is 16.
        if (key.equals("moobilesoftarticlefontsize")) {
            int articleFontSize = sharedPreferences.getInt("moobilesoftarticlefontsize",
                    16);
        }
    }
}
