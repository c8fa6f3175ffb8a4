package app.weather;

/** Temperature display unit (pref "temperature"). */
public enum TemperatureUnit {
    C, F
}
