// Stand-in for the Google Mobile Ads internal type (com.google.android.gms:play-services-ads) of the
// unused second parameter of the native-ad options' constructor (NativeAdOptions).
package com.google.android.gms.ads.nativead;

final class g_2 {
}
