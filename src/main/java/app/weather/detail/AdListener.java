package app.weather.detail;

/** Callbacks of the ad loader. */
public interface AdListener {

    interface Listener {

        /** An ad has arrived; the rows showing ads are drawn again. */
        void refresh();
    }
}
