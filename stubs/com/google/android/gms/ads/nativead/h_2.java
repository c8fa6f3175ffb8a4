// Stand-in for the Google Mobile Ads internal holder (com.google.android.gms:play-services-ads) through
// which the native-ad media view (MediaView) hands its media content on, once the holder is attached.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.MediaContent;

final class h_2 {
    final Receiver a;

    h_2(Receiver receiver) {
        this.a = receiver;
    }

    interface Receiver {
        void b(MediaContent content);
    }
}
