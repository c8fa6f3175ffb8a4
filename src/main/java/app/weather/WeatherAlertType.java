package app.weather;

/**
 * Kind of a weather alert sent by push message; picks the alert's icon (MyFcmListenerService).
 */
public enum WeatherAlertType {
    WIND,
    STORMS,
    RAIN,
    HEAT,
    COLD,
    SNOW
}
