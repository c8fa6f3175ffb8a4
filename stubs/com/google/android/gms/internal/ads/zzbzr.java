// Stand-in for Google Mobile Ads' internal logger zzbzr (com.google.android.gms:play-services-ads).
package com.google.android.gms.internal.ads;

import android.util.Log;

public final class zzbzr {

    private zzbzr() {
    }

    public static void zzh(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
