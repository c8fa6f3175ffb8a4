/*
 * Exposes two app-id string resource ids as constants, set once in a static initializer.
 */
package app.ids;

import com.seltevex.meteotunisiearabic.R;

public final class StringIds {
    public static final int facebookAppId;

    public static final int admobAppId;

    static {
        facebookAppId = R.string.facebook_app_id;
        admobAppId = R.string.admob_app_id;
    }
}
