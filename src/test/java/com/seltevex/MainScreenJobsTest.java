package com.seltevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import app.core.registry.ServiceLocator;
import app.graphs.GraphsAdvancedFragment;
import app.map.view.AlertMarker;
import app.map.view.IconView;
import app.map.view.TemperatureMarker;
import app.map.view.WaveMarker;
import app.map.view.WeatherDataItem;
import app.map.view.WeatherMode;
import app.map.view.WeatherWidget;
import app.resources.AboutFragment;
import app.resources.BillingFragment;
import app.resources.PopUpInterface;
import app.settings.SettingsFragment;
import app.weather.City;
import app.weather.ForecastSlot;
import app.weather.ForecastDay;
import app.weather.ForecastRepository;
import app.weather.SpeedUnit;
import app.weather.TemperatureUnit;
import app.weather.WeatherPresenter;
import app.weather.detail.ForecastDetailFragment;
import app.weather.detail.NewsFragment;
import citysearch.CityListFragment;
import com.apps.alerts.AlertsTabsFragment;
import com.apps.alerts.AlertJobsTest;
import com.apps.articles.ArticleWebView;
import com.apps.managers.Cd;
import com.apps.managers.MapData;
import com.apps.managers.Wave;
import com.apps.maps.MapFrame;
import com.apps.views.CircleMenuView;
import com.apps.views.PeriodMenuView;
import com.apps.views.SearchLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;
import com.seltevex.meteotunisiearabic.R;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import rendatix.TechnicalMapsFragment;

/** The main screen's jobs, each from the launcher (splash, local server) to what the screen shows. */
@RunWith(AppTestRunner.class)
public class MainScreenJobsTest {
  private final WeatherPresenter settings = ServiceLocator.get(WeatherPresenter.class.getName());

  private static Fragment shown(MainActivity a) {
    // A condition that holds at once just drains the main looper, so pending fragment transactions
    // commit before the lookup.
    MainLooperWait.until(() -> true, 1000);
    return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  @SuppressWarnings("unchecked")
  private static <T extends View> List<T> all(View v, Class<T> type, List<T> into) {
    // The view itself counts when it has the type, not only its children.
    if (type.isInstance(v)) {
      into.add((T) v);
    }
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        all(((ViewGroup) v).getChildAt(i), type, into);
      }
    }
    return into;
  }

  /** What the settings tell of their changes. */
  private Collection<?> listeners() throws Exception {
    return (Collection<?>) StartTest.field(settings, "listeners");
  }

  /** The text of the popup shown last. */
  private static String popupText() {
    Dialog popup = ShadowDialog.getLatestDialog();
    assertTrue(popup.isShowing());
    // The text is the second child of alertwindow. Another layout order breaks this read.
    return ((TextView) ((ViewGroup) popup.findViewById(R.id.alertwindow)).getChildAt(1)).getText().toString();
  }

  @Test
  public void dayMapShowsEveryDayAndTheModeButtonsChangeIt() throws Exception {
    MainActivity a = AppStart.main().get();
    ForecastRepository repo = ServiceLocator.get(ForecastRepository.class.getName());
    int days = settings.getCountryId();
    // The screen is built for seven days.
    assertEquals(7, days);

    ViewGroup pager = a.findViewById(R.id.real_view_switcher);
    assertEquals(days, pager.getChildCount());
    assertEquals(days, all(a.findViewById(R.id.detailed_day_data_window), SearchLayout.class, new ArrayList<>()).size());
    for (int d = 0; d < days; d++) {
      View page = pager.getChildAt(d);
      MapFrame map = page.findViewById(R.id.mapLayout);
      assertEquals(ForecastDay.fromIndex(d), map.getCurrentDay());
      // Each day's map holds one icon and one data item per city the repository knows.
      assertEquals(repo.getCities().size(), all(map, IconView.class, new ArrayList<>()).size());
      assertEquals(repo.getCities().size(), all(map, WeatherDataItem.class, new ArrayList<>()).size());
      assertTrue(page.findViewById(R.id.selectionmenu) instanceof PeriodMenuView);
      assertTrue(page.findViewById(R.id.menu) instanceof CircleMenuView);
    }
    // the server's alarms of the second day show on its map; they are over at night, and the
    // markers shown hide when the night is chosen
    List<AlertMarker> alerts = all(pager.getChildAt(1), AlertMarker.class, new ArrayList<>());
    // Only markers shown at first are kept, so the night check covers exactly those.
    alerts.removeIf(m -> m.getVisibility() != View.VISIBLE);
    // A non-empty list keeps the night check below from passing on nothing.
    assertFalse(alerts.isEmpty());
    pager.getChildAt(1).findViewById(R.id.mainmap_night).performClick();
    assertTrue(alerts.stream().noneMatch(m -> m.getVisibility() == View.VISIBLE));

    a.findViewById(R.id.weather_mode_wind_menu).performClick();
    // Drained so the mode change reaches the maps before they are read.
    MainLooperWait.until(() -> true, 1000);
    assertEquals(WeatherMode.WIND, settings.getIndicator());
    WeatherDataItem item = all(pager.getChildAt(0), WeatherDataItem.class, new ArrayList<>()).get(0);
    // In wind mode the data item draws the transparent image.
    assertEquals(R.drawable.transparentimage, shadowOf(item.getDrawable()).getCreatedFromResId());
    a.findViewById(R.id.weather_mode_weather_menu).performClick();
    assertEquals(WeatherMode.WEATHER_CONDITION, settings.getIndicator());

    a.findViewById(R.id.main_city_name).performClick();
    assertTrue(shown(a) instanceof CityListFragment);
  }

  @Test
  public void dayPagesBuiltWithAForecastDateInAnotherPatternShowToday() throws Exception {
    MainActivity a = AppStart.main().get();
    String served = settings.getForecastDate();
    // The first TextView of the day window holds today's label, the text compared below.
    String today = all(a.findViewById(R.id.detailed_day_data_window), TextView.class, new ArrayList<>()).get(0).getText().toString();
    try {
      // A date in the day/month/year pattern, which the pages must still turn into today.
      settings.setForecastDate("13/12/2026");
      MainActivity m = (MainActivity) AppStart.start(new Intent(a, MainActivity.class)).get();
      assertEquals(today, all(m.findViewById(R.id.detailed_day_data_window), TextView.class, new ArrayList<>()).get(0).getText().toString());
    } finally {
      // Put back even when the check fails.
      settings.setForecastDate(served);
    }
  }

  @Test
  public void dayPanelRefreshedBeforeItsCitysForecastTakesItWhenItArrives() throws Exception {
    MainActivity a = AppStart.main().get();
    ForecastRepository repo = ServiceLocator.get(ForecastRepository.class.getName());
    String id = settings.getCityId();
    City before = repo.getCity(id);
    SearchLayout panel = all(a.findViewById(R.id.detailed_day_data_window), SearchLayout.class, new ArrayList<>()).get(0);
    WeatherWidget morning = all(panel, WeatherWidget.class, new ArrayList<>()).get(0);
    repo.getCities().remove(before); // its forecast not loaded yet
    try {
      settings.setPeriodOverride(ForecastDay.NONE); // a refresh
      ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_weather_forecast_text, 0);
      MainLooperWait.runUntil(() -> repo.getCity(id) != null, 20_000);
      // A new City object has come, and the morning widget is bound to that object, not the old
      // one.
      assertTrue(repo.getCity(id) != before && morning.getModel() == repo.getCity(id));
    } finally {
      // Registered again only if the reload did not bring the city back.
      if (repo.getCity(id) == null) {
        repo.registerCity(id, before);
      }
    }
  }

  @Test
  public void popButtonShowsTheWaveLayerWhoseMarkersOpenTheirPopupsAndTheWeatherButtonEndsIt() throws Exception {
    MainActivity a = AppStart.main().get();
    MapData sent = StartTest.countryForecast();
    // a first wave whose city the app does not know is left out
    ForecastRepository repo = ServiceLocator.get(ForecastRepository.class.getName());
    ((MapData) repo.getMapData().get("Tunisia")).getWaves().add(0, new Gson().fromJson("{\"cityid\":\"999\"}", Wave.class));
    MapFrame map = ((ViewGroup) a.findViewById(R.id.real_view_switcher)).getChildAt(0).findViewById(R.id.mapLayout);
    List<WeatherDataItem> items = all(map, WeatherDataItem.class, new ArrayList<>());
    View pop = a.findViewById(R.id.weather_mode_pop_menu);
    assertEquals(View.VISIBLE, pop.getVisibility());
    pop.performClick();
    // Drained so the rebuilt map is in place before its markers are counted.
    MainLooperWait.until(() -> true, 1000);
    // the markers the rebuilt map dropped no longer listen to the settings
    assertTrue(items.stream().noneMatch(listeners()::contains));

    List<WaveMarker> waves = all(map, WaveMarker.class, new ArrayList<>());
    List<TemperatureMarker> waters = all(map, TemperatureMarker.class, new ArrayList<>());
    assertTrue(all(map, AlertMarker.class, new ArrayList<>()).isEmpty());
    // The period's ordinal picks the hour: ordinal 1 gives "12". The enum's order must match this
    // array.
    String hour = new String[] {"06", "12", "18", "00"}[map.getPeriod().ordinal()];
    int k = 0;
    for (Wave wave : sent.getWaves()) {
      // Waves whose city has no forecast are skipped, as the map leaves them out. k counts the
      // rest.
      if (sent.getForecasts().stream().noneMatch(f -> f.getCityid().equals(wave.getCityid()))) {
        continue;
      }
      Cd cd = StartTest.cityOf(sent, wave.getCityid()).getData().get(0).getCds().stream()
          .filter(c -> c.getHr().equals(hour)).findFirst().get();
      // Wave heights are floats, so they are compared within 0.001.
      assertEquals(Float.parseFloat(cd.getWh()), ((ForecastSlot) StartTest.field(waves.get(k), "forecast")).getWaveHeight(), 0.001);
      assertEquals(wave.getCityid(), ((City) StartTest.field(waters.get(k), "model")).getCityId());
      assertEquals(Integer.parseInt(cd.getWt()), ((ForecastSlot) StartTest.field(waters.get(k), "forecast")).getWaterTemp());
      k++;
    }
    // The map has no markers beyond the matched waves.
    assertEquals(k, waves.size());
    assertEquals(k, waters.size());
    waves.get(0).performClick();
    assertEquals(a.getString(R.string.popup_waves_text), popupText());
    waters.get(0).performClick();
    assertEquals(a.getString(R.string.popup_watertemp_text), popupText());

    a.findViewById(R.id.weather_mode_weather_menu).performClick();
    MainLooperWait.until(() -> true, 1000);
    // The weather mode drops the wave markers and brings the alarms back.
    assertTrue(all(map, WaveMarker.class, new ArrayList<>()).isEmpty());
    assertFalse(all(map, AlertMarker.class, new ArrayList<>()).isEmpty());
  }

  @Test
  public void drawerItemsOpenTheirScreensAndTheHeaderTheSubscription() throws Exception {
    MainActivity a = AppStart.main().get();
    NavigationView nav = a.findViewById(R.id.nav_view);
    Object[][] items = {
      {R.id.drawer_weather_forecast_text, ForecastDetailFragment.class},
      {R.id.drawer_weather_interactive_map, app.resources.MapFragment.class},
      {R.id.drawer_weather_reporting, app.map.MapFragment.class},
      {R.id.drawer_graphs, GraphsAdvancedFragment.class},
      {R.id.drawer_alert, AlertsTabsFragment.class},
      {R.id.drawer_technical_map, TechnicalMapsFragment.class},
      {R.id.drawer_news_local, NewsFragment.class},
      {R.id.drawer_news_regional, NewsFragment.class},
      {R.id.drawer_news_world, NewsFragment.class},
      {R.id.drawer_options_city, CityListFragment.class},
      {R.id.drawer_options_general, SettingsFragment.class},
      {R.id.drawer_about, AboutFragment.class},
      {R.id.drawer_weather_forecast_map, MainActivity.MainFragment.class},
    };
    for (Object[] item : items) {
      nav.getMenu().performIdentifierAction((Integer) item[0], 0);
      // The entry name is the failure message, so a failure names the item.
      assertEquals(a.getResources().getResourceEntryName((Integer) item[0]), item[1], shown(a).getClass());
    }

    // the web maps ask for the location at once, are not debuggable, show their error page when
    // a load fails and drop their web view when its renderer crashes
    for (int id : new int[] {R.id.drawer_weather_interactive_map, R.id.drawer_weather_reporting}) {
      // The request made before this item, so the assertNotSame below proves that the map asked
      // again.
      Object asked = shadowOf(a).getLastRequestedPermission();
      nav.getMenu().performIdentifierAction(id, 0);
      WebView web = shown(a).getView().findViewById(R.id.mapWebview);
      assertNotSame(asked, shadowOf(a).getLastRequestedPermission());
      assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
      // -2 is WebViewClient.ERROR_HOST_LOOKUP.
      shadowOf(web).getWebViewClient().onReceivedError(web, -2, "", "https://map.example/");
      assertTrue(shadowOf(web).getLastLoadData().data.contains(a.getString(R.string.map_error_string)));
      assertFalse(PostingWebView.debugging);
      // Returning true means the app handled the crash. With false, Android ends the app's
      // process.
      assertTrue(shadowOf(web).getWebViewClient().onRenderProcessGone(web, AlertJobsTest.CRASHED));
      assertNull(web.getParent());
    }

    View header = nav.getHeaderView(0);
    TextView gold = header.findViewById(R.id.granted_gold_access);
    // The subscription is not granted at the start.
    assertNotEquals(a.getString(R.string.subscribed_title), gold.getText().toString());
    header.findViewById(R.id.appheadermain).performClick();
    assertTrue(shown(a) instanceof BillingFragment);
  }

  @Test
  public void cityAndNewsRequestsCarryingTheUsersIdsGoOverHttps() throws Exception {
    MainActivity a = AppStart.main().get();
    // Added after the start, so only the requests of this test are recorded. It is taken off in
    // finally so it does not stay on the default client.
    Ion.getDefault(a).getHttpClient().insertMiddleware(StartJobsTest.recorder);
    try {
      StartJobsTest.requests.clear();
      settings.searchCities("Sfax"); // as the day view's city dialog asks
      settings.setCityList(null);
      ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_news_local, 0);
      MainLooperWait.runUntil(() -> StartJobsTest.requests.stream()
          .filter(r -> r.startsWith("POST https://") && r.endsWith("/api/indexstore.php 200")).count() == 2, 15_000);
      // The recorded requests are the failure message.
      assertFalse(StartJobsTest.requests.toString(), StartJobsTest.requested("http://"));
    } finally {
      Ion.getDefault(a).getHttpClient().getMiddleware().remove(StartJobsTest.recorder);
    }
  }

  @Test
  public void optionsMenuSearchesCitiesAndSetsTheTextSize() throws Exception {
    ActivityController<MainActivity> c = AppStart.main();
    MainActivity a = c.get();
    Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    // The alert item shows only when the tab index is above 0.
    assertEquals(settings.getTabIndex() > 0, menu.findItem(R.id.alertmenu).isVisible());
    assertEquals(settings.isMapEnabled(), menu.findItem(R.id.intermapsmenu).isVisible());

    SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
    // true submits the query, which opens the city list.
    search.setQuery("Sfax", true);
    Fragment f = shown(a);
    assertTrue(f instanceof CityListFragment);
    assertEquals("Sfax", f.getArguments().getString("search"));

    // A search intent arriving at the running activity takes the same path.
    c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Sousse"));
    assertEquals("Sousse", shown(a).getArguments().getString("search"));

    // the text-size item shows for the screens with text (technical maps, alerts)
    assertFalse(menu.findItem(R.id.change_text_size).isVisible());
    ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_technical_map, 0);
    assertTrue(menu.findItem(R.id.change_text_size).isVisible());
    menu.performIdentifierAction(R.id.change_text_size, 0);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    ((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(40);
    // The bar's progress is stored as it stands.
    assertEquals(40, PreferenceManager.getDefaultSharedPreferences(a).getInt("moobilesoftarticlefontsize", 0));
    // 10 or less puts the bar back at 100, and 100 is what is kept
    SeekBar bar = dialog.findViewById(R.id.seekBar1);
    bar.setProgress(5);
    assertEquals(100, bar.getProgress());
    assertEquals(100, PreferenceManager.getDefaultSharedPreferences(a).getInt("moobilesoftarticlefontsize", 0));
  }

  @Test
  public void backClosesTheDrawerLeavesTheDayReturnsToTheMapAndAsksOnceBeforeLeaving() throws Exception {
    MainActivity a = AppStart.main().get();
    // Page indexes start at 0, so page 2 is DAY_THREE.
    a.onPageChanged(0, 2); // the day detail pager shows the third day
    assertEquals(ForecastDay.DAY_THREE, settings.getSelectedDay());
    DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
    drawer.openDrawer(Gravity.START, false);
    a.onBackPressed(); // only closes the drawer (its animation does not run here)
    assertEquals(ForecastDay.DAY_THREE, settings.getSelectedDay());
    assertNull(ShadowToast.getLatestToast());
    // Closed without animation, as the animation does not run here.
    drawer.closeDrawer(Gravity.START, false);

    // With the drawer closed, back leaves the chosen day.
    a.onBackPressed();
    assertEquals(ForecastDay.NONE, settings.getSelectedDay());

    // the day map leaves the settings with the main screen and listens again on its return
    View map = ((ViewGroup) a.findViewById(R.id.real_view_switcher)).getChildAt(0).findViewById(R.id.mapLayout);
    ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_about, 0);
    assertTrue(shown(a) instanceof AboutFragment);
    assertFalse(listeners().contains(map));
    a.onBackPressed();
    assertTrue(shown(a) instanceof MainActivity.MainFragment);
    assertTrue(listeners().contains(map));

    a.onBackPressed();
    // The first back on the main map only warns.
    assertEquals(a.getString(R.string.return_string), ShadowToast.getTextOfLatestToast());
    assertFalse(a.isFinishing());
    // The second back closes the app.
    a.onBackPressed();
    assertTrue(a.isFinishing());
  }

  @Test
  public void launchActionsOpenTheirScreensAndTheInAppMessageActs() throws Exception {
    Intent article = AppStart.launcherIntent().putExtra("actionname", "OPEN_ARTICLE_ACTION").putExtra("ARTICLE_ID", 7);
    ActivityController<?> splash = AppStart.start(article);
    MainActivity a = (MainActivity) AppStart.start(AppStart.next(splash.get(), 20_000)).get();
    // MainActivity passes the action on and opens the article with the same id.
    Intent opened = AppStart.next(a, 5_000);
    assertEquals(ArticleWebView.class.getName(), opened.getComponent().getClassName());
    assertEquals(7, opened.getIntExtra("ARTICLE_ID", 0));

    Object[][] actions = {
      {"actionname", "OPEN_LOCAL_NEWS_FRAGMENT_ACTION", NewsFragment.class},
      {"actionname", "OPEN_ALERT_FRAGMENT_ACTION", AlertsTabsFragment.class},
      {"action", "OPEN_DETAILED_FORECAST_FRAGMENT_ACTION", ForecastDetailFragment.class},
      {"action", "OPEN_MAIN_ACTION", MainActivity.MainFragment.class},
    };
    for (Object[] action : actions) {
      Intent launch = new Intent(a, MainActivity.class).putExtra("city", "84");
      // Some launches name their job in the intent's action, others in the "actionname" extra.
      if ("action".equals(action[0])) {
        launch.setAction((String) action[1]);
      } else {
        launch.putExtra("actionname", (String) action[1]);
      }
      MainActivity m = (MainActivity) AppStart.start(launch).get();
      // The action name is the failure message.
      assertEquals((String) action[1], action[2], shown(m).getClass());
    }

    // the in-app message of the remote "inappmessage" value, and its page's AndroidInterface
    AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(message.isShowing());
    WebView page = message.findViewById(R.id.webView);
    PopUpInterface bridge = (PopUpInterface) shadowOf(page).getJavascriptInterface("AndroidInterface");
    // The second argument is left empty.
    bridge.openAppFunction("OPEN_LOCAL_NEWS_FRAGMENT_ACTION", "");
    assertTrue(shown(settings.getMainActivity()) instanceof NewsFragment);
    assertFalse(message.isShowing());
  }

  @Test
  public void settingsChangesReachTheMap() throws Exception {
    MainActivity a = AppStart.main().get();
    View secondDay = ((ViewGroup) a.findViewById(R.id.real_view_switcher)).getChildAt(1);
    // the second day's morning alarms show on its map (the third one is for a later day)
    List<AlertMarker> alerts = all(secondDay, AlertMarker.class, new ArrayList<>());
    alerts.removeIf(m -> m.getVisibility() != View.VISIBLE);
    // Two morning alarms are shown. The third alarm is for a later day.
    assertEquals(2, alerts.size());

    PreferenceManager.getDefaultSharedPreferences(a).edit()
        .putString("temperature", "f").putString("wind", "mph").putBoolean("alertdisplay", false).commit();
    MainLooperWait.until(() -> true, 1000);
    assertEquals(TemperatureUnit.F, settings.getTemperatureUnit());
    assertEquals(SpeedUnit.MPH, settings.getSpeedUnit());
    // With alertdisplay false, every alarm that was shown is hidden.
    for (AlertMarker m : alerts) {
      assertNotEquals(View.VISIBLE, m.getVisibility());
    }
  }
}
