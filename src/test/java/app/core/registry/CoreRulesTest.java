package app.core.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import app.location.LocationUpdater;
import app.weather.DayPeriod;
import app.weather.ForecastRepository;
import app.weather.WeatherCondition;
import app.weather.WindDirection;

import com.seltevex.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The rules the forecast screens rest on: codes, wind sectors, periods of the day, one service per name. */
@RunWith(AppTestRunner.class)
public class CoreRulesTest {

    @Test
    public void conditionCodesPickTheLongestMatchingCode() {
        // The "nt_" prefix does not stop the match, and the longer code wins over its prefix, so
        // this is not read as chancetstorms.
        assertEquals(WeatherCondition.chancetstormswithout, WeatherText.parseCondition("nt_chancetstormswithout"));
        assertEquals(WeatherCondition.chancetstorms_question, WeatherText.parseCondition("chancetstormsquestion"));
        assertEquals(WeatherCondition.chancetstorms, WeatherText.parseCondition("chancetstorms"));
        // mostlyclear maps to MOSTLY_SUNNY, not to a separate clear value.
        assertEquals(WeatherCondition.MOSTLY_SUNNY, WeatherText.parseCondition("mostlyclear"));
        assertEquals(WeatherCondition.MOSTLY_CLOUDY, WeatherText.parseCondition("mostlycloudy"));
        assertEquals(WeatherCondition.CLOUDY, WeatherText.parseCondition("cloudy"));
        assertEquals(WeatherCondition.HEAVY_RAIN_STORM, WeatherText.parseCondition("heavyrainstorm"));
        assertEquals(WeatherCondition.HEAVY_RAIN, WeatherText.parseCondition("heavyrain"));
        assertEquals(WeatherCondition.SNOW_SHOWERS_QUESTION, WeatherText.parseCondition("snowshowersquestion"));
        assertEquals(WeatherCondition.DUST_LOW_QUESTION, WeatherText.parseCondition("dustlowquestion"));
        // An unmatched code falls back to CLEAR.
        assertEquals(WeatherCondition.CLEAR, WeatherText.parseCondition("unknown"));
    }

    @Test
    public void windDegreesFallInTheirSector() {
        // Sector edges are tested in pairs: 11/12 and 350/351 around north, 110/111 between east
        // and south-east.
        assertEquals(WindDirection.NORTH, WeatherText.windDirectionFromDegrees(11));
        assertEquals(WindDirection.NORTH_EAST, WeatherText.windDirectionFromDegrees(12));
        assertEquals(WindDirection.EAST, WeatherText.windDirectionFromDegrees(110));
        assertEquals(WindDirection.SOUTH_EAST, WeatherText.windDirectionFromDegrees(111));
        assertEquals(WindDirection.SOUTH, WeatherText.windDirectionFromDegrees(198));
        assertEquals(WindDirection.WEST, WeatherText.windDirectionFromDegrees(290));
        assertEquals(WindDirection.NORTH_WEST, WeatherText.windDirectionFromDegrees(350));
        assertEquals(WindDirection.NORTH, WeatherText.windDirectionFromDegrees(351));
    }

    @Test
    public void hourFallsInItsPeriod() {
        // Thresholds as the presenter gives them (noon 9, evening 15, night 21); below 4 is night.
        assertEquals(DayPeriod.NIGHT, DayPeriods.periodFor(2, 9, 15, 21));
        assertEquals(DayPeriod.MORNING, DayPeriods.periodFor(6, 9, 15, 21));
        // The hour equal to a threshold stays in the earlier period: 9 is still morning.
        assertEquals(DayPeriod.MORNING, DayPeriods.periodFor(9, 9, 15, 21));
        assertEquals(DayPeriod.NOON, DayPeriods.periodFor(12, 9, 15, 21));
        assertEquals(DayPeriod.EVENING, DayPeriods.periodFor(18, 9, 15, 21));
        // Hours from the night threshold (21) onward are night, just as hours below 4 are.
        assertEquals(DayPeriod.NIGHT, DayPeriods.periodFor(23, 9, 15, 21));
    }

    @Test
    public void leftPositionGetsItsMarginFromTheLeftEdge() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        RelativeLayout.LayoutParams params = WeatherText.createLayoutParams("BOTTOM_LEFT", res);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
        // The expected margin is 15 dp at the test density, truncated to int.
        assertEquals((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, res.getDisplayMetrics()), params.leftMargin);
        // A left position sets no right margin.
        assertEquals(0, params.rightMargin);
    }

    @Test
    public void registryGivesOneInstancePerName() {
        String key = ForecastRepository.class.getName();
        // Every entry point of the locator returns the same instance for one name.
        ForecastRepository repository = ServiceLocator.get(key);
        assertSame(repository, ServiceLocator.INSTANCE.getService(key));
        assertSame(repository, ServiceLocator.instance.lookup(key));
        assertSame(repository, ServiceLocator.resolve(key));
        LocationUpdater updater = ServiceLocator.getService(LocationUpdater.class.getName());
        // Different names give different instances, and a second lookup by name returns the first
        // one.
        assertNotSame(repository, updater);
        assertSame(updater, ServiceLocator.get(LocationUpdater.class.getName()));
    }
}
