// Stand-in for Google Mobile Ads' MediaAspectRatio (com.google.android.gms:play-services-ads); the
// native-ad options (nativead.NativeAdOptions) only hold and hand back a value of this type.
package com.google.android.gms.ads;

public final class MediaAspectRatio {
}
