package app.weather;

/**
 * One forecast slot (a period of a day, or an hour of the hourly list) with the values the server
 * sends for it (com.apps.managers.Cd).
 */
public class ForecastSlot {
    /**
     * May be null. isSnowy treats null as CLEAR.
     */
    private WeatherCondition condition;
    private DayPeriod period;
    private String day;
    private int hour;
    private int temperature;
    private int humidity;
    private int uvIndex;
    private int windSpeed;
    /**
     * Starts as NORTH, so getWindAngle gives 0 until a direction is set.
     */
    private WindDirection windDirection = WindDirection.NORTH;
    /** Probability of precipitation in percent (server "p"). */
    private int pop;
    /** Precipitation amount (server "qpf"). */
    private float precipitation;
    /**
     * Stored as text, just as it is given.
     */
    private String visibility;
    private boolean windAlert;
    private boolean rainAlert;
    private boolean thunderAlert;
    private float waveHeight;
    private int waterTemp;

    public WeatherCondition getCondition() {
        return condition;
    }

    public void setCondition(WeatherCondition condition) {
        this.condition = condition;
    }

    public DayPeriod getPeriod() {
        return period;
    }

    public void setDayPeriod(DayPeriod period) {
        this.period = period;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemp(int temperature) {
        this.temperature = temperature;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public int getUvIndex() {
        return uvIndex;
    }

    public void setUvIndex(int uvIndex) {
        this.uvIndex = uvIndex;
    }

    public int getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(int windSpeed) {
        this.windSpeed = windSpeed;
    }

    public WindDirection getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(WindDirection windDirection) {
        this.windDirection = windDirection;
    }

    /** The direction the wind blows from, in degrees clockwise from north (sector middle; VARIABLE is 0). */
    public int getWindAngle() {
        // This relies on the first eight WindDirection constants running clockwise from NORTH in
        // 45° steps; for example, SOUTH_WEST is ordinal 5, giving 225. Null and VARIABLE give 0,
        // the same angle as NORTH.
        return windDirection == null || windDirection == WindDirection.VARIABLE ? 0 : windDirection.ordinal() * 45;
    }

    public int getPop() {
        return pop;
    }

    /** Sets the server's "p" value, the probability of precipitation. */
    public void setPop(int pop) {
        this.pop = pop;
    }

    public float getPrecipitation() {
        return precipitation;
    }

    public void setPrecipitation(float precipitation) {
        this.precipitation = precipitation;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public boolean isWindAlert() {
        return windAlert;
    }

    public void setWindAlert(boolean windAlert) {
        this.windAlert = windAlert;
    }

    /**
     * Reads the flag set by setRainAlert.
     */
    public boolean isFlood() {
        return rainAlert;
    }

    public void setRainAlert(boolean rainAlert) {
        this.rainAlert = rainAlert;
    }

    /**
     * Reads the flag set by setThunderAlert.
     */
    public boolean isThunderstorm() {
        return thunderAlert;
    }

    public void setThunderAlert(boolean thunderAlert) {
        this.thunderAlert = thunderAlert;
    }

    public boolean isSnowy() {
        // A null condition counts as CLEAR, so the switch never sees null and the answer is false.
        switch (condition == null ? WeatherCondition.CLEAR : condition) {
            // SLEET and Flurries count as snow here too. A new snow constant in WeatherCondition
            // must also be added to this list.
            case SNOW: case SNOW_QUESTION: case CHANCE_OF_SNOW: case SNOW_SHOWERS: case SNOW_SHOWERS_QUESTION:
            case SNOW_MIXED: case Flurries: case SLEET:
                return true;
            default:
                return false;
        }
    }

    public float getWaveHeight() {
        return waveHeight;
    }

    public void setWaveHeight(float waveHeight) {
        this.waveHeight = waveHeight;
    }

    public int getWaterTemp() {
        return waterTemp;
    }

    public void setWaterTemp(int waterTemp) {
        this.waterTemp = waterTemp;
    }
}
