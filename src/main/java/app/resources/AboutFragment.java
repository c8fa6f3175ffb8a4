package app.resources;

import app.core.registry.ServiceLocator;
import app.weather.AppSettings;
import app.weather.WeatherPresenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.seltevex.meteotunisiearabic.R;

import java.util.List;
import java.util.Map;

/**
 * Fragment object for "about" activity
 *
 */
public class AboutFragment extends Fragment {
    View root;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        root = inflater.inflate(R.layout.aboutlayout, container, false);
        // Access to services shall be done through the Service Locator
        AppSettings controller = serviceLocator. get(WeatherPresenter.class.getName());
        // Builds a form body of key=value pairs joined by "&". A key with several values repeats,
        // so {a:[1,2], b:[3]} gives "a=1&a=2&b=3", in the map's iteration order.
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
        final String postdata = str.toString();

        WebView myWebView = root.findViewById(R.id.webview);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        String dpurl = mAppRemoteConfig.getString("dpurl");
        // The target URL comes from the remote config key "dpurl", and the body is encoded with
        // the platform default charset.
        myWebView.postUrl(dpurl, postdata.getBytes());
        return root;
    }

}
