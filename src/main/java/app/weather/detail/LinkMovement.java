package app.weather.detail;

import android.app.Activity;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/** Movement method of the article texts: links in the HTML text open when tapped. */
public final class LinkMovement {

    private LinkMovement() {
    }

    public static MovementMethod create(Activity activity) {
        // The activity is not read; every caller gets the one shared LinkMovementMethod instance.
        return LinkMovementMethod.getInstance();
    }
}
