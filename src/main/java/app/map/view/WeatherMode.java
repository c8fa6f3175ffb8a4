package app.map.view;

/** What the map shows for each city (AppSettings.getIndicator). */
public enum WeatherMode {
    WEATHER_CONDITION, WIND, POP, HUMIDITY, UV, TIDE, EPHEMERIS
}
