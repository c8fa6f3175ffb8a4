package citysearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.test.platform.app.InstrumentationRegistry;
import app.core.registry.ServiceLocator;
import app.map.view.DayForecastView;
import app.map.view.ViewSize;
import app.resources.LocationInterface;
import app.weather.ForecastRepository;
import app.weather.WeatherPresenter;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.apps.mainpage.WidgetType;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.koushikdutta.async.http.AsyncHttpClientMiddleware;
import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;
import com.seltevex.AppStart;
import com.seltevex.AppTestRunner;
import com.seltevex.PostingWebView;
import com.seltevex.MainActivity;
import com.seltevex.MainLooperWait;
import com.seltevex.SelectCityActivity;
import com.seltevex.UpdateWidgetActivity;
import com.seltevex.meteotunisiearabic.R;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Each job of the city choice, settings, subscription, about and map screens, from the launcher on. */
@RunWith(AppTestRunner.class)
@Config(shadows = PostingWebView.class)
public class CityJobsTest {

  static PostingWebView posted(View web) {
    return Shadow.extract(web);
  }

  static Fragment shown(MainActivity main) {
    return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  static Fragment open(MainActivity main, int drawerItem) {
    NavigationView nav = main.findViewById(R.id.nav_view);
    nav.getMenu().performIdentifierAction(drawerItem, 0);
    // Gives the fragment change started from the drawer 300 ms to run before the shown fragment is
    // read.
    MainLooperWait.runFor(300);
    return shown(main);
  }

  static WeatherPresenter presenter() {
    return ServiceLocator.get(WeatherPresenter.class.getName());
  }

  static SharedPreferences prefs() {
    return PreferenceManager.getDefaultSharedPreferences(presenter().getMainActivity());
  }

  /** The main screen shows the chosen city's name, and its favourite-city row has fetched the city's forecast. */
  static void assertMainShows(MainActivity main, String cityId, String name) {
    assertEquals("MainFragment", shown(main).getClass().getSimpleName());
    assertEquals(cityId, presenter().getCityId());
    assertEquals(cityId, prefs().getString("TunisiaCityIdString", null));
    assertEquals(name, prefs().getString("tunisiadisplayedfavoriscity", null));
    assertEquals(name, ((TextView) main.findViewById(R.id.main_city_name)).getText().toString());
    ForecastRepository forecasts = ServiceLocator.get(ForecastRepository.class.getName());
    // The forecast arrives asynchronously; this waits up to 30 s for it.
    MainLooperWait.runUntil(() -> forecasts.getCity(cityId) != null, 30_000);
    assertTrue(forecasts.getCity(cityId).getForecastCount() > 0);
  }

  @Test
  public void cityListSearchesByNameAndChoosesARow() throws Exception {
    MainActivity main = AppStart.main().get();
    Fragment list = open(main, R.id.drawer_options_city);
    assertTrue(list instanceof CityListFragment);
    EditText input = list.getView().findViewById(R.id.citynameedittext);
    ListView rows = list.getView().findViewById(R.id.mylist2);

    list.getView().findViewById(R.id.searchbutton).performClick();
    MainLooperWait.runFor(500);
    // A search with no text lists nothing.
    assertEquals(0, rows.getAdapter().getCount());

    input.setText("Sousse");
    MainLooperWait.runUntil(() -> rows.getAdapter().getCount() > 0, 30_000);
    // A row reads the Arabic name, the Latin name and the country.
    assertEquals("سوسة - Sousse, تونس", rows.getAdapter().getItem(0));
    rows.performItemClick(null, 0, 0);
    MainLooperWait.runFor(300);

    // The chosen row's position becomes the city id, as "lat;lon".
    assertMainShows(main, "35.8256;10.6369", "سوسة");
    assertEquals("TN", prefs().getString("tunisiacountrycode", null));
    assertEquals("Sousse", prefs().getString("tunisiaregioncode", null));
  }

  @Test
  public void searchFromTheToolbarSendsTheTextEncoded() throws Exception {
    ActivityController<MainActivity> c = AppStart.main();
    List<String> answers = new CopyOnWriteArrayList<>();
    SimpleMiddleware recorder = new SimpleMiddleware() {
      @Override
      public void onResponseComplete(AsyncHttpClientMiddleware.OnResponseCompleteData d) {
        if (d.request.getUri().getHost().startsWith("geocoding.")) {
          // A request that ended without a response is noted with -1, so it fails the " 200"
          // check.
          answers.add(d.request.getUri() + " " + (d.response != null ? d.response.code() : -1));
        }
      }
    };
    Ion.getDefault(c.get()).getHttpClient().insertMiddleware(recorder);
    try {
      // The query holds a space and Arabic letters; every geocoding request answering 200 shows
      // they were sent encoded.
      c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "سيدي بوزيد"));
      MainLooperWait.runFor(1500);
      // Without this check an empty list would pass the allMatch below.
      assertFalse(answers.isEmpty());
      assertTrue(answers.toString(), answers.stream().allMatch(a -> a.endsWith(" 200")));
    } finally {
      // The default client outlives this test, so the recorder is taken out even when an assertion
      // fails.
      Ion.getDefault(c.get()).getHttpClient().getMiddleware().remove(recorder);
    }
  }

  @Test
  public void mapMarkerFollowsTheCameraInsideTheLimitsAndATapChoosesThePlace() throws Exception {
    MainActivity main = AppStart.main().get();
    CitySelectFragment picker = mapPicker(main);
    MapView map = picker.getView().findViewById(R.id.mapview);
    float x = map.getWidth() / 2f;
    float y = map.getHeight() / 2f;

    // A long drag down pulls the map north, past the server's limit (lat 37.6); the nearest server city is Bizerte.
    touch(map, MotionEvent.ACTION_DOWN, x, y);
    // Twenty moves of 400 px each end 8000 px below the press, the same point the release below
    // and the other map test use.
    for (int i = 1; i <= 20; i++) {
      touch(map, MotionEvent.ACTION_MOVE, x, y + i * 400);
    }
    LatLng target = picker.map.getCameraPosition().target;
    // The camera stops exactly at the limit, and the marker moves with it while the finger is
    // still down.
    assertEquals(37.6, target.latitude, 1e-9);
    assertEquals(target, picker.marker.getPosition());
    touch(map, MotionEvent.ACTION_UP, x, y + 8000);
    // The place name comes from a lookup after the release, so it is awaited rather than asserted
    // at once.
    MainLooperWait.runUntil(() -> "Bizerte".equals(picker.marker.getTitle()), 15_000);

    // A press and a release at one point, with no move between, count as a tap and choose the
    // marker's place.
    touch(map, MotionEvent.ACTION_DOWN, x, y);
    touch(map, MotionEvent.ACTION_UP, x, y);
    MainLooperWait.runFor(300);

    // The id is the clamped latitude with the camera's longitude, written as "lat;lon".
    assertMainShows(main, "37.6;10.16", "Bizerte");
    assertEquals("Bizerte", prefs().getString("tunisiaregioncode", null));
  }

  @Test
  public void mapPickerListsThePlaceFoundWhereTheCameraStopsAndARowChoosesIt() throws Exception {
    MainActivity main = AppStart.main().get();
    CitySelectFragment picker = mapPicker(main);
    MapView map = picker.getView().findViewById(R.id.mapview);
    float x = map.getWidth() / 2f;
    float y = map.getHeight() / 2f;
    touch(map, MotionEvent.ACTION_DOWN, x, y);
    touch(map, MotionEvent.ACTION_MOVE, x, y + 8000);
    touch(map, MotionEvent.ACTION_UP, x, y + 8000);

    ListView rows = picker.getView().findViewById(R.id.listView);
    MainLooperWait.runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2, 15_000);
    // The two rows may come in either order, so the Bizerte row is looked up.
    int bizerte = "Bizerte".equals(rows.getAdapter().getItem(0).toString()) ? 0 : 1;
    assertEquals("Bizerte", rows.getAdapter().getItem(bizerte).toString());
    rows.performItemClick(null, bizerte, bizerte);
    MainLooperWait.runFor(300);
    assertMainShows(main, "37.6;10.16", "Bizerte");
  }

  /** Opens the cities screen with the map picker, once its marker stands. */
  static CitySelectFragment mapPicker(MainActivity main) throws Exception {
    // The remote value picks the map picker and has to be set before the screen opens.
    AppStart.remoteValue("searchfunction", "google");
    CitySelectFragment picker = (CitySelectFragment) open(main, R.id.drawer_options_city);
    // The marker exists only once the map is ready.
    MainLooperWait.runUntil(() -> picker.marker != null, 15_000);
    return picker;
  }

  static void touch(View v, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
    v.dispatchTouchEvent(e);
    // The event goes back to the system pool and must not be touched afterwards.
    e.recycle();
  }

  @Test
  public void webMapPageFindsPlacesThroughItsBridgeAndARowChoosesOne() throws Exception {
    MainActivity main = AppStart.main().get();
    AppStart.remoteValue("searchfunction", "webview");
    WebSearchFragment picker = (WebSearchFragment) open(main, R.id.drawer_options_city);
    WebView page = picker.getView().findViewById(R.id.webView);
    PostingWebView web = posted(page);
    assertEquals("https://www.forecast.example/pages/searchmap.php", web.postedUrl);
    // The trailing "&" shows the app name is a whole field and not the start of a longer value.
    assertTrue(web.postedForm, web.postedForm.contains("appname=TunisiaWeather&"));
    // The form ends with the token, no city name and the starting position 36.79, 10.16.
    assertTrue(web.postedForm, web.postedForm.endsWith("&mtk=local-map-token&cityname=none&lat=36.79&lon=10.16"));

    AutoCompleteTextView input = picker.getView().findViewById(R.id.autoCompleteTextView);
    input.setText("Sousse");
    MainLooperWait.runUntil(() -> input.getAdapter().getCount() > 0, 30_000);
    input.getOnItemClickListener().onItemClick(null, null, 0, 0);
    // The page takes longitude first, while the city id keeps latitude first.
    assertEquals("javascript:updateMapWithLocation(10.6369, 35.8256)", web.getLastLoadedUrl());

    // The page answers through the bridge it was given as "Android".
    MapJsBridge bridge = (MapJsBridge) web.getJavascriptInterface("Android");
    // The places come as a JSON array of "name;lat;lon" strings.
    bridge.onPlacesFound(35.8256, 10.6369, "[\"سوسة;35.8256;10.6369\",\"المنستير;35.7643;10.8113\"]");
    MainLooperWait.runFor(200);
    ListView rows = picker.getView().findViewById(R.id.listView);
    // Two places were sent, yet there are three rows; the second place is row 2, as the check
    // below shows.
    assertEquals(3, rows.getAdapter().getCount());
    rows.performItemClick(null, 2, 2);
    MainLooperWait.runFor(300);
    assertMainShows(main, "35.7643;10.8113", "المنستير");
  }

  @Test
  public void mapTileChoiceListsTheCitiesHoldingTheTypedText() throws Exception {
    MainActivity main = AppStart.main().get();
    Intent edit = new Intent(main, UpdateWidgetActivity.class)
        .putExtra("KEY_WIDGET_TYPE", WidgetType.MAP_ADDITIONAL.getKey()).putExtra("KEY_WIDGET_ID", 1);
    View page = ((FragmentActivity) AppStart.start(edit).get()).getSupportFragmentManager()
        .findFragmentById(R.id.content_frame).getView();
    ExpandableListView groups = page.findViewById(R.id.mylist2);
    MainLooperWait.runUntil(() -> cities(groups) > 1, 15_000); // the first list holds every city
    ((EditText) page.findViewById(R.id.citynameedittext)).setText("سوسة");
    page.findViewById(R.id.searchbutton).performClick();
    // The typed text narrows the list to a single city.
    MainLooperWait.runUntil(() -> cities(groups) == 1, 15_000);
  }

  /**
   * Counts the cities in all groups; the group headers themselves are not counted.
   */
  static int cities(ExpandableListView groups) {
    int n = 0;
    for (int g = 0; g < groups.getExpandableListAdapter().getGroupCount(); g++) {
      n += groups.getExpandableListAdapter().getChildrenCount(g);
    }
    return n;
  }

  @Test
  public void dayViewDialogSearchesThroughThePresenter() throws Exception {
    MainActivity main = AppStart.main().get();
    // A phone's screen is in touch mode: a list gets no selection of its own, only taps.
    InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    new DayForecastView(main, null, ViewSize.LARGE).performClick();
    // The tap starts SelectCityActivity; its intent is awaited for up to 2 s.
    SelectCityActivity dialogHost = (SelectCityActivity) AppStart.start(AppStart.next(main, 2_000)).get();
    Dialog dialog = ShadowDialog.getLatestDialog();
    ListView rows = dialog.findViewById(R.id.mylist2);

    dialog.findViewById(R.id.searchbutton).performClick();
    MainLooperWait.runFor(500);
    assertEquals(0, rows.getAdapter().getCount());

    ((EditText) dialog.findViewById(R.id.citynameedittext)).setText("Sousse");
    dialog.findViewById(R.id.searchbutton).performClick();
    MainLooperWait.runUntil(() -> rows.getAdapter().getCount() > 0, 30_000);
    rows.performItemClick(null, 0, 0);
    MainLooperWait.runFor(300);
    // Choosing a row finishes the activity that hosts the dialog.
    assertTrue(dialogHost.isFinishing());
    // This path stores an id of its own, not the "lat;lon" form the other pickers store.
    assertMainShows(main, "12", "سوسة");
  }

  @Test
  public void settingsShowUnitsAndTheConsentChoiceWhereAsked() throws Exception {
    MainActivity main = AppStart.main().get();
    PreferenceFragmentCompat settings = (PreferenceFragmentCompat) open(main, R.id.drawer_options_general);
    ListPreference temperature = settings.findPreference("temperature");
    ListPreference wind = settings.findPreference("wind");
    String t = main.getString(R.string.temperature_string) + " : ";
    String w = main.getString(R.string.wind_string) + " : ";
    // A summary is the label, " : " and the stored value as it stands.
    assertEquals(t + "c", temperature.getSummary().toString());
    assertEquals(w + "kmph", wind.getSummary().toString());
    temperature.setValue("f");
    wind.setValue("mph");
    assertEquals(t + "f", temperature.getSummary().toString());
    assertEquals(w + "mph", wind.getSummary().toString());
    // Outside the EEA (the consent stand-in's answer) there is no consent choice.
    assertNull(settings.findPreference("adsproperties"));

    presenter().setPersonalized(true); // as the splash sets it for a user in the EEA
    // The screen is opened again so it is rebuilt with the new flag.
    settings = (PreferenceFragmentCompat) open(main, R.id.drawer_options_general);
    ListPreference ads = settings.findPreference("adsproperty");
    // "npads" sets non-personalized consent and "pads" personalized, each shown in the summary.
    ads.setValue("npads");
    assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(main).getConsentStatus());
    assertEquals(main.getString(R.string.npads_string), ads.getSummary().toString());
    ads.setValue("pads");
    assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(main).getConsentStatus());
    assertEquals(main.getString(R.string.pads_string), ads.getSummary().toString());
  }

  static final String DETAILS = "http://www.weather-api.example/api/subscriptiondetails.php?app=TunisiaWeather&lang=";

  static TextView openSubscription(MainActivity main, int headerView) {
    NavigationView nav = main.findViewById(R.id.nav_view);
    nav.getHeaderView(0).findViewById(headerView).performClick();
    MainLooperWait.runFor(500);
    return shown(main).getView().findViewById(R.id.buybutton);
  }

  static String goldText(MainActivity main) {
    NavigationView nav = main.findViewById(R.id.nav_view);
    return ((TextView) nav.getHeaderView(0).findViewById(R.id.granted_gold_access)).getText().toString();
  }

  @Test
  public void subscriptionPageBuysNothingUnpaidAndTurnsGoldAfterAPurchase() throws Exception {
    MainActivity main = AppStart.main().get();
    TextView button = openSubscription(main, R.id.appheadermain);
    WebView details = shown(main).getView().findViewById(R.id.billing_webview);
    // Before any purchase the page is asked for with subsc=none.
    assertEquals(DETAILS + Locale.getDefault().getLanguage() + "&subsc=none", shadowOf(details).getLastLoadedUrl());
    assertEquals(main.getString(R.string.subscribe_string), button.getText().toString());
    // With nothing paid, the button turns nothing on.
    button.performClick();
    MainLooperWait.runFor(300);
    assertFalse(presenter().isNearbyEnabled());
    assertFalse(goldText(main).equals(main.getString(R.string.subscribed_title)));

    // In the billing library purchase state 1 is PURCHASED; this purchase is not yet acknowledged.
    BillingClient.setPurchasesForTest(main, Collections.singletonList(
        new Purchase("{\"purchaseToken\":\"tok-7\",\"purchaseState\":1,\"acknowledged\":false}", "")));
    // Opening from the gold entry reloads the page, which now carries the purchase token.
    button = openSubscription(main, R.id.granted_gold_access);
    details = shown(main).getView().findViewById(R.id.billing_webview);
    assertTrue(presenter().isNearbyEnabled());
    assertEquals("tok-7", prefs().getString("prctoken", null));
    assertEquals(DETAILS + Locale.getDefault().getLanguage() + "&subsc=tok-7", shadowOf(details).getLastLoadedUrl());
    assertEquals(main.getString(R.string.manage_subscription_title), button.getText().toString());
    assertEquals(main.getString(R.string.subscribed_title), goldText(main));
  }

  @Test
  public void aboutPostsTheAppParametersToItsPage() throws Exception {
    MainActivity main = AppStart.main().get();
    Fragment about = open(main, R.id.drawer_about);
    PostingWebView web = posted(about.getView().findViewById(R.id.webview));
    assertEquals("https://www.forecast.example/pages/about.php", web.postedUrl);
    assertTrue(web.postedForm, web.postedForm.contains("appname=TunisiaWeather"));
    assertTrue(web.postedForm, web.postedForm.contains("appversion=1"));
    assertTrue(web.postedForm, web.postedForm.contains("prctoken=none"));
  }

  @Test
  public void mapPagesGetTheParametersTheLocationBridgeAndTheOfflineText() throws Exception {
    MainActivity main = AppStart.main().get();
    PostingWebView map = posted(open(main, R.id.drawer_weather_interactive_map).getView().findViewById(R.id.mapWebview));
    assertEquals("https://www.forecast.example/pages/interactivemap.php", map.postedUrl);
    assertTrue(map.postedForm, map.postedForm.contains("appname=TunisiaWeather&"));
    // The map gets the token, geolocation on, and the city position as "lat;lon".
    assertTrue(map.postedForm, map.postedForm.endsWith("&mtk=local-map-token&geolct=on&ctltlg=36.79;10.16"));
    PostingWebView report = posted(open(main, R.id.drawer_weather_reporting).getView().findViewById(R.id.mapWebview));
    assertEquals("https://www.forecast.example/pages/weatherreport.php", report.postedUrl);
    assertTrue(report.postedForm, report.postedForm.contains("appname=TunisiaWeather&"));
    assertTrue(report.postedForm, report.postedForm.endsWith("&ctltlg=36.79;10.16"));

    // The page's geolocate script calls JSAppInter.
    LocationInterface js = (LocationInterface) report.getJavascriptInterface("JSAppInter");
    js.registerlocation("35.8", "10.6");
    assertEquals("35.8", prefs().getString("lat", null));
    assertEquals("10.6", prefs().getString("lon", null));
    js.requestpermissions();
    ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
    assertEquals(124, asked.requestCode);
    assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
    shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    // Robolectric does not deliver the permission result, so the handler is called with the
    // request code the bridge asked with.
    main.onRequestPermissionsResult(124, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
    // Once the permission is granted, the page's geolocate script is run again.
    assertEquals("javascript:geolocate.trigger()", report.getLastLoadedUrl());

    ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
    // No active network counts as offline.
    shadowOf(cm).setActiveNetworkInfo(null);
    String offline = "<p style='text-align:center'> " + main.getString(R.string.map_error_string) + "</p>";
    map = posted(open(main, R.id.drawer_weather_interactive_map).getView().findViewById(R.id.mapWebview));
    // Offline, nothing is posted and the error text is loaded in place of the page.
    assertNull(map.postedUrl);
    assertEquals(offline, map.getLastLoadData().data);
    report = posted(open(main, R.id.drawer_weather_reporting).getView().findViewById(R.id.mapWebview));
    assertEquals(offline, report.getLastLoadData().data);
  }
}
