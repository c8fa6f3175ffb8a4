package app.resources;

import com.google.android.gms.ads.AdRequest;
import app.core.registry.ServiceLocator;
import app.weather.AdConfig;
import app.weather.AppSettings;
import app.weather.WeatherPresenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.meteotunisiearabic.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment object for weather map
 *
 */
public class MapFragment extends Fragment {
    WebView mapWebView;
    View rootView;
    private AdView adView;
    /**
     * Must match the case in onRequestPermissionsResult, or the result falls through to the
     * superclass.
     */
    private final int permissionRequestCode = 124;

    /**
     * Same rule as LocationInterface: false only when the permission is missing and no rationale
     * is to be shown. The permission check uses the controller's main activity.
     */
    private boolean addMissingPermission(List<String> requiredPermissions, String permissionName) {
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        AppSettings controller = serviceLocator.get(WeatherPresenter.class.getName());
        Context context = controller.getMainActivity();
        if (context.checkSelfPermission(permissionName) != PackageManager.PERMISSION_GRANTED) {
            requiredPermissions.add(permissionName);
            if (!shouldShowRequestPermissionRationale(permissionName)) {
                return false;
            }
        }
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestLocationPermission() {
        List<String> permissionDescList = new ArrayList<>();
        List<String> permReqs = new ArrayList<>();
        final ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        AppSettings settings = serviceLocator.get(WeatherPresenter.class.getName());;


        if (! addMissingPermission(permReqs, Manifest.permission.ACCESS_FINE_LOCATION)) {
            String permDesc  = "Show Location";
            permissionDescList.add(permDesc);
        }

        if (permReqs.size()>0) {
            if (permissionDescList.size()>0) {
                String permissionAlertMessage = "App need access to " + permissionDescList.get(0);
                for (int i = 1; i < permissionDescList.size(); i++) {
                    permissionAlertMessage += ", " + permissionDescList.get(i);
                }
                // The toast appears only when the system shows no rationale of its own.
                Toast.makeText(getContext(), permissionAlertMessage, Toast.LENGTH_LONG).show();
                // The fragment's requestPermissions delivers the result to this fragment's
                // onRequestPermissionsResult.
                requestPermissions(permReqs.toArray(new String[permReqs.size()]), permissionRequestCode);

            } else {
                requestPermissions(permReqs.toArray(new String[permReqs.size()]), permissionRequestCode);
            }
        }

    }

    /**
     * Returns false when there is no connectivity service or no connected active network.
     */
    public boolean isNetworkAvailable() {
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        AppSettings settings = serviceLocator.get(WeatherPresenter.class.getName());
        MainActivity mainActivity = settings.getMainActivity();
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } else {
            return false;
        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        rootView = inflater.inflate(R.layout.interactivemap, container, false);
        // Remote debugging of web contents is on only in debuggable builds.
        WebView.setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        mapWebView  = rootView.findViewById(R.id.mapWebview);
        final AppSettings controller = serviceLocator.get(WeatherPresenter.class.getName());;
        // The activity keeps this WebView until onDestroy clears it.
        controller.getMainActivity().setFirstWebView(mapWebView);
        // Page scripts reach LocationInterface under the name "JSAppInter".
        mapWebView.addJavascriptInterface(new LocationInterface(controller.getMainActivity()), "JSAppInter");
        mapWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants geolocation to every origin. Because retain is false, the grant is not
                // remembered across prompts.
                callback.invoke(origin, true, false);
            }
        });
        mapWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                isNetworkAvailable();
                super.onReceivedHttpError(view, request, errorResponse);
            }
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Returning true tells the system the crash was handled, so the app process is not
                // killed. The crashed view is detached and destroyed and must not be used again.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false;

                super.onRenderProcessGone(view, detail);

                if (view != null) {
                    ((ViewGroup)view.getParent()).removeView(view);
                    view.destroy();
                }

                return true;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On newer systems only main-frame load failures reach this overload. It replaces
                // the page with the error text.
                String summary = "<p style='text-align:center'> " + getString(R.string.map_error_string) + "</p>";
                mapWebView.loadData(summary, "text/html", "UTF-8");
            }
        });
        mapWebView.getSettings().setJavaScriptEnabled(true);
        mapWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

        StringBuilder str = new StringBuilder();
        for (Map.Entry<String,List<String>> param : controller.buildRequestParams().entrySet()) {
            String key  = param.getKey();
            for (String val : param.getValue()) {
                if (str.length() > 0) {
                    str.append("&");
                }
                str.append(key).append("=").append(val);
            }
        }
        FirebaseRemoteConfig mAppRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Fixed parameters follow the request parameters. If those are empty, the body starts with
        // "&mtk=".
        final String postdata = str.toString() + "&mtk=" + mAppRemoteConfig.getString("mtk") + "&geolct=on&ctltlg=36.79;10.16";
        // When offline, the error text is shown and nothing is posted.
        if (isNetworkAvailable()) {
            mapWebView.postUrl(mAppRemoteConfig.getString("wmurl"), postdata.getBytes());
        } else {
            String summary = "<p style='text-align:center'> " + getString(R.string.map_error_string) + "</p>";
            mapWebView.loadData(summary, "text/html", "UTF-8");
        }
        // Runtime location permission exists only from Android M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestLocationPermission();
        }
        adView = new AdView(MeteoMaroc.getAppContext());
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        AdConfig adConfig = controller.getAdConfig();
        // A missing or empty configured unit id falls back to the string resource.
        if (adConfig != null && adConfig.getAdUnitId() != null && !"".equals(adConfig.getAdUnitId())) {
            adView.setAdUnitId( adConfig.getAdUnitId());
        } else {
            adView.setAdUnitId( getString(R.string.ad_article_top_rectangle_bloc_id_admob) );
        }
        final RelativeLayout adviewLayout = rootView.findViewById(R.id.adviewLayout);
        adviewLayout.addView(adView);
        // The ad is loaded only while isNightMode is true, and BillingFragment sets it to false
        // after a purchase. Otherwise the ad view is hidden.
        if (!controller.isNightMode()) {
            adView.setVisibility(View.GONE);
        } else {
            AdRequest adAdRequest = controller.buildAdRequest();
            adView.loadAd(adAdRequest);
        }
        return rootView;
    }
    /**
     * Clears the activity's reference so it does not keep this fragment's WebView.
     */
    @Override
    public void onDestroy() {
        final ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        AppSettings controller = serviceLocator. get(WeatherPresenter.class.getName());
        MainActivity mainActivity = controller.getMainActivity();
        if(mainActivity != null) {
            mainActivity.setFirstWebView(null);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case permissionRequestCode://location permission request
            Map<String, Integer> perms = new HashMap<>();
            // Initial
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
            for (int i = 0; i < permissions.length; i++)
                perms.put(permissions[i], grantResults[i]);
            if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                mapWebView.loadUrl("javascript:geolocate.trigger()");


                mapWebView.loadUrl("javascript:geolocate.trigger()");
            }
            break;
    default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
}
