package app.weather.detail;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/** Loads the ad views of a list and tells the listener when one has arrived. */
public class AdLoader {

    private final Context context;
    private final List<AdView> ads = new ArrayList<AdView>();
    private AdListener.Listener listener;

    public AdLoader(Context context) {
        this.context = context;
    }

    public void setListener(AdListener.Listener listener) {
        this.listener = listener;
    }

    /** The ad view made for the given ad index, or null when that one is not made yet. */
    public Object getAd(int index) {
        return index >= 0 && index < ads.size() ? ads.get(index) : null;
    }

    public void attachAdView(AdView adView) {
        // The ad index is the order in which views were attached, counted from 0.
        ads.add(adView);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                // The listener is read when the ad arrives, so it may be set after attaching.
                // While it is null, arrivals are dropped.
                if (listener != null) {
                    listener.refresh();
                }
            }
        });
    }

    public void loadAd(AdView adView) {
        // Each call sends a new request. Attach the view first so that onAdLoaded reaches the
        // listener.
        adView.loadAd(new AdRequest.Builder().build());
    }
}
