package app.weather.detail;

/** How an article is shown: played as a video, opened as a web page, or read with its images. */
public enum ArticleType {
    /**
     * Reordering these constants changes their ordinal() values and the order of values().
     */
    VIDEO, HTML, IMAGE
}
