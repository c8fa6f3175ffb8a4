package app.weather.detail;

/** The screen an article is attached to. */
public interface ArticleListener {

    /** Called when a request for the article starts, so the screen shows its progress indicator. */
    void onRequestStarted();
}
