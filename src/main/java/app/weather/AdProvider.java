package app.weather;

/** Ad network asked for by a screen (AppSettings.getAdType). */
public enum AdProvider {
    ADMOB, FACEBOOK
}
