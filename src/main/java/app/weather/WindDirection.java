package app.weather;

/** Compass sector of the wind (WeatherText.windDirectionFromDegrees). */
public enum WindDirection {
    /**
     * The first eight constants must keep this clockwise order, 45° apart, because
     * ForecastSlot.getWindAngle uses ordinal * 45.
     */
    NORTH, NORTH_EAST, EAST, SOUTH_EAST, SOUTH, SOUTH_WEST, WEST, NORTH_WEST, VARIABLE
}
