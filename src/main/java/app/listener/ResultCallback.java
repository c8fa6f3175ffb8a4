package app.listener;

import androidx.annotation.RecentlyNonNull;

/**
 * An interface encapsulating a result callback.
 */
public interface ResultCallback {

    /**
     * Called with a result.
     *
     * @param result the result
     */
    void onResult(@RecentlyNonNull Result result);
}
