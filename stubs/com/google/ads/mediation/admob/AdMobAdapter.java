// Stand-in for Google Mobile Ads' AdMobAdapter (com.google.android.gms:play-services-ads): the key
// of the AdMob network extras ("npa" for non-personalized ads).
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public final class AdMobAdapter implements MediationExtrasReceiver {
}
