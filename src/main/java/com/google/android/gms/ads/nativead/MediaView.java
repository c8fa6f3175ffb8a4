/*
 * Keeps a native ad's media content and image scale type, and forwards each to a binder object
 * whenever one is attached, in either order. Each setter records a flag and pushes the value to
 * the binder if one is present. Attaching a binder later replays the stored value if its flag is
 * set. setMediaContent then offers this view to the content's delegate as primary or secondary
 * content. If the delegate declines it or the remote call fails, the child views are removed.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.os.RemoteException;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.internal.ads.zzbfl;
import com.google.android.gms.internal.ads.zzbzr;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {
    private ImageView.ScaleType c;
    /**
     * Set once setMediaContent has run, even with null, so a binder attached later still receives
     * that value.
     */
    private boolean b;
    private i_2 j;
    private boolean h;
    private h_2 i;
    private MediaContent a;

    public MediaView(Context context) {
        super(context);
    }

    protected final synchronized void a(h_2 mediaBinder) {
        this.i = mediaBinder;
        if (this.b) {
            MediaContent mediaContent = this.a;
            mediaBinder.a.b(mediaContent);
        }
    }

    protected final synchronized void b(i_2 scaleBinder) {
        this.j = scaleBinder;
        if (this.h) {
            ImageView.ScaleType imageScaleType = this.c;
            scaleBinder.a.c(imageScaleType);
        }
    }

    public MediaContent getMediaContent() {
        return a;
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        h = true;
        c = scaleType;
        i_2 scaleBinder = j;
        if (scaleBinder != null) {
            scaleBinder.a.c(scaleType);
        }
    }

    public void setMediaContent(MediaContent mediaContent) {
        b = true;
        this.a = mediaContent;
        h_2 mediaBinder = this.i;
        if (mediaBinder != null) {
            mediaBinder.a.b(mediaContent);
        }
        // Null content stops here, after the binder has been told.
        if (mediaContent == null) return;
        try {
            if (false) throw new RemoteException();
            zzbfl delegate = mediaContent.getContentDelegate();
            if (delegate != null) {
                boolean handled = false;
                if (mediaContent.isPrimaryContent()) {
                    handled = delegate.zzs(com.google.android.gms.dynamic.ObjectWrapper.wrap(this));
                } else if (mediaContent.isSecondaryContent()) {
                    handled = delegate.zzr(com.google.android.gms.dynamic.ObjectWrapper.wrap(this));
                }
                // The delegate declined the view, so any existing children are cleared.
                if (handled) return;
                removeAllViews();
                return;
            }
            return;
        } catch (RemoteException e) {
            // A failing remote call also clears the children and logs the error.
            removeAllViews();
            zzbzr.zzh("", e);
            return;
        }
    }
}
