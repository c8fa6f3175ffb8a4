package app.res;

import com.seltevex.meteotunisiearabic.R;

/**
 * Holds a resource id referenced by the app.
 */
public final class ResourceIds {
  /**
   * Holds the id of the ad_mainpage_bloc_id_admob string resource, not its text.
   */
  public static final int resourceId = R.string.ad_mainpage_bloc_id_admob;
}
