package app.weather;

/** Moon phase shown on the ephemeris view. */
public enum MoonPhase {
    FIRST_QUARTER
}
