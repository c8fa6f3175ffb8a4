// Stand-in for Google Mobile Ads' MediationExtrasReceiver (com.google.android.gms:play-services-ads):
// the adapters that network extras of an AdRequest are given to.
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}
