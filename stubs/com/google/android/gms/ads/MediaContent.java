// Stand-in for Google Mobile Ads' MediaContent (com.google.android.gms:play-services-ads), with the
// members the native-ad media view (nativead.MediaView) reads: which kind of content it is and the delegate
// that takes the view over.
package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.zzbfl;

public interface MediaContent {
    zzbfl getContentDelegate();

    boolean isPrimaryContent();

    boolean isSecondaryContent();
}
