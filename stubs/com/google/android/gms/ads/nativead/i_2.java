// Stand-in for the Google Mobile Ads internal holder (com.google.android.gms:play-services-ads) through
// which the native-ad media view (MediaView) hands its image scale type on, once the holder is attached.
package com.google.android.gms.ads.nativead;

import android.widget.ImageView;

final class i_2 {
    final Receiver a;

    i_2(Receiver receiver) {
        this.a = receiver;
    }

    interface Receiver {
        void c(ImageView.ScaleType scaleType);
    }
}
