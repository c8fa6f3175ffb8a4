// Stand-in for the Google consent library's ConsentForm (com.google.android.ads.consent:consent-library):
// the form loads at once; shown, it opens and closes again without a choice, leaving the status as it was.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
    private final Context context;
    private final ConsentFormListener listener;
    private boolean showing;

    private ConsentForm(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onConsentFormLoaded();
            }
        });
    }

    /**
     * Opens and closes at once, reporting the stored status; the library shows a dialog and waits
     * for the user's choice.
     */
    public void show() {
        showing = true;
        if (listener != null) listener.onConsentFormOpened();
        showing = false;
        if (listener != null) {
            listener.onConsentFormClosed(ConsentInformation.getInstance(context).getConsentStatus(), false);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyPolicyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
