/*
 * Re-exports two generated view id values as public static constants.
 */
package resids;

import com.seltevex.meteotunisiearabic.R;

public final class ResourceIds {

    public static final int idFirst = R.id.idFirst;
    public static final int idSecond  = R.id.idSecond;
}
