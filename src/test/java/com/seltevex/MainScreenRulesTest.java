package com.seltevex;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;
import app.core.registry.ServiceLocator;
import app.core.registry.WeatherText;
import app.weather.DayPeriod;
import app.weather.ForecastDay;
import app.weather.ForecastRepository;
import app.weather.WeatherPresenter;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.apps.managers.MapData;
import com.apps.views.PeriodMenuView;
import com.google.gson.Gson;
import com.seltevex.meteotunisiearabic.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules the main screen rests on: passed periods, page index and day, unit conversion. */
@RunWith(AppTestRunner.class)
public class MainScreenRulesTest {
  /**
   * The presenter comes from the shared registry, so any value a test sets on it stays for later
   * tests unless the test puts it back.
   */
  private final WeatherPresenter settings = ServiceLocator.get(WeatherPresenter.class.getName());

  /**
   * LABELS and PERIODS are parallel: the label at index i chooses PERIODS[i], so both arrays must
   * keep the same order.
   */
  private static final int[] LABELS = {R.id.mainmap_morning, R.id.mainmap_day, R.id.mainmap_evening, R.id.mainmap_night};
  private static final DayPeriod[] PERIODS = {DayPeriod.MORNING, DayPeriod.NOON, DayPeriod.EVENING, DayPeriod.NIGHT};

  /** The periods a tap on the day's period menu does not choose, at the server's hour. */
  private List<DayPeriod> refused(MainActivity a, ForecastDay day, int hour, List<DayPeriod> greyed, ForecastDay... before) {
    ForecastRepository repo = ServiceLocator.get(ForecastRepository.class.getName());
    MapData data = (MapData) repo.getMapData().get("Tunisia");
    // The map data is replaced by one that holds only the hour. The finally block puts the
    // original back so later tests see the server's data.
    repo.getMapData().put("Tunisia", new Gson().fromJson("{\"hour\":" + hour + "}", MapData.class));
    try {
      PeriodMenuView menu = new PeriodMenuView(a, null);
      for (ForecastDay earlier : before) {
        // Earlier days are set first so the menu has moved on from them before it shows the day
        // under test.
        menu.setDay(earlier);
      }
      menu.setDay(day);
      int grey = a.getResources().getColor(R.color.secondary_text_disabled_material_light);
      List<DayPeriod> refused = new ArrayList<>();
      for (int i = 0; i < 4; i++) {
        // Before each tap, the day is set to a period other than the one tapped. If the period is
        // unchanged after the click, the tap was refused.
        settings.setDayPeriod(day, PERIODS[i] == DayPeriod.NIGHT ? DayPeriod.MORNING : DayPeriod.NIGHT);
        View label = menu.findViewById(LABELS[i]);
        label.performClick();
        if (settings.getDayPeriod(day) != PERIODS[i]) {
          refused.add(PERIODS[i]);
        }
        if (((TextView) label).getCurrentTextColor() == grey) {
          greyed.add(PERIODS[i]);
        }
      }
      return refused;
    } finally {
      repo.getMapData().put("Tunisia", data);
    }
  }

  @Test
  public void passedPeriodsOfTheFirstDayAndTheLastNightAreRefused() throws Exception {
    MainActivity a = AppStart.main().get();
    int[] hours = {7, 13, 19, 23};
    for (int h = 0; h < hours.length; h++) {
      List<DayPeriod> greyed = new ArrayList<>();
      // At hours[h], the first h periods have passed. At 7 none have, at 13 the morning has, at 19
      // morning and noon have, and at 23 all but the night have.
      List<DayPeriod> passed = List.of(PERIODS).subList(0, h);
      assertEquals("hour " + hours[h], passed, refused(a, ForecastDay.DAY_ONE, hours[h], greyed));
      assertEquals("hour " + hours[h], passed, greyed);
    }
    // getCountryId() is used as the number of days, so this is the last index.
    ForecastDay last = ForecastDay.fromIndex(settings.getCountryId() - 1);
    assertEquals(List.of(DayPeriod.NIGHT), refused(a, last, 13, new ArrayList<>()));
    assertEquals(List.of(), refused(a, ForecastDay.DAY_TWO, 23, new ArrayList<>()));
    List<DayPeriod> greyed = new ArrayList<>();
    assertEquals(List.of(), refused(a, ForecastDay.DAY_TWO, 23, greyed, ForecastDay.DAY_ONE)); // a menu moved on from day one
    assertEquals(List.of(), greyed);
  }

  @Test
  public void dayDetailOpensAtTheDaysPageAndThePageGivesTheDay() throws Exception {
    MainActivity a = AppStart.main().get();
    View window = a.findViewById(R.id.detailed_day_data_window);
    int days = settings.getCountryId();
    for (int i = 1; i <= days; i++) {
      // i % days visits 1 to days-1 and then 0. With 5 days the order is 1, 2, 3, 4, 0, so the
      // first day is opened last.
      ForecastDay day = ForecastDay.fromIndex(i % days);
      settings.setPeriodOverride(day);
      MainLooperWait.until(() -> true, 1000);
      assertEquals(View.VISIBLE, window.getVisibility());
      assertEquals(day, settings.getSelectedDay());
    }
    settings.setPeriodOverride(ForecastDay.NONE);
    MainLooperWait.until(() -> true, 1000);
    assertEquals(View.GONE, window.getVisibility());
  }

  @Test
  public void adRequestAsksForNonPersonalizedAdsWithoutConsent() {
    boolean inEea = settings.isPersonalized();
    ConsentStatus consent = settings.getConsentStatus();
    try {
      settings.setPersonalized(true); // what the splash sets in the EEA
      settings.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
      // "npa" set to "1" is the AdMob extra that asks for non-personalized ads.
      assertEquals("1", settings.buildAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    } finally {
      settings.setPersonalized(inEea);
      settings.setConsentStatus(consent);
    }
  }

  @Test
  public void unitsConvertTowardZero() {
    // 100 km/h is 62.14 mph and 1 km/h is 0.62 mph. 25 °C is 77 °F, and -1 °C is 30.2 °F, which
    // gives 30.
    assertEquals(62, WeatherText.kmhToMph(100));
    assertEquals(0, WeatherText.kmhToMph(1));
    assertEquals(77, WeatherText.celsiusToFahrenheit(25));
    assertEquals(32, WeatherText.celsiusToFahrenheit(0));
    assertEquals(30, WeatherText.celsiusToFahrenheit(-1));
  }
}
