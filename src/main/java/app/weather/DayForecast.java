package app.weather;

import java.util.Vector;

/**
 * Forecast data for a specific day, containing period-specific forecasts
 * as well as sunrise/sunset times.
 */
public class DayForecast {
    private ForecastSlot morning;
    private ForecastSlot noon;
    private ForecastSlot evening;
    private ForecastSlot night;
    private String sunset;
    private String sunrise;
    private Vector<Object> alerts;
    private Vector<Object> warnings;

    /**
     * Creates a new DayForecast with two empty vectors.
     */
    public DayForecast() {
        this.alerts = new Vector<Object>();
        this.warnings = new Vector<Object>();
    }

    /**
     * Gets the forecast for a specific day period.
     *
     * @param period the day period (MORNING, NOON, EVENING, NIGHT)
     * @return the Forecast for that period, or NOON as fallback
     */
    public ForecastSlot getPeriod(final DayPeriod period) {
        switch (period) {
            case MORNING:
                return this.morning;
            case NOON:
                return this.noon;
            case EVENING:
                return this.evening;
            case NIGHT:
                return this.night;
            default:
                return this.noon;
        }
    }

    /**
     * Sets the forecast for a specific day period.
     *
     * @param period   the day period (MORNING, NOON, EVENING, NIGHT)
     * @param forecast the forecast to set
     */
    public void setPeriod(final DayPeriod period, final ForecastSlot forecast) {
        switch (period) {
            case MORNING:
                this.morning = forecast;
                break;
            case NOON:
                this.noon = forecast;
                break;
            case EVENING:
                this.evening = forecast;
                break;
            case NIGHT:
                this.night = forecast;
                break;
        }
    }

    /**
     * Gets the sunrise time for this day.
     *
     * @return the sunrise time string
     */
    public String getSunrise() {
        return this.sunrise;
    }

    /**
     * Gets the sunset time for this day.
     *
     * @return the sunset time string
     */
    public String getSunset() {
        return this.sunset;
    }

    /**
     * Sets the sunrise time for this day.
     *
     * @param sunrise the sunrise time string
     */
    public void setSunrise(final String sunrise) {
        this.sunrise = sunrise;
    }

    /**
     * Sets the sunset time for this day.
     *
     * @param sunset the sunset time string
     */
    public void setSunset(final String sunset) {
        this.sunset = sunset;
    }
}
