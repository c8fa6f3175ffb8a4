package citysearch;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;

/**
 * The object the city search map page calls as "Android": the page reports the places found around
 * a point as a JSON array of "name;lat;lon" texts.
 */
public class MapJsBridge {

    /** Receives the places the map page found. */
    public interface MapCallback {
        void onPlacesFound(double latitude, double longitude, String[] result);
    }

    private final MapCallback callback;

    public MapJsBridge(MapCallback callback) {
        this.callback = callback;
    }

    /**
     * This runs on a WebView background thread, so the callback runs there too, not on the main
     * thread.
     */
    @JavascriptInterface
    public void onPlacesFound(double latitude, double longitude, String places) {
        // Gson gives null for empty or "null" input, so callbacks always receive an array,
        // possibly empty.
        String[] result = new Gson().fromJson(places, String[].class);
        callback.onPlacesFound(latitude, longitude, result != null ? result : new String[0]);
    }
}
