package app.weather;

/**
 * Sky/precipitation condition of one forecast slot, as WeatherText.parseCondition reads it from the
 * server code. The mixed-case constants keep the spelling the callers use.
 */
public enum WeatherCondition {
    CLEAR, MOSTLY_SUNNY, PARTLY_CLOUDY, QUITE_CLOUDY, MOSTLY_CLOUDY, CLOUDY, HIGH_CLOUDS, HAZY, MIST, FOG,
    DUST_LOW, DUST_LOW_QUESTION, DUST_HIGH, DUST_HIGH_QUESTION,
    CHANCE_OF_RAIN, CHANCE_OF_RAIN_QUESTION, SOME_RAIN, SOME_RAIN_QUESTION, FEW_SHOWERS, RAIN, HEAVY_RAIN,
    HEAVY_RAIN_STORM, THUNDERSTORM, chancetstorms, chancetstorms_question, chancetstormswithout,
    /**
     * Every snow-type constant is listed in ForecastSlot.isSnowy, so add any new one there as
     * well.
     */
    SLEET, Flurries, SNOW, SNOW_QUESTION, CHANCE_OF_SNOW, SNOW_SHOWERS, SNOW_SHOWERS_QUESTION, SNOW_MIXED
}
