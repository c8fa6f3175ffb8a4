/*
 * Holds one city's forecast data and exposes it through the City interface. Daily DayForecast
 * records are indexed twice, once by ForecastDay and once by date string, and both maps point to
 * the same objects. Hourly ForecastSlot entries are kept in a flat list that callers append to or
 * clear directly. Location fields are delegated to an embedded CityItem. Period lookups handle the
 * night period by reading the next day's record. The date-based lookup falls back first to the
 * seventh-day record and then to a generated placeholder, so a missing record never leaves it with
 * nothing to read.
 */
package app.weather;

import app.core.registry.WeatherText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityForecast implements City, Cloneable {
    private String cityId;
    private float highTemp;
    private float lowTemp;
    private String label;
    private WindDirection windDirection;
    private String summary;
    private String sunrise;
    private int visibility;
    private String notes;
    private int gmtLag;
    private List<ForecastSlot> periods;
    private ForecastDay dayOfWeek;
    private int humidity;
    private int pressure;
    private String sunset;
    private ArrayList<ModelView> listeners;
    /**
     * Shallow-copied by clone; the other collections are shared between a clone and its original.
     */
    private HashMap<ForecastDay, ArrayList<ForecastSlot>> periodsByDay;
    private HashMap<ForecastDay, DayForecast> forecastsByDay;
    private HashMap<String, DayForecast> forecastsByDate;
    private CityItem location;

    public CityForecast() {
        // The high and low temperatures both start at -1.0f until setters replace them.
        this.highTemp = -1.0f;
        this.lowTemp = -1.0f;
        this.label = "";
        this.windDirection = WindDirection.EAST;
        this.summary = "";
        this.sunrise = "";
        this.visibility = 0;
        this.notes = "";
        this.gmtLag = 0;
        this.periods = new ArrayList<ForecastSlot>();
        this.dayOfWeek = ForecastDay.NONE;
        this.humidity = 0;
        // Pressure starts at 1015, and humidity and visibility start at 0.
        this.pressure = 1015;
        this.sunset = "";
        this.listeners = new ArrayList<ModelView>();
        this.periodsByDay = new HashMap<>();
        this.forecastsByDay = new HashMap<>();
        this.forecastsByDate = new HashMap<>();
        this.location = new CityItem();
    }

    /**
     * Builds a placeholder day with fixed sunrise and sunset times and four identical slots
     * (partly cloudy, 18 degrees, 55 humidity, wind 10 from the north, no rain), one for each
     * period. The result is built fresh on each call and is never stored in either map.
     */
    private DayForecast createDefaultForecast(final String day) {
        final DayForecast dayForecast = new DayForecast();
        dayForecast.setSunrise("06:07");
        dayForecast.setSunset("18:15");
        final ForecastSlot forecast2 = new ForecastSlot();
        forecast2.setCondition(WeatherCondition.PARTLY_CLOUDY);
        forecast2.setDayPeriod(DayPeriod.MORNING);
        forecast2.setTemp(18);
        forecast2.setDay(day);
        forecast2.setHumidity(55);
        forecast2.setWindSpeed(10);
        forecast2.setWindDirection(WindDirection.NORTH);
        forecast2.setPop(0);
        forecast2.setPrecipitation(0.0f);
        dayForecast.setPeriod(DayPeriod.MORNING, forecast2);
        final ForecastSlot forecast3 = new ForecastSlot();
        forecast3.setCondition(WeatherCondition.PARTLY_CLOUDY);
        forecast3.setDayPeriod(DayPeriod.NOON);
        forecast3.setTemp(18);
        forecast3.setDay(day);
        forecast3.setHumidity(55);
        forecast3.setWindSpeed(10);
        forecast3.setWindDirection(WindDirection.NORTH);
        forecast3.setPop(0);
        forecast3.setPrecipitation(0.0f);
        dayForecast.setPeriod(DayPeriod.NOON, forecast3);
        final ForecastSlot forecast4 = new ForecastSlot();
        forecast4.setCondition(WeatherCondition.PARTLY_CLOUDY);
        forecast4.setDayPeriod(DayPeriod.EVENING);
        forecast4.setTemp(18);
        forecast4.setDay(day);
        forecast4.setHumidity(55);
        forecast4.setWindSpeed(10);
        forecast4.setWindDirection(WindDirection.NORTH);
        forecast4.setPop(0);
        forecast4.setPrecipitation(0.0f);
        dayForecast.setPeriod(DayPeriod.EVENING, forecast4);
        final ForecastSlot forecast5 = new ForecastSlot();
        forecast5.setCondition(WeatherCondition.PARTLY_CLOUDY);
        forecast5.setDayPeriod(DayPeriod.NIGHT);
        forecast5.setTemp(18);
        forecast5.setDay(day);
        forecast5.setHumidity(55);
        forecast5.setWindSpeed(10);
        forecast5.setWindDirection(WindDirection.NORTH);
        forecast5.setPop(0);
        forecast5.setPrecipitation(0.0f);
        dayForecast.setPeriod(DayPeriod.NIGHT, forecast5);
        return dayForecast;
    }

    /**
     * Stores the same DayForecast under both keys, so a change made through getForecast is also
     * visible through getEphemeris. A repeated day code or date replaces the earlier record.
     */
    @Override
    public void putForecast(final String dayCode, final String date, final DayForecast dayForecast) {
        final ForecastDay forecastDay = WeatherText.parseForecastDay(dayCode);
        this.forecastsByDay.put(forecastDay, dayForecast);
        this.forecastsByDate.put(date, dayForecast);
    }

    /**
     * super.clone copies field references, and then only periodsByDay is replaced with a HashMap
     * copy. Its lists, the periods list, the listeners, the location and both forecast maps remain
     * shared with the original.
     */
    @Override
    public CityForecast clone() {
        CityForecast cityForecast;
        try {
            cityForecast = (CityForecast)super.clone();
        }
        catch (CloneNotSupportedException ex) {
            ex.printStackTrace(System.err);
            cityForecast = null;
        }
        cityForecast.periodsByDay = (HashMap<ForecastDay, ArrayList<ForecastSlot>>)this.periodsByDay.clone();
        return cityForecast;
    }

    @Override
    public void addListener(final ModelView modelView) {
        this.listeners.add(modelView);
        modelView.bindCity(this);
    }

    @Override
    public DayForecast getForecast(final String dayCode) {
        return this.forecastsByDay.get(WeatherText.parseForecastDay(dayCode));
    }

    @Override
    public DayForecast getEphemeris(final String date) {
        return this.forecastsByDate.get(date);
    }

    @Override
    public String getSubtitle() {
        return this.label;
    }

    /**
     * Night is not stored under the requested day. The repository files the hour "00" slot as
     * NIGHT, and that slot falls on the following day, so the night of day D is read from the
     * record of nextForecastDay(D). The method returns null when that record is absent, and the
     * slot itself can be null if the period was never set.
     */
    @Override
    public ForecastSlot getPeriod(final ForecastDay day, final DayPeriod dayPeriod) {
        DayForecast dayForecast = this.forecastsByDay.get(day);
        if (dayPeriod.equals(DayPeriod.NIGHT)) {
            dayForecast = this.forecastsByDay.get(WeatherText.nextForecastDay(day));
        }
        if (dayForecast == null) {
            return null;
        }
        return dayForecast.getPeriod(dayPeriod);
    }

    /**
     * Same next-day rule as getPeriod, keyed by date. The fallbacks run in order: the requested
     * date, then the DAY_SEVEN record, then a placeholder built for the date. The DAY_SEVEN slot
     * may therefore belong to a different day than the one asked for.
     */
    @Override
    public ForecastSlot getPeriodByName(final String date, final DayPeriod dayPeriod) {
        DayForecast dayForecast = this.forecastsByDate.get(date);
        if (dayPeriod.equals(DayPeriod.NIGHT)) {
            dayForecast = this.forecastsByDate.get(WeatherText.nextDay(date));
        }
        if (dayForecast == null) {
            dayForecast = this.forecastsByDay.get(ForecastDay.DAY_SEVEN);
        }
        if (dayForecast == null) {
            dayForecast = this.createDefaultForecast(date);
        }
        return dayForecast.getPeriod(dayPeriod);
    }

    @Override
    public void setLatitude(final float latitude) {
        this.location.setLatitude(latitude);
    }

    @Override
    public void setCityId(final String cityId) {
        this.cityId = cityId;
    }

    @Override
    public void setLongitude(final float longitude) {
        this.location.setLongitude(longitude);
    }

    /**
     * The value is cast to float, so any precision beyond float is lost.
     */
    @Override
    public float getLatitude() {
        return (float) this.location.getLatitude();
    }

    @Override
    public void setHighTemp(final float highTemp) {
        this.highTemp = highTemp;
    }

    @Override
    public float getLongitude() {
        return (float) this.location.getLongitude();
    }

    @Override
    public String getCityId() {
        return this.cityId;
    }

    @Override
    public String getCityName() {
        return this.location.getName();
    }

    @Override
    public void setSunrise(final String sunrise) {
        this.sunrise = sunrise;
    }

    /**
     * Returns the live list rather than a copy; ForecastRepository clears it and appends to it
     * directly.
     */
    @Override
    public List<ForecastSlot> getPeriods() {
        return this.periods;
    }

    @Override
    public String getRegion() {
        return this.location.getRegion();
    }

    /**
     * Returns its argument unchanged after storing it.
     */
    @Override
    public int setGmtLag(final int gmtLag) {
        this.gmtLag = gmtLag;
        return gmtLag;
    }

    @Override
    public void removeListener(final ModelView modelView) {
        this.listeners.remove(modelView);
    }

    @Override
    public void setAltitude(final double altitude) {
        this.location.setAltitude(altitude);
    }

    @Override
    public String getSunset() {
        return this.sunset;
    }

    @Override
    public String getSunrise() {
        return this.sunrise;
    }

    @Override
    public void setCityName(final String cityName) {
        this.location.setName(cityName);
    }

    @Override
    public void setAccuracy(final double accuracy) {
        this.location.setAccuracy(accuracy);
    }

    @Override
    public void setLowTemp(final float lowTemp) {
        this.lowTemp = lowTemp;
    }

    /**
     * Counts distinct ForecastDay keys, not dates, so two records stored under the same day code
     * count once.
     */
    @Override
    public int getForecastCount() {
        return this.forecastsByDay.keySet().size();
    }

    @Override
    public DayForecast getForecastByDay(final ForecastDay forecastDay) {
        return this.forecastsByDay.get(forecastDay);
    }

    @Override
    public void addPeriod(final ForecastSlot slot) {
        this.periods.add(slot);
    }

    @Override
    public void setSunset(final String sunset) {
        this.sunset = sunset;
    }
}
