// Stand-in for Google Mobile Ads' internal media-content delegate zzbfl (com.google.android.gms:play-services-ads):
// asked by the native-ad media view (nativead.MediaView) to take over the view as primary or secondary content.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface zzbfl {
    boolean zzs(IObjectWrapper view) throws RemoteException;

    boolean zzr(IObjectWrapper view) throws RemoteException;
}
