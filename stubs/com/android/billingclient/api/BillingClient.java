// Stand-in for Google Play Billing's BillingClient (com.android.billingclient:billing): there is no Play
// Store here. The client connects at once and answers unpaid: no purchases, no products to buy, and a
// purchase flow cannot start (BILLING_UNAVAILABLE). Only a test's own call to setPurchasesForTest makes
// purchases exist (kept in the application's preferences). Answers arrive on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final String PREFS = "com.android.billingclient.stub";
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context) {
        this.context = context;
    }

    /** For tests only: the purchases the store reports from now on to this application (none unless a test sets some). */
    public static void setPurchasesForTest(Context context, List<Purchase> purchases) {
        JSONArray array = new JSONArray();
        for (Purchase purchase : purchases) array.put(purchase.getOriginalJson());
        context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("purchases", array.toString()).commit();
    }

    private List<Purchase> purchases() {
        List<Purchase> purchases = new ArrayList<>();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            JSONArray array = new JSONArray(prefs.getString("purchases", "[]"));
            for (int i = 0; i < array.length(); i++) purchases.add(new Purchase(array.getString(i), ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return purchases;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(OK));
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> purchases = purchases();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(OK), purchases);
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(new BillingResult(OK), new ArrayList<ProductDetails>());
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return new BillingResult(BILLING_UNAVAILABLE);
    }

    /**
     * In this stub the purchase stays stored after consuming, so later queries still report it. In
     * Play Billing a consumed purchase is no longer owned.
     */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        int code = ITEM_NOT_OWNED;
        for (Purchase purchase : purchases()) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) code = OK;
        }
        final BillingResult result = new BillingResult(code);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /**
         * In this stub the listener is kept but never called. Play Billing calls it with the
         * result of each purchase flow.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context);
        }
    }
}
