package app.graphs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.core.registry.ServiceLocator;
import app.core.registry.WeatherText;
import app.hourly.HourlyForecastFragment;
import app.hourly.HumidityWidget;
import app.hourly.TemperatureWidget;
import app.weather.City;
import app.weather.ForecastSlot;
import app.weather.WeatherPresenter;
import app.weather.detail.ForecastDetailFragment;
import citysearch.CitySelectFragment;
import com.apps.articles.ImageActivity;
import com.apps.mainpage.BaseWidgetFragment;
import com.apps.mainpage.TableauDeBordView;
import com.apps.managers.Cd;
import com.apps.managers.Datum;
import com.apps.managers.Forecast;
import com.apps.managers.Forecasts;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seltevex.AppStart;
import com.seltevex.AppTestRunner;
import com.seltevex.MainActivity;
import com.seltevex.MainLooperWait;
import com.seltevex.UpdateWidgetActivity;
import com.seltevex.meteotunisiearabic.R;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.HashSet;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

/** Text forecast, graphs dashboard, tile update and technical maps, each from the drawer of the running app. */
@RunWith(AppTestRunner.class)
public class ForecastJobsTest {
  /**
   * Ids of the cities the shared repository held when the test began. The after-step compares
   * against them.
   */
  private final Set<String> citiesBefore = new HashSet<>();

  // the repository lives as long as the JVM: leave it with the cities it had (other tests read it whole)
  @Before
  public void rememberCities() {
    for (City city : ForecastRulesTest.repository().getCities()) {
      citiesBefore.add(city.getCityId());
    }
  }

  /**
   * Drops every city whose id was not held before the test. Cities the test itself removed are not
   * put back.
   */
  @After
  public void forgetAddedCities() {
    ForecastRulesTest.repository().getCities().removeIf(city -> !citiesBefore.contains(city.getCityId()));
  }

  @Test
  public void textForecastSpeaksTheCitysDaysAtTheSetTextSize() throws Exception {
    MainActivity main = AppStart.main().get();
    // Set before the fragment opens so that it lays out with this size. The checks below expect 26
    // sp for the day text and 31 sp for its date.
    PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("moobilesoftarticlefontsize", 26).commit();
    ForecastDetailFragment shown = (ForecastDetailFragment) open(main, R.id.drawer_weather_forecast_text);
    TextView noon = shown.getView().findViewById(R.id.day1day);
    // The forecast comes from the server off the main thread. The main looper runs for up to 15 s
    // until the noon text appears.
    MainLooperWait.runUntil(() -> noon.getText().length() > 0, 15_000);

    WeatherPresenter presenter = presenter();
    // The expected text is built from the server's own reply, not from fixed data, so the test
    // follows whatever the server returns.
    List<Cd> day1 = served("cityforecast", presenter.getCityId()).getData().get(0).getCds();
    Cd noonSlot = slot(day1, "12");
    // Arguments are the noon slot's condition, temperature, speed and direction, plus the "06"
    // slot's temperature, at time "12:00:00" in "AR".
    String expected = WeatherText.buildSpeechText(WeatherText.parseCondition(noonSlot.getCd()),
        Integer.parseInt(noonSlot.getTp()), Integer.parseInt(slot(day1, "06").getTp()),
        Integer.parseInt(noonSlot.getSp()), Integer.parseInt(noonSlot.getDir()), "12:00:00", "AR");
    assertEquals(expected, noon.getText().toString());
    assertEquals(presenter.getDisplayedCity(), ((TextView) shown.getView().findViewById(R.id.cityname)).getText().toString());
    assertEquals(sp(26), noon.getTextSize(), 0.01f);
    // The date line is drawn 5 sp larger than the day text: 26 gives 31.
    assertEquals(sp(31), ((TextView) shown.getView().findViewById(R.id.day1date)).getTextSize(), 0.01f);
  }

  @Test
  public void graphsDashboardShowsItsThreeDefaultTilesWithTheServersData() throws Exception {
    MainActivity main = AppStart.main().get();
    open(main, R.id.drawer_graphs);
    // Returns only after all three default tiles hold their data.
    List<BaseWidgetFragment> tiles = tilesLoaded(main);

    String cityId = presenter().getCityId();
    Forecast daily = served("cityforecast", cityId);
    Forecast hourly = served("cityhourlyforecast", cityId);
    List<Cd> day1 = daily.getData().get(0).getCds();

    TemperatureWidget lowHigh = (TemperatureWidget) tiles.get(0);
    float[] highs = (float[]) field(field(lowHigh, "temperatureChart"), "highTemperatures");
    // The lows chart keeps its series in a field with the same name as the highs chart.
    float[] lows = (float[]) field(field(lowHigh, "secondaryChart"), "highTemperatures");
    // A day's high is its "12" slot's temperature and its low is its "06" slot's temperature.
    assertEquals(Integer.parseInt(slot(day1, "12").getTp()), highs[0], 0f);
    assertEquals(Integer.parseInt(slot(day1, "06").getTp()), lows[0], 0f);

    HourlyForecastFragment byHour = (HourlyForecastFragment) tiles.get(1);
    List<Cd> hours = new ArrayList<>();
    for (Datum d : hourly.getData()) {
      hours.addAll(d.getCds());
    }
    // the hours the tile parsed (fetched now, or kept from an earlier fetch of this JVM's repository)
    List<ForecastSlot> parsed = ((City) field(byHour, "dayForecast")).getPeriods();
    assertEquals(hours.size(), parsed.size());
    float[] temps = (float[]) field(field(byHour, "chartView"), "temperatures");
    for (int i = 0; i < parsed.size(); i++) {
      assertEquals(parsed.get(i).getTemperature(), temps[i], 0f);
    }
    RecyclerView hourRows = byHour.getView().findViewById(R.id.hourlyRv);
    // There are two rows beyond the hours: the sunrise and sunset rows, as the sun-row test in
    // ForecastRulesTest checks.
    assertEquals(hours.size() + 2, hourRows.getAdapter().getItemCount());

    HumidityWidget humidity = (HumidityWidget) tiles.get(2);
    float[] humidities = (float[]) field(field(humidity, "humidityChart"), "chartValues");
    assertEquals(Integer.parseInt(slot(day1, "12").getHm()), humidities[0], 0f);

    String[] units = {main.getString(R.string.seven_days_widget), main.getString(R.string.hour_by_hour_widget_name),
        main.getString(R.string.humidity_widget_name)};
    for (int i = 0; i < 3; i++) {
      // A tile's title is the displayed city name, " - ", and then the tile's own name.
      assertEquals(presenter().getDisplayedCity() + " - " + units[i], title(tiles.get(i)));
    }
  }

  @Test
  public void tileUpdateThroughTheCityPickerRewritesTheDashboardTiles() throws Exception {
    ActivityController<MainActivity> controller = AppStart.main();
    MainActivity main = controller.get();
    open(main, R.id.drawer_graphs);
    BaseWidgetFragment hourly = tilesLoaded(main).get(1);
    String before = presenter().getCityId();

    hourly.getView().findViewById(R.id.editbutton).performClick();
    PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    // Only this menu's items are read. The shadow calls the click listener directly, as a real
    // popup would on a tap.
    assertFalse(menu.getMenu().findItem(R.id.delete).isVisible()); // a default tile is not deleted
    MenuItem update = menu.getMenu().findItem(R.id.update);
    assertTrue(update.isVisible());
    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(update);

    // The menu starts an activity instead of changing the tile itself. This waits up to 5 s for
    // that intent.
    Intent asked = AppStart.next(main, 5_000);
    assertEquals(UpdateWidgetActivity.class.getName(), asked.getComponent().getClassName());
    assertEquals("hourly", asked.getStringExtra("KEY_WIDGET_TYPE"));
    // The main activity is stopped as it would be behind the updater. Restarting it later is what
    // makes the tiles reload.
    controller.pause().stop();
    FragmentActivity updater = (FragmentActivity) AppStart.start(asked).get();
    Fragment picker = updater.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    assertTrue(picker instanceof CitySelectFragment);

    // Gives the map one second of main-looper time before the tap.
    MainLooperWait.runFor(1_000);
    tap(picker.getView().findViewById(R.id.mapview)); // the marker at the map's centre
    // Choosing a city finishes the updater.
    MainLooperWait.runUntil(updater::isFinishing, 5_000);
    String chosen = presenter().getCityId();
    // The city must change, or the tile checks below would pass without any rewrite.
    assertNotEquals(before, chosen);
    assertEquals("Tunis", presenter().getDisplayedCity()); // the server's city nearest to the map's centre

    controller.restart().start().resume();
    List<BaseWidgetFragment> tiles = tilesLoaded(main);
    for (BaseWidgetFragment tile : tiles) {
      assertEquals(chosen, tile.getArguments().getString("KEY_CITY_ID"));
      assertTrue(title(tile).startsWith("Tunis - "));
    }
    float[] highs = (float[]) field(field(tiles.get(0), "temperatureChart"), "highTemperatures");
    List<Cd> day1 = served("cityforecast", chosen).getData().get(0).getCds();
    assertEquals(Integer.parseInt(slot(day1, "12").getTp()), highs[0], 0f);
  }

  @Test
  public void technicalMapsShowTheServersMapsCachedAndAnImageTapOpensIt() throws Exception {
    MainActivity main = AppStart.main().get();
    Fragment shown = open(main, R.id.drawer_technical_map);
    TextView text1 = shown.getView().findViewById(R.id.text1);
    MainLooperWait.runUntil(() -> text1.getText().length() > 0, 15_000);

    JsonArray served = new Gson().fromJson(post("countrytechnicalmaps", "TunisiaWeather", null), JsonArray.class);
    // The fragment shows the last element of the reply array.
    JsonObject maps = served.get(served.size() - 1).getAsJsonObject();
    for (int i = 1; i <= 4; i++) {
      TextView text = shown.getView().findViewById(id("text" + i));
      assertEquals(Html.fromHtml(maps.get("text" + i).getAsString()).toString(), text.getText().toString());
      ImageView image = shown.getView().findViewById(id("image" + i));
      // An empty image address hides the image rather than leaving an empty frame.
      assertEquals(maps.get("image" + i).getAsString().isEmpty() ? View.GONE : View.VISIBLE, image.getVisibility());
    }
    // The presenter keeps the whole reply. Its cached copy is what the server-down test reads
    // back.
    assertEquals(served, presenter().getTertiaryCityList());

    shown.getView().findViewById(R.id.image1).performClick();
    Intent asked = AppStart.next(main, 5_000);
    assertEquals(ImageActivity.class.getName(), asked.getComponent().getClassName());
    assertEquals(maps.get("image1").getAsString(), asked.getStringExtra("ARTICLE_IMAGE"));
    Activity viewer = AppStart.start(asked).get();
    ImageView image = viewer.findViewById(R.id.articleimage);
    MainLooperWait.runUntil(() -> image.getDrawable() != null, 10_000);
  }

  // ---------------------------------------------------------------- helpers

  static Fragment open(MainActivity main, int drawerItem) {
    NavigationView drawer = main.findViewById(R.id.nav_view);
    main.onNavigationItemSelected(drawer.getMenu().findItem(drawerItem));
    MainLooperWait.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null
        && main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView() != null, 5_000);
    return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  /** The dashboard's tile fragments, in tile order, once each has drawn its data. */
  private static List<BaseWidgetFragment> tilesLoaded(MainActivity main) throws Exception {
    TableauDeBordView board = main.findViewById(R.id.vgv);
    List<BaseWidgetFragment> tiles = new ArrayList<>();
    // The check runs repeatedly, so the list is rebuilt on each pass. Walking the board's children
    // in order keeps the tiles in board order.
    MainLooperWait.runUntil(() -> {
      tiles.clear();
      for (int i = 0; i < board.getChildCount(); i++) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
          // A fragment counts only when its view is attached under this board cell and its data
          // field is set.
          if (f instanceof BaseWidgetFragment && f.getView() != null && f.getView().getParent() != null
              && isInside(f.getView(), board.getChildAt(i)) && loaded(f)) {
            tiles.add((BaseWidgetFragment) f);
          }
        }
      }
      return tiles.size() == 3;
    }, 20_000);
    assertTrue(tiles.get(0) instanceof TemperatureWidget);
    assertTrue(tiles.get(1) instanceof HourlyForecastFragment);
    assertTrue(tiles.get(2) instanceof HumidityWidget);
    return tiles;
  }

  /**
   * The hourly tile keeps its data in "dayForecast" and the others keep it in "forecasts". A field
   * that can't be read fails at once instead of waiting out the 20 s.
   */
  private static boolean loaded(Fragment f) {
    try {
      return field(f, f instanceof HourlyForecastFragment ? "dayForecast" : "forecasts") != null;
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  private static boolean isInside(View v, View ancestor) {
    // Climbs the parents until one is not a View, which is the view root.
    for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
      if (p == ancestor) {
        return true;
      }
    }
    return false;
  }

  private static String title(Fragment tile) {
    return ((TextView) tile.getView().findViewById(R.id.cityname)).getText().toString();
  }

  /**
   * A down and an up at the view's centre, 50 ms apart at the same point, so it reads as a tap and
   * not a drag.
   */
  private static void tap(View v) {
    float x = v.getWidth() / 2f;
    float y = v.getHeight() / 2f;
    long t = SystemClock.uptimeMillis();
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
  }

  /**
   * Hours are matched as the server writes them, for example "06", not "6". A missing hour fails
   * the test.
   */
  private static Cd slot(List<Cd> cds, String hour) {
    for (Cd cd : cds) {
      if (cd.getHr().equals(hour)) {
        return cd;
      }
    }
    throw new AssertionError("no slot " + hour);
  }

  /**
   * Turns sp into pixels with the app's display metrics, because getTextSize() reports pixels.
   */
  private static float sp(int sp) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
        org.robolectric.RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
  }

  /**
   * Resolves ids built from a name, for example "text3" for the third map text.
   */
  private static int id(String name) {
    return org.robolectric.RuntimeEnvironment.getApplication().getResources()
        .getIdentifier(name, "id", org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
  }

  private static WeatherPresenter presenter() {
    return ServiceLocator.get(WeatherPresenter.class.getName());
  }

  /**
   * Searches each superclass in turn, because a field may be declared on a base class. A missing
   * field throws, while a field holding null returns null.
   */
  static Object field(Object o, String name) throws Exception {
    for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
      } catch (NoSuchFieldException e) {
        // look in the superclass
      }
    }
    throw new NoSuchFieldException(name);
  }

  /** The one city forecast the server answers for a city id. */
  private static Forecast served(String api, String cityId) throws Exception {
    // Sends the city id both as "id" and as "cityid", and takes the reply's first forecast.
    return new Gson().fromJson(post(api, cityId, cityId), Forecasts.class).getForecasts().get(0);
  }

  /** What the server answers to the app's index request for an api. */
  private static String post(String api, String id, String cityId) throws Exception {
    // Posts to the same index address the app uses, so the test compares against what the app was
    // sent.
    HttpURLConnection c = (HttpURLConnection) new URL(presenter().indexUrl).openConnection();
    c.setDoOutput(true);
    // For example "api=cityforecast&id=84&cityid=84". With a null cityId the "cityid" part is left
    // out.
    String body = "api=" + api + "&id=" + URLEncoder.encode(id, "UTF-8")
        + (cityId == null ? "" : "&cityid=" + URLEncoder.encode(cityId, "UTF-8"));
    try (OutputStream out = c.getOutputStream()) {
      out.write(body.getBytes(StandardCharsets.UTF_8));
    }
    try (InputStream in = c.getInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
