package app.weather.detail;

/** Category of an article or alert. */
public enum AlertType {
    ALERT, DISASTER, NEWS, FORECAST
}
