package app.listener;

import androidx.annotation.NonNull;
import com.google.android.gms.common.api.Result;

/**
 * An interface encapsulating a result callback.
 */
public interface ResultCallback {

    /**
     * Called with a result.
     *
     * @param result the result
     */
    void onResult(@NonNull Result result);
}
