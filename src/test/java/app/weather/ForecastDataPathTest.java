package app.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.core.registry.ServiceLocator;

import com.apps.managers.Forecast;
import com.apps.managers.MapData;
import com.google.gson.Gson;
import com.seltevex.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The country forecast reply, read as the app reads it, into the repository the app asks for. */
@RunWith(AppTestRunner.class)
public class ForecastDataPathTest {

    /**
     * Humidity 60, chance 20 and amount 1.5 are the same in every slot. The noon checks below
     * expect exactly these.
     */
    private static String slot(String hr, String cd, int tp, int sp, int dir) {
        return "{\"hr\":\"" + hr + "\",\"cd\":\"" + cd + "\",\"tp\":\"" + tp + "\",\"hm\":\"60\",\"uv\":\"5\","
                + "\"sp\":\"" + sp + "\",\"dir\":\"" + dir + "\",\"p\":\"20\",\"qpf\":\"1.5\"}";
    }

    private static String day(String code, String date, String slots) {
        return "{\"day\":\"" + code + "\",\"date\":\"" + date + "\",\"sunrise\":\"06:45\",\"sunset\":\"18:10\","
                + "\"cds\":[" + slots + "]}";
    }

    /**
     * Tunis has three days. Day 2's "00" slot is the night of day 1, and day 3 holds only its "00"
     * slot. Sfax has a single day.
     */
    private static final String JSON = "{\"country\":\"Tunisia\",\"hour\":14,\"date\":\"2025-01-31\",\"daysnumber\":2,"
            + "\"forecasts\":["
            + "{\"name\":\"Tunis\",\"cityid\":\"84\",\"x\":\"10.18\",\"y\":\"36.80\",\"gmtlag\":1,\"data\":["
            + day("DAY1", "2025-01-31", slot("06", "mostlycloudy", 9, 12, 30) + "," + slot("12", "partlycloudy", 17, 25, 200)
                    + "," + slot("18", "rain", 14, 30, 270) + "," + slot("00", "clear", 3, 5, 0)) + ","
            + day("DAY2", "2025-02-01", slot("00", "fog", 5, 8, 100) + "," + slot("09", "snow", 0, 0, 0) + "," + slot("12", "tstorms", 15, 40, 320)) + ","
            + day("DAY3", "2025-02-02", slot("00", "snow", -1, 10, 180)) + "]},"
            + "{\"name\":\"Sfax\",\"cityid\":\"85\",\"x\":\"10.76\",\"y\":\"34.74\",\"gmtlag\":1,\"data\":["
            + day("DAY1", "2025-01-31", slot("12", "hazy", 21, 15, 90)) + "]}]}";

    @Test
    public void mapDataReplyFillsTheRepositoryCities() {
        MapData mapData = new Gson().fromJson(JSON, MapData.class);
        ForecastRepository repository = ServiceLocator.get(ForecastRepository.class.getName());
        for (Forecast forecast : mapData.getForecasts()) {
            repository.parseDailyForecast(forecast);
        }

        City tunis = repository.getCity("84");
        assertEquals("Tunis", tunis.getCityName());
        // Three days, including day 3, which has only its "00" slot.
        assertEquals(3, tunis.getForecastCount());
        assertEquals("06:45", tunis.getForecastByDay(ForecastDay.DAY_ONE).getSunrise());

        ForecastSlot noon = tunis.getPeriod(ForecastDay.DAY_ONE, DayPeriod.NOON);
        assertEquals(WeatherCondition.PARTLY_CLOUDY, noon.getCondition());
        assertEquals(17, noon.getTemperature());
        assertEquals(25, noon.getWindSpeed());
        // A direction of 200 reads as SOUTH_WEST. Further down, 270 reads as WEST and 90 as EAST.
        assertEquals(WindDirection.SOUTH_WEST, noon.getWindDirection());
        assertEquals(60, noon.getHumidity());
        assertEquals(20, noon.getPop());
        assertEquals(1.5f, noon.getPrecipitation(), 0f);
        assertEquals(DayPeriod.NOON, noon.getPeriod());

        ForecastSlot evening = tunis.getPeriodByName("2025-01-31", DayPeriod.EVENING);
        assertEquals(WeatherCondition.RAIN, evening.getCondition());
        assertEquals(14, evening.getTemperature());
        assertEquals(WindDirection.WEST, evening.getWindDirection());

        // The night of day 1 is the "00" slot filed under day 2.
        ForecastSlot night = tunis.getPeriod(ForecastDay.DAY_ONE, DayPeriod.NIGHT);
        assertEquals(WeatherCondition.FOG, night.getCondition());
        assertEquals(5, night.getTemperature());
        // Looking up by day and looking up by date return the same slot object.
        assertSame(night, tunis.getPeriodByName("2025-01-31", DayPeriod.NIGHT));

        ForecastSlot sfaxNoon = repository.getCity("85").getPeriod(ForecastDay.DAY_ONE, DayPeriod.NOON);
        assertEquals(WeatherCondition.HAZY, sfaxNoon.getCondition());
        assertEquals(21, sfaxNoon.getTemperature());
        assertEquals(WindDirection.EAST, sfaxNoon.getWindDirection());
        // Exactly two cities, which holds only while the other tests remove the cities they add.
        assertEquals(2, repository.getCities().size());

        // The presenter the app asks for works on this same repository: a city it holds is not fetched again.
        WeatherPresenter presenter = ServiceLocator.get(WeatherPresenter.class.getName());
        // false for a city the repository holds and true for one it doesn't.
        assertFalse(presenter.shouldShowAd(WeatherPresenter.CITY_FORECAST_KEY, "84"));
        assertTrue(presenter.shouldShowAd(WeatherPresenter.CITY_FORECAST_KEY, "99"));
    }

    @Test
    public void nightOfTheLastDayIsMissingAndAStrayHourIsDropped() {
        // A fresh repository, so these checks don't depend on the shared one.
        ForecastRepository repository = new ForecastRepository();
        for (Forecast forecast : new Gson().fromJson(JSON, MapData.class).getForecasts()) {
            repository.parseDailyForecast(forecast);
        }
        City sfax = repository.getCity("85");
        // Sfax has no second day, so no "00" slot gives its day 1 a night.
        assertNull(sfax.getPeriod(ForecastDay.DAY_ONE, DayPeriod.NIGHT));
        City tunis = repository.getCity("84");
        // Day 2's "09" slot fills no period, so its morning stays empty.
        assertNull(tunis.getPeriod(ForecastDay.DAY_TWO, DayPeriod.MORNING));
        assertNotSame(tunis, sfax);
    }
}
