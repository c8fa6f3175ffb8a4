/*
 * Shows an interactive map page in a WebView and a rectangle ad under it, both set up from the
 * AppSettings object that ServiceLocator holds under the WeatherPresenter class name. onCreateView
 * registers the WebView with the main activity, adds a script bridge, and limits geolocation to
 * the map page's origin. It then POSTs the parameters built by AppSettings to the URL in remote
 * config, or shows an error paragraph when offline. On Android M and later it asks for fine
 * location, and once that is granted onRequestPermissionsResult triggers geolocation in the page
 * script. onDestroy clears the WebView registration.
 */
package app.map;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import app.core.registry.ServiceLocator;
import app.resources.LocationInterface;
import app.weather.AdConfig;
import app.weather.AppSettings;
import app.weather.WeatherPresenter;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.meteotunisiearabic.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapFragment extends Fragment {
    View rootView;
    WebView mapWebView ;

    private AdView adView;
    /**
     * Request code for requestLocationPermission; onRequestPermissionsResult matches on it to pick
     * out the response.
     */
    private final int locationRequestCode = 124;
    /**
     * Returns true when the permission is already granted. Otherwise it adds the permission to
     * neededPermissions and returns whether the system advises showing a rationale.
     */
    private boolean collectMissingPermission(List<String> neededPermissions, String needed) {
        if (((AppSettings) ServiceLocator.instance.getService(WeatherPresenter.class.getName())).getMainActivity()
                .checkSelfPermission(needed) != PackageManager.PERMISSION_GRANTED) {
            neededPermissions.add(needed);
            return shouldShowRequestPermissionRationale(needed);
        }
        return true;
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private void requestLocationPermission() {
        List<String> neededPermissions = new ArrayList<>();
        List<String> neededAccess = new ArrayList<>();
        // The label is added only when the permission is missing and no rationale is advised, so
        // it is the only case that shows the toast before the request.
        if (!collectMissingPermission(neededPermissions, Manifest.permission.ACCESS_FINE_LOCATION))
            neededAccess.add("Show Location");

        // When the permission is already granted nothing is requested.
        if (neededPermissions.size() > 0) {
            if (neededAccess.size() > 0) {
                // Joins the labels with ", ". The single label gives "App need access to Show
                // Location".
                String message = "App need access to " + neededAccess.get(0);
                for (int i = 1; i < neededAccess.size(); i++) {
                    message += ", " + neededAccess.get(i);
                }
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                requestPermissions(neededPermissions.toArray(new String[neededPermissions.size()]),
                        locationRequestCode);
            } else {
                // Request permission
                requestPermissions(neededPermissions.toArray(new String[neededPermissions.size()]),
                        locationRequestCode);
            }
        }
    }
    /**
     * Compares scheme and host without regard to case, and the port exactly. Either argument being
     * null gives false. Uri.getPort returns -1 when no port is written, so an origin without a
     * port does not match a URL that spells out the default port.
     */
    private static boolean isSameOrigin(String origin, String url) {
        if (origin == null || url == null) {
            return false;
        }
        Uri a = Uri.parse(origin);
        Uri b = Uri.parse(url);
        return a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
                && a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
                && a.getPort() == b.getPort();
    }

    /**
     * Looks up the connectivity service through the main activity. It returns false when there is
     * no service, no active network, or the network is not connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                ((AppSettings) ServiceLocator.instance.getService(WeatherPresenter.class.getName())).getMainActivity()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == cm)
        {
            return false;
        }
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.interactivemap, container, false);
        // Remote debugging of the page contents is on only in debuggable builds.
        WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        mapWebView = (WebView) rootView.findViewById(R.id.mapWebview);
        ServiceLocator servicelocator = ServiceLocator.instance;
        AppSettings mycontroller=(AppSettings) servicelocator.getService(WeatherPresenter.class.getName());
        // Lets the main activity reach this WebView; onDestroy sets the reference back to null.
        mycontroller.getMainActivity().setSecondWebView(mapWebView);

        // Page script can call LocationInterface through the global name JSAppInter.
        mapWebView.addJavascriptInterface(new LocationInterface(mycontroller.getMainActivity()), "JSAppInter");
        mapWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // permit only the origin of the map page
                String mapUrl = FirebaseRemoteConfig.getInstance().getString("wrurl");
                // Grants geolocation only when the requesting origin matches the URL stored under
                // the remote config key wrurl. The false third argument means the choice is not
                // kept, so each later request asks again.
                callback.invoke(origin, isSameOrigin(origin, mapUrl), false);
            }
        });

            mapWebView.setWebViewClient(new WebViewClient() {
            @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {

                    boolean networkAvailable = isNetworkAvailable();
                    super.onReceivedHttpError(view, request, errorResponse);

                }
                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    // Returning false leaves the default handling, which ends the app process.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        return false;
                    }

                    super.onRenderProcessGone(view, detail);

                    // The renderer crashed or the system killed it: drop this WebView
                    if (view != null) {

                        ((ViewGroup) view.getParent()).removeView(view);
                        view.destroy();
                    }
                    // Returning true marks the renderer loss as handled, so the process keeps
                    // running after the WebView is detached and destroyed.
                    return true;
                }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On any load error the page is replaced with a centered paragraph holding
                // map_error_string.
                mapWebView.loadData("<p style='text-align:center'> " + getString(R.string.map_error_string) + "</p>", "text/html", "UTF-8");
            }
        });

        // Script must run for the JSAppInter bridge and the geolocate.trigger() calls.
        mapWebView.getSettings().setJavaScriptEnabled(true);
        mapWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

        FirebaseAuth tmpFirebaseAuth = FirebaseAuth.getInstance();
        if (tmpFirebaseAuth != null) {
            // The anonymous sign-in runs asynchronously, and the map request below does not wait
            // for it.
            tmpFirebaseAuth.signInAnonymously();
        }

        FirebaseAuth.getInstance().getCurrentUser();
        StringBuilder sbURL = new StringBuilder();
        Map<String, List<String>> params =  mycontroller.buildRequestParams();

        // Builds a form body of key=value pairs joined by "&", repeating the key once per value.
        // For example {a:[1,2], b:[3]} gives "a=1&a=2&b=3", in the map's iteration order. Values
        // are appended as they are.
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            String key = entry.getKey();
            List<String> values = entry.getValue();
            for (String value : values) {
                if (sbURL.length() > 0) {
                    sbURL.append("&");
                }
                sbURL.append(key).append("=").append(value);
            }
        }
        // A fixed ctltlg pair is always appended. With an empty params map the body starts with
        // "&ctltlg=".
        String postData = sbURL.toString()+"&ctltlg="+"36.79;10.16" ;
        if (isNetworkAvailable()) {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

            // postUrl sends postData as the request body to the remote-config URL.
            mapWebView.postUrl(remoteConfig.getString("wrurl"), postData.getBytes());
        }
        else {
            // Offline, the same error paragraph as onReceivedError is shown and nothing is posted.
            mapWebView.loadData("<p style='text-align:center'> " + getString(R.string.map_error_string) + "</p>", "text/html", "UTF-8");
        }
        // Runtime permissions exist only from M, which requestLocationPermission also requires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestLocationPermission();
        }
        // The ad view is built on the application context, not the hosting activity.
        Context context = MeteoMaroc.getAppContext();
        adView  = new com.google.android.gms.ads.AdView(context);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        AdConfig adconfig = mycontroller.getAdConfig();
        // Falls back to the ad unit string resource when there is no config or its unit id is null
        // or empty.
        if (adconfig == null || adconfig.getAdUnitId() == null || "".equals(adconfig.getAdUnitId())) {
            adView.setAdUnitId(this.getString(R.string.ad_article_top_rectangle_bloc_id_admob));
        } else {
            adView.setAdUnitId(adconfig.getAdUnitId());
        }
        RelativeLayout adBannerLayout = (RelativeLayout) rootView.findViewById(R.id.adviewLayout);
        adBannerLayout.addView(adView);
        // An ad is requested only when isNightMode() returns true. Otherwise the view stays hidden
        // and nothing loads.
        if (!mycontroller.isNightMode())
        {
            adView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = mycontroller.buildAdRequest();
            adView.loadAd(adRequest);
        }
        return rootView;
    }
    @Override
    public void onDestroy(){

        ServiceLocator servicelocator = ServiceLocator.instance;
        AppSettings mycontroller=(AppSettings) servicelocator.getService(WeatherPresenter.class.getName());
        MainActivity mainActivity =mycontroller.getMainActivity();
        // The null check lets destruction finish even when AppSettings no longer has a main
        // activity.
        if(mainActivity != null) mainActivity.setSecondWebView(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case locationRequestCode:
                // Fine location is preset to GRANTED, and each reported result overwrites it. An
                // empty permissions array therefore leaves it granted and still fires the trigger.
                Map<String, Integer> permissionResult = new HashMap<String, Integer>();
                permissionResult.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++) {
                    permissionResult.put(permissions[i], grantResults[i]);
                }
                if (permissionResult.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Runs geolocate.trigger() in the map page; the call is issued twice.
                    mapWebView.loadUrl("javascript:geolocate.trigger()");
                    mapWebView.loadUrl("javascript:geolocate.trigger()");
                }
                break;
            default:
                // Responses for other request codes go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
