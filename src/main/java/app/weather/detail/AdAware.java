package app.weather.detail;

/** An adapter that mixes ads into the rows of another adapter. */
public interface AdAware {

    /** Number of rows of the adapter the ads are mixed into. */
    int getDelegateCount();
}
