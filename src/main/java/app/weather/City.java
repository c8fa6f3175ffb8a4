package app.weather;

import java.util.List;

/**
 * One city's forecast as the screens read it; CityForecast is the implementation. NIGHT of a day
 * is read from the next day.
 */
public interface City {
    void putForecast(String dayCode, String date, DayForecast dayForecast);

    /**
     * Pair every addListener with a removeListener for the same view when that view goes away.
     */
    void addListener(ModelView modelView);

    void removeListener(ModelView modelView);

    DayForecast getForecast(String dayCode);

    DayForecast getForecastByDay(ForecastDay day);

    DayForecast getEphemeris(String date);

    ForecastSlot getPeriod(ForecastDay day, DayPeriod period);

    ForecastSlot getPeriodByName(String date, DayPeriod period);

    List<ForecastSlot> getPeriods();

    void addPeriod(ForecastSlot forecast);

    int getForecastCount();

    String getCityId();

    void setCityId(String cityId);

    String getCityName();

    void setCityName(String cityName);

    String getRegion();

    String getSubtitle();

    float getLatitude();

    void setLatitude(float latitude);

    float getLongitude();

    void setLongitude(float longitude);

    void setHighTemp(float highTemp);

    void setLowTemp(float lowTemp);

    void setAltitude(double altitude);

    void setAccuracy(double accuracy);

    /**
     * Unlike the other setters, this one returns an int.
     */
    int setGmtLag(int gmtLag);

    String getSunrise();

    void setSunrise(String sunrise);

    String getSunset();

    void setSunset(String sunset);
}
