package app.graphs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.core.registry.ServiceLocator;
import app.hourly.HourlyForecastFragment;
import app.hourly.TemperatureWidget;
import app.weather.City;
import app.weather.CityGroupItem;
import app.weather.ForecastRepository;
import app.weather.WeatherPresenter;
import citysearch.WidgetConfigFragment;
import com.apps.mainpage.WidgetTile;
import com.apps.mainpage.WidgetTileView;
import com.apps.mainpage.WidgetType;
import com.apps.managers.Forecast;
import com.apps.views.AdvancedHourlyChartView;
import com.apps.views.HourlyChartView;
import com.apps.views.HumidityChartView;
import com.google.gson.Gson;
import com.seltevex.AppStart;
import com.seltevex.AppTestRunner;
import com.seltevex.MainActivity;
import com.seltevex.MainLooperWait;
import com.seltevex.UpdateWidgetActivity;
import com.seltevex.meteotunisiearabic.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.HashSet;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import server.StubServer;

/** The rules the dashboard tiles rest on: chart scale and labels, sun rows, tile size and stored record. */
@RunWith(AppTestRunner.class)
public class ForecastRulesTest {
  /**
   * Ids of the cities the shared repository held when the test began.
   */
  private final Set<String> citiesBefore = new HashSet<>();

  // the repository lives as long as the JVM: leave it with the cities it had (other tests read it whole)
  @Before
  public void rememberCities() {
    for (City city : repository().getCities()) {
      citiesBefore.add(city.getCityId());
    }
  }

  /**
   * Drops every city whose id was not held before the test. Cities the test itself removed are not
   * put back.
   */
  @After
  public void forgetAddedCities() {
    repository().getCities().removeIf(city -> !citiesBefore.contains(city.getCityId()));
  }

  /**
   * The same repository instance the app resolves. It lasts as long as the JVM, so every test here
   * shares it.
   */
  static ForecastRepository repository() {
    return ServiceLocator.get(ForecastRepository.class.getName());
  }


  @Test
  public void chartsPlaceValuesLinearlyInTheirRangeAndLabelThem() {
    FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
    String max = activity.getString(R.string.max_temperature_string);
    String min = activity.getString(R.string.min_temperature_string);
    String mm = activity.getString(R.string.milimiter_string);

    // highs over the range lowest low..highest high, as the seven-day tile draws them
    HourlyChartView highs = sized(new HourlyChartView(activity, null));
    // 15 lies midway between 10 and 20, so linear placement puts its point midway between theirs.
    highs.setData(new float[] {10, 20, 15}, new float[] {5, 8, 6}, new String[] {"10", "20", "15"},
        new String[] {"5", "8", "6"}, 15, 5, true, false);
    ShadowLegacyCanvas drawn = draw(highs);
    // Each value carries a degree sign. The "max" label follows the highest point, 20.
    assertEquals(Arrays.asList("10°", "20°", max, "15°"), texts(drawn));
    List<Float> y = circleYs(drawn, 3);
    // A larger value is drawn higher, so its centre y is smaller.
    assertTrue(y.get(1) < y.get(2) && y.get(2) < y.get(0));
    assertEquals((y.get(0) + y.get(1)) / 2, y.get(2), 0.01f);
    // The value 5 sits half a 10-degree step below 10. Its y is y(10) + (y(10) - y(20)) / 2, and
    // it must still fit in the 300 px height.
    assertTrue(y.get(1) >= 0 && y.get(0) + (y.get(0) - y.get(1)) / 2 <= highs.getHeight()); // 5..20 fits

    HourlyChartView lows = sized(new HourlyChartView(activity, null));
    lows.setData(new float[] {5, 8, 6}, new float[] {5, 8, 6}, new String[] {"5", "8", "6"},
        new String[] {"5", "8", "6"}, 15, 5, false, true);
    // In the lows chart, the "min" label follows the lowest point, 5.
    assertEquals(Arrays.asList("5°", min, "8°", "6°"), texts(draw(lows)));
    // highs alone, or no days at all
    HourlyChartView highsOnly = sized(new HourlyChartView(activity, null));
    // With null lows, the highs are still labelled and marked with "max".
    highsOnly.setData(new float[] {10, 20}, null, new String[] {"10", "20"}, null, 10, 10, false, false);
    assertEquals(Arrays.asList("10°", "20°", max), texts(draw(highsOnly)));
    // Empty data must be accepted by every chart kind without throwing.
    sized(new HourlyChartView(activity, null)).setData(new float[0], new float[0], new String[0], new String[0], 0, 0, true, false);
    sized(new HumidityChartView(activity, null)).setData(new float[0], new float[0], new String[0], new String[0], 0, 0, true, true);
    sized(new AdvancedHourlyChartView(activity, null)).setData(new float[0], new float[0], new String[0], new String[0], 0, 0, true, true, 0, 0);

    HumidityChartView humidity = sized(new HumidityChartView(activity, null));
    humidity.setData(new float[] {60, 80, 70}, new float[] {0, 3, 0}, new String[] {"60", "80", "70"},
        new String[3], 20, 60, true, true);
    // Humidity values are labelled with "%". The second series adds no text.
    assertEquals(Arrays.asList("60%", "80%", "70%"), texts(draw(humidity)));

    HumidityChartView rain = sized(new HumidityChartView(activity, null));
    rain.setData(new float[] {0, 3, 1}, new float[] {0, 3, 1}, new String[] {"0", "3", "1"},
        new String[] {"0", "3", "1"}, 3, 0, true, false);
    ShadowLegacyCanvas rainDrawn = draw(rain);
    // Each wet day gets its amount, a space and the unit. A zero day draws neither label nor bar,
    // so three days give two bars.
    assertEquals(Arrays.asList("3 " + mm, "1 " + mm), texts(rainDrawn)); // a dry day has no bar
    assertEquals(2, rainDrawn.getRectPaintHistoryCount());
  }

  @Test
  public void withTheServerDownTheTextForecastComesFromFirestoreAndTheMapsFromTheirCache() throws Exception {
    MainActivity main = AppStart.main().get();
    WeatherPresenter presenter = ServiceLocator.get(WeatherPresenter.class.getName());
    // The maps are opened while the server is up, so their reply gets cached.
    Fragment maps = ForecastJobsTest.open(main, R.id.drawer_technical_map);
    TextView mapText = maps.getView().findViewById(R.id.text1);
    MainLooperWait.runUntil(() -> mapText.getText().length() > 0, 15_000);
    String servedText = mapText.getText().toString();

    // The host is kept so the finally block can restore it, because the presenter is shared by
    // later tests.
    String host = new java.net.URL(presenter.indexUrl).getHost();
    try {
      // Names under ".example" never resolve, so every request to the server fails.
      presenter.setServerHost("down.forecast.example");
      String cityId = presenter.getCityId();
      // With the city gone from the repository, its forecast has to come from the fallback source.
      repository().getCities().removeIf(city -> city.getCityId().equals(cityId)); // its forecast not loaded yet
      Fragment text = ForecastJobsTest.open(main, R.id.drawer_weather_forecast_text);
      TextView noon = text.getView().findViewById(R.id.day1day);
      MainLooperWait.runUntil(() -> noon.getText().length() > 0, 20_000);
      assertTrue(repository().getCity(cityId).getForecastCount() > 0);

      Fragment cachedMaps = ForecastJobsTest.open(main, R.id.drawer_technical_map);
      TextView cachedText = cachedMaps.getView().findViewById(R.id.text1);
      MainLooperWait.runUntil(() -> cachedText.getText().length() > 0, 15_000);
      // Without the server, the maps show the text cached from the earlier reply.
      assertEquals(servedText, cachedText.getText().toString());
    } finally {
      presenter.setServerHost(host);
    }
  }

  @Test
  public void aCityKnownByItsHoursKeepsOneSetOfThemAndItsLowHighTileDrawsNoDays() throws Exception {
    Forecast hourly = new Gson().fromJson("{\"cityid\":\"rules-hours\",\"name\":\"x\",\"gmtlag\":1,\"data\":[{\"day\":\"DAY1\","
        + "\"cds\":[{\"hr\":\"14\",\"cd\":\"sunny\",\"tp\":\"20\",\"hm\":\"50\",\"sp\":\"10\",\"dir\":\"90\",\"p\":\"0\",\"qpf\":\"0\"}]}]}",
        Forecast.class);
    repository().parseHourlyForecast(hourly);
    // Parsing the same one-slot reply twice still leaves one period, because a refresh replaces
    // the hours instead of appending them.
    assertEquals(1, repository().parseHourlyForecast(hourly).getPeriods().size()); // a refresh replaces the hours

    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
    TemperatureWidget tile = new TemperatureWidget();
    android.os.Bundle args = new android.os.Bundle();
    args.putString("KEY_CITY_ID", "rules-hours");
    args.putString("KEY_CITY_DISPLAYED_NAME", "x");
    tile.setArguments(args);
    activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, tile).commitNow();
    // A city known only by its hours has no daily forecasts, so the low/high tile keeps none.
    assertNull(ForecastJobsTest.field(tile, "forecasts"));
  }

  @Test
  public void sunriseAndSunsetRowsSitAtTheDayNightChangesAndTheChartLeavesTheirColumns() throws Exception {
    FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
    // night first: rows 03 04 [sunrise] 05 06 07 [sunset] 08 09
    checkSunRows(activity, "rules-nightfirst", new int[] {3, 4, 5, 6, 7, 8, 9},
        new boolean[] {true, true, false, false, false, true, true}, 2, 6);
    // day first: rows 15 16 [sunset] 17 18 [sunrise] 19
    checkSunRows(activity, "rules-dayfirst", new int[] {15, 16, 17, 18, 19},
        new boolean[] {false, false, true, true, false}, 5, 2);
  }

  private void checkSunRows(FragmentActivity activity, String cityId, int[] hours, boolean[] night,
      int sunriseRow, int sunsetRow) throws Exception {
    StringBuilder cds = new StringBuilder();
    for (int i = 0; i < hours.length; i++) {
      // Night hours use "clearnight" and day hours use "sunny". The sun rows go where these flags
      // switch. Temperatures run 10, 11, and so on.
      cds.append(i == 0 ? "" : ",").append("{\"hr\":\"").append(hours[i]).append("\",\"cd\":\"")
          .append(night[i] ? "clearnight" : "sunny").append("\",\"tp\":\"").append(10 + i)
          .append("\",\"hm\":\"50\",\"sp\":\"10\",\"dir\":\"90\",\"p\":\"0\",\"qpf\":\"0\",\"sm\":\"10\"}");
    }
    Forecast hourly = new Gson().fromJson("{\"cityid\":\"" + cityId + "\",\"name\":\"x\",\"gmtlag\":1,\"data\":"
        + "[{\"day\":\"DAY1\",\"date\":\"2025-01-31\",\"sunrise\":\"05:10\",\"sunset\":\"16:50\",\"cds\":[" + cds + "]}]}",
        Forecast.class);
    repository().parseHourlyForecast(hourly);

    HourlyForecastFragment tile = new HourlyForecastFragment();
    android.os.Bundle args = new android.os.Bundle();
    args.putString("KEY_CITY_ID", cityId);
    args.putString("KEY_CITY_DISPLAYED_NAME", "x");
    tile.setArguments(args);
    activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, tile).commitNow();
    // Column width and points exist only after layout, so the checks wait for the chart to have a
    // width.
    MainLooperWait.until(() -> tile.getView().findViewById(R.id.hourlyChartV).getWidth() > 0, 5_000);

    RecyclerView rows = tile.getView().findViewById(R.id.hourlyRv);
    RecyclerView.Adapter adapter = rows.getAdapter();
    assertEquals(hours.length + 2, adapter.getItemCount());
    List<PointF> points = (List<PointF>) ForecastJobsTest.field(tile.getView().findViewById(R.id.hourlyChartV), "points");
    float column = (Float) ForecastJobsTest.field(tile.getView().findViewById(R.id.hourlyChartV), "columnWidth");
    int entry = 0;
    for (int row = 0; row < adapter.getItemCount(); row++) {
      // Each row is created and bound directly, so rows off screen are checked too.
      RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, adapter.getItemViewType(row));
      adapter.bindViewHolder(holder, row);
      if (row == sunriseRow || row == sunsetRow) {
        // Sun rows show the day's sunrise or sunset time, not an hour.
        assertEquals(row == sunriseRow ? "05:10" : "16:50", text(holder.itemView, R.id.hour));
        continue;
      }
      assertEquals(String.format("%02d:00", hours[entry]), text(holder.itemView, R.id.dayTv));
      // the entry's chart point lies in its row's column, past the cleared sun columns
      assertEquals(column * row + column / 2, points.get(entry).x, column / 2);
      entry++;
    }
    // Every hour appeared exactly once.
    assertEquals(hours.length, entry);
  }

  @Test
  public void aMapTilesStoredRecordIsReadBackRewrittenByTheCityGroupPickAndSizedByItsType() throws Exception {
    // The config screen's city groups are loaded from this server.
    StubServer.ensureStarted();
    Gson json = new Gson();
    WidgetTile stored = new WidgetTile();
    stored.setWidgetType(WidgetType.MAP_ADDITIONAL.getKey());
    stored.setWidgetId(7);
    stored.setDisplayedName("old");
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    // A tile's record is stored as JSON under "widget" plus its id, for example "widget7".
    prefs.edit().putString("widget7", json.toJson(stored)).commit();

    // what a map tile's menu "update" sends
    Intent update = new Intent(RuntimeEnvironment.getApplication(), UpdateWidgetActivity.class)
        .putExtra("KEY_WIDGET_TYPE", WidgetType.MAP_ADDITIONAL.getKey()).putExtra("KEY_WIDGET_ID", 7)
        .putExtra("KEY_WIDGET_IS_DEFAULT", false);
    FragmentActivity updater = (FragmentActivity) AppStart.start(update).get();
    Fragment config = updater.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    assertTrue(config instanceof WidgetConfigFragment);
    ExpandableListView groups = config.getView().findViewById(R.id.mylist2);
    MainLooperWait.runUntil(() -> groups.getExpandableListAdapter().getGroupCount() > 0, 10_000);
    groups.expandGroup(1);
    int child = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
    // Picking a city writes the record and finishes the updater.
    groups.performItemClick(null, child, 0);
    assertTrue(updater.isFinishing());

    CityGroupItem picked = (CityGroupItem) groups.getExpandableListAdapter().getChild(1, 0);
    WidgetTile read = json.fromJson(prefs.getString("widget7", ""), WidgetTile.class);
    assertEquals(WidgetType.MAP_ADDITIONAL, read.getWidgetKind());
    assertEquals(picked.getTitle(), read.getDisplayedName());
    // The record's city-name field holds the picked city's id.
    assertEquals(picked.getCityId(), read.getCityName());
    assertEquals(picked.getCountry(), read.getExtras().get("country"));

    // the tile's size follows its type, for every kind a record may hold (unknown keys: the add tile)
    for (WidgetType type : WidgetType.values()) {
      // A key no type has reads back as ADD_WIDGET, so that kind is reached through an unknown
      // key.
      read.setWidgetType(type == WidgetType.ADD_WIDGET ? "nosuchtile" : type.getKey());
      assertEquals(type, read.getWidgetKind());
      WidgetTileView view = new WidgetTileView(updater, read);
      view.cellWidth = 100;
      view.cellHeight = 300;
      view.spacing = 4;
      // Width is cells times the cell size plus the gaps between them. Two cells give 100 * 2 + 4
      // * 1 = 204.
      assertEquals(type.name(), 100 * type.getWidthInCells() + 4 * (type.getWidthInCells() - 1), view.getRealWidth());
      assertEquals(type.name(), 300 * type.getHeightInCells() + 4 * (type.getHeightInCells() - 1), view.getRealHeight());
    }
  }

  /**
   * 1000 x 300, the same size as the bitmap the charts are drawn into.
   */
  private static <V extends View> V sized(V chart) {
    chart.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
    chart.layout(0, 0, 1000, 300);
    return chart;
  }

  private static ShadowLegacyCanvas draw(View chart) {
    try {
      // Looked up by name so one helper serves every chart class. 1 is set so the complete chart
      // is drawn.
      chart.getClass().getMethod("setChartPercentage", float.class).invoke(chart, 1f);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
    Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 300, Bitmap.Config.ARGB_8888));
    chart.draw(canvas);
    // The shadow records each draw call, which is what the checks read.
    return (ShadowLegacyCanvas) Shadow.extract(canvas);
  }

  private static List<String> texts(ShadowLegacyCanvas canvas) {
    List<String> out = new ArrayList<>();
    for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
      out.add(canvas.getDrawnTextEvent(i).text);
    }
    return out;
  }

  /** The centre heights of the first n plain (not highlighted) points, in drawing order. */
  private static List<Float> circleYs(ShadowLegacyCanvas canvas, int n) {
    float radius = canvas.getDrawnCircle(0).radius;
    List<Float> out = new ArrayList<>();
    for (int i = 0; i < canvas.getCirclePaintHistoryCount() && out.size() < n; i++) {
      ShadowCanvas.CirclePaintHistoryEvent c = canvas.getDrawnCircle(i);
      if (c.radius == radius) {
        out.add(c.centerY);
      }
    }
    return out;
  }

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }
}
