package app.weather;

/** Wind speed display unit (pref "wind"). */
public enum SpeedUnit {
    KMPH, MPH
}
