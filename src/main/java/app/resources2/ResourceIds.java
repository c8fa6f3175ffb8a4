/*
 * Exposes the rectangle ad unit string resource id as a constant.
 */
package app.resources2;

import com.seltevex.meteotunisiearabic.R;

public final class ResourceIds {

    public static final int resId;

    static {
        resId = R.string.ad_article_top_rectangle_bloc_id_admob;
    }

}
