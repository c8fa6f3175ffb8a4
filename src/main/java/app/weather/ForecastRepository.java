/*
 * Builds and caches City objects from parsed Forecast responses, keyed by city id. The first
 * response for an id creates a CityForecast and registers it. Registration notifies every
 * CityObserver. A newly added observer is replayed every city already held, so observers see all
 * cities no matter when they join. Daily responses fill per-day records keyed by the hour of each
 * entry. Hourly responses replace the city's flat list of slots.
 */
package app.weather;

import com.apps.managers.Cd;
import com.apps.managers.Datum;
import com.apps.managers.Forecast;
import com.apps.managers.MapData;

import app.core.registry.WeatherText;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ForecastRepository implements CityProvider, CityRegistry
{
    private int dayCount = 7;
    private Map<String, City> citiesById;
    private ArrayList<CityObserver> listeners;
    private HashMap<String, MapData> mapDataById;

    public ForecastRepository() {
        this.citiesById = new HashMap<String, City>();
        this.listeners = new ArrayList<CityObserver>();
        this.mapDataById = new HashMap<String, MapData>();
    }

    /**
     * Replaces any city already held under the same id, and notifies observers again each time.
     */
    public void registerCity(final String cityId, final City city) {
        this.citiesById.put(cityId, city);
        final Iterator<CityObserver> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onCityRegistered(city);
        }
    }

    /**
     * Replays existing cities to the new observer only, so an observer added late still receives
     * every registered city.
     */
    public void addListener(final CityObserver cityObserver) {
        this.listeners.add(cityObserver);
        final Iterator<City> iterator = this.citiesById.values().iterator();
        while (iterator.hasNext()) {
            cityObserver.onCityRegistered(iterator.next());
        }
    }

    /**
     * Any non-numeric field makes Integer.parseInt or Float.parseFloat throw. The parse then stops
     * partway, with the days already handled still stored on the city.
     */
    public City parseDailyForecast(final Forecast forecast) {
        City city = this.citiesById.get(forecast.getCityid());
        if (city == null) {
            city = new CityForecast();
            city.setCityName(forecast.getName());
            city.setCityId(forecast.getCityid());
            city.setGmtLag(forecast.getGmtlag());
            this.registerCity(city.getCityId(), city);
        }
        for (final Datum datum : forecast.getData()) {
            final DayForecast dayForecast = new DayForecast();
            dayForecast.setSunrise(datum.getSunrise());
            dayForecast.setSunset(datum.getSunset());
            for (final Cd cd : datum.getCds()) {
                final ForecastSlot forecast2 = new ForecastSlot();
                forecast2.setCondition(WeatherText.parseCondition(cd.getCd()));
                forecast2.setTemp(Integer.parseInt(cd.getTp()));
                forecast2.setDay(datum.getDay());
                forecast2.setHumidity(Integer.parseInt(cd.getHm()));
                forecast2.setWindSpeed(Integer.parseInt(cd.getSp()));
                forecast2.setWindDirection(WeatherText.windDirectionFromDegrees(Integer.parseInt(cd.getDir())));
                forecast2.setPop(Integer.parseInt(cd.getP()));
                forecast2.setPrecipitation(Float.parseFloat(cd.getQpf()));
                // UV is optional. When it is absent, the default UV value of ForecastSlot stays in
                // place.
                if (cd.getUv() != null) {
                    forecast2.setUvIndex(Integer.parseInt(cd.getUv()));
                }
                final String hr = cd.getHr();
                // Only the hours 06, 12, 18 and 00 are kept, as MORNING, NOON, EVENING and NIGHT.
                // A slot with any other hour is built and then dropped. For example, a datum with
                // an entry at "00" puts that entry into this day's NIGHT, which
                // CityForecast.getPeriod reads when asked for the previous day's night.
                if (hr.equalsIgnoreCase("06")) {
                    forecast2.setDayPeriod(DayPeriod.MORNING);
                    dayForecast.setPeriod(DayPeriod.MORNING, forecast2);
                }
                else if (hr.equalsIgnoreCase("00")) {
                    forecast2.setDayPeriod(DayPeriod.NIGHT);
                    dayForecast.setPeriod(DayPeriod.NIGHT, forecast2);
                }
                else if (hr.equalsIgnoreCase("18")) {
                    forecast2.setDayPeriod(DayPeriod.EVENING);
                    dayForecast.setPeriod(DayPeriod.EVENING, forecast2);
                }
                else if (hr.equalsIgnoreCase("12")) {
                    forecast2.setDayPeriod(DayPeriod.NOON);
                    dayForecast.setPeriod(DayPeriod.NOON, forecast2);
                }
            }
            // getCity returns the same object as city because it was registered above. putForecast
            // replaces any earlier record for the same day code or date.
            this.getCity(forecast.getCityid()).putForecast(datum.getDay(), datum.getDate(), dayForecast);
        }
        return city;
    }

    /**
     * Hourly entries replace the city's period list, so a repeated call for the same city keeps
     * only the hours of the latest forecast.
     */
    public City parseHourlyForecast(final Forecast forecast) {
        City city = this.citiesById.get(forecast.getCityid());
        if (city == null) {
            city = new CityForecast();
            city.setCityName(forecast.getName());
            city.setCityId(forecast.getCityid());
            city.setGmtLag(forecast.getGmtlag());
            this.registerCity(city.getCityId(), city);
        }
        // Clearing first is what makes each call replace the list instead of growing it.
        city.getPeriods().clear();
        for (final Datum datum : forecast.getData()) {
            // Sunrise and sunset are overwritten for each datum, so the last datum's values win.
            city.setSunrise(datum.getSunrise());
            city.setSunset(datum.getSunset());
            for (final Cd cd : datum.getCds()) {
                final ForecastSlot forecast2 = new ForecastSlot();
                forecast2.setCondition(WeatherText.parseCondition(cd.getCd()));
                forecast2.setTemp(Integer.parseInt(cd.getTp()));
                forecast2.setDay(datum.getDay());
                forecast2.setHumidity(Integer.parseInt(cd.getHm()));
                forecast2.setWindSpeed(Integer.parseInt(cd.getSp()));
                forecast2.setWindDirection(WeatherText.windDirectionFromDegrees(Integer.parseInt(cd.getDir())));
                forecast2.setPop(Integer.parseInt(cd.getP()));
                forecast2.setPrecipitation(Float.parseFloat(cd.getQpf()));
                forecast2.setVisibility(cd.getSm());
                // The period is set from the condition code alone: a code containing "night" gives
                // NIGHT and anything else gives DAY, whatever the hour.
                if (cd.getCd().contains("night")) {
                    forecast2.setDayPeriod(DayPeriod.NIGHT);
                }
                else {
                    forecast2.setDayPeriod(DayPeriod.DAY);
                }
                // The hour string is parsed to an int, so "06" is stored as 6.
                forecast2.setHour(Integer.parseInt(cd.getHr()));
                this.getCity(forecast.getCityid()).addPeriod(forecast2);
            }
        }
        return city;
    }

    @Override
    public City getCity(final String cityId) {
        return this.citiesById.get(cityId);
    }

    @Override
    public Collection<City> getCities() {
        return this.citiesById.values();
    }

    /**
     * Returns the live map, so callers read and write map data in place.
     */
    public HashMap<String, MapData> getMapData() {
        return this.mapDataById;
    }
}
