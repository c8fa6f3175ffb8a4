package app.resources;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import app.collect.ListUtil;
import app.core.registry.ServiceLocator;
import app.weather.AppSettings;
import app.weather.WeatherPresenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.material.navigation.NavigationView;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.meteotunisiearabic.R;

import java.util.List;
import java.util.Locale;

/**
 * Fragment showing the subscription details and the subscription button
 *
 */
public class BillingFragment extends Fragment {
    View rootView;
    private BillingClient billingClient;
    WebView webView;
    TextView buyButton;
    List<ProductDetails> products;
    /**
     * Receives the purchases that result from launchBillingFlow. The list can be null, and then
     * nothing is handled.
     */
    private PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            if(list != null) {
                for (Purchase p : list) {
                    handlePurchase(p);
                }
            }
        }
    };
    /**
     * Handles purchases from the purchase flow and from onResume. Only state 1 (PURCHASED) is
     * acted on, so pending purchases are ignored. An already acknowledged purchase only refreshes
     * the stored token.
     */
    void handlePurchase(Purchase purchases) {
        if (purchases.getPurchaseState() == 1) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.getAppContext());
            SharedPreferences.Editor editor = prefs.edit();
            // onCreateView reads this token to load the details page. It falls back to "none" when
            // no token was ever stored.
            editor.putString("prctoken", purchases.getPurchaseToken());
            // commit writes synchronously, so the token is stored before the consume request is
            // sent.
            editor.commit();
            if(!purchases.isAcknowledged()) {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchases.getPurchaseToken())
                                .build();

                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                        // 0 is the billing OK response code. On any other code, settings and views
                        // stay as they were.
                        if(billingResult.getResponseCode() == 0) {
                            final ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
                            final AppSettings controller = (AppSettings)serviceLocator. get(WeatherPresenter.class.getName());;
                            // Unlocks the subscriber state. onCreateView reads isNearbyEnabled to
                            // choose the manage button, and MapFragment loads its ad only while
                            // isNightMode is true.
                            controller.setNearbyEnabled(true);
                            controller.setNightMode(false);
                            controller.setSwipeEnabled(false);
                            controller.setShowAds(false);
                            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.getAppContext());

                            // Views may only be touched on the UI thread, so all view changes
                            // below are posted to the main activity.
                            controller.getMainActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Reloads the details page with the token of the purchase just
                                    // consumed.
                                    webView.loadUrl("http://www.weather-api.example/api/subscriptiondetails.php?app=TunisiaWeather&lang="+ Locale.getDefault().getLanguage() + "&subsc=" + purchases.getPurchaseToken());

                                    buyButton.setText(getString(R.string.manage_subscription_title));
                                    buyButton.setOnClickListener( new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "https://play.google.com/store/account/subscriptions" ) );
                                                startActivity( browse );
                                                return;
                                            } catch ( Exception e ) {
                                                return;
                                            }
                                        }
                                    });
                                    // Header 0 may be absent, and the text view is looked up
                                    // separately, so each step is null-checked.
                                    View navHeader = ((NavigationView) controller.getMainActivity().findViewById(R.id.nav_view)).getHeaderView(0);
                                    if(navHeader !=null) {
                                        ((LinearLayout) navHeader.findViewById(R.id.appheadermain)).setBackgroundColor(getResources().getColor(R.color.colorPrimaryGold));
                                        TextView txt = (TextView) navHeader.findViewById(R.id.granted_gold_access);
                                        if (txt != null) {
                                            txt.setText(getResources().getText(R.string.subscribed_title));
                                        }
                                    }
                                    Drawable mDrawable = null;
                                    // The themed getDrawable overload exists only from API 21.
                                    // Older systems use the single-argument form.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        mDrawable = getResources().getDrawable(R.color.colorPrimaryGold, controller.getMainActivity().getTheme());
                                    }else{
                                        mDrawable = getResources().getDrawable(R.color.colorPrimaryGold);
                                    }

                                    controller.getMainActivity().getSupportActionBar().setBackgroundDrawable(mDrawable);

                                }
                            });

                        }
                    }
                };
                billingClient.consumeAsync(consumeParams, listener);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        rootView = inflater.inflate(R.layout.billing, container, false);
        final AppSettings controller = (AppSettings)serviceLocator. get(WeatherPresenter.class.getName());;
        webView =(WebView)rootView.findViewById(R.id.billing_webview);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.getAppContext());
        // The token is the one saved by handlePurchase, or "none" before any purchase.
        webView.loadUrl("http://www.weather-api.example/api/subscriptiondetails.php?app=TunisiaWeather&lang="+ Locale.getDefault().getLanguage() + "&subsc=" + sharedPreferences.getString("prctoken", "none"));

        buyButton = (TextView) rootView.findViewById(R.id.buybutton);

        // A subscriber gets a button that opens the Play subscriptions page. If no app can handle
        // the intent, startActivity throws and the tap is ignored.
        if ( controller.isNearbyEnabled()) {
            buyButton.setText(getString(R.string.manage_subscription_title));
            buyButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( "https://play.google.com/store/account/subscriptions" ) );
                        startActivity( browse );
                        return;
                    } catch ( Exception e ) {
                        return;
                    }
                }
            });
        } else {
            buyButton.setVisibility( View.VISIBLE );
            buyButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // products stays null until the product query returns, so taps before then do
                    // nothing. The flow always uses the first product and its first offer.
                    if (products != null && products.size()>0) {
                        MainActivity activity = controller.getMainActivity();
                        List<BillingFlowParams.ProductDetailsParams> subParams =
                                null;
                        subParams = ListUtil.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(products.get(0)).setOfferToken(products.get(0).getSubscriptionOfferDetails().get(0).getOfferToken()).build());
                        BillingFlowParams params =
                                BillingFlowParams.newBuilder().setProductDetailsParamsList(subParams).build();
                        billingClient.launchBillingFlow(activity, params);
                    }

                }
            });
        }


        // The click listeners above read billingClient only when tapped, so building it afterwards
        // is enough. onResume runs after onCreateView, so it is never null there.
        billingClient = BillingClient.newBuilder(MeteoMaroc.getAppContext())
                .setListener(purchaseListener)
                .enablePendingPurchases()
                .build();

        BillingClientStateListener listener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult p1) {
                // Products are queried only when setup reports OK. Otherwise products stays null
                // and the buy button does nothing.
                if (p1.getResponseCode() == 0) {
                    QueryProductDetailsParams productsDetails = QueryProductDetailsParams.newBuilder()
                            .setProductList(
                                    ListUtil.of(
                                            QueryProductDetailsParams.Product.newBuilder().setProductId("yearly_subscription").setProductType("subs").build()))
                            .build();

                    ProductDetailsResponseListener productDetailsListener = new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                            if (list != null) {
                                // A null list keeps any earlier products.
                                products = list;
                            }

                        }
                    };
                    billingClient.queryProductDetailsAsync(productsDetails, productDetailsListener);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        };
        billingClient.startConnection(listener);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Re-queries owned subscriptions each time the fragment resumes. Purchases completed while it
     * was paused are handled the same way as new ones.
     */
    @Override
    public void onResume() {
        super.onResume();
        PurchasesResponseListener purchasesListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult p1, List<Purchase> p2) {
                if (p2 != null) {
                    for (Purchase p : p2) {
                        handlePurchase(p);
                    }
                }
            }
        };

        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), purchasesListener);
    }
}
