/*
 * Holds the content frame's view id in a static constant that is set once, when the class loads.
 */
package app.ads;

import com.seltevex.meteotunisiearabic.R;

public final class ResourceIds {
    public static final int contentLayoutId;

    static {
        contentLayoutId = R.id.content_frame;
    }
}
