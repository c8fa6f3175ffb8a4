/*
 * Lets the user choose a city either from typed suggestions or from places reported by a map page
 * shown in a WebView. Typing is debounced through searchHandler into requestSuggestions, whose
 * results fill suggestAdapter for the AutoCompleteTextView; picking one pans the map through its
 * updateMapWithLocation script and keeps the pick in selectedCity. The map page is loaded by a
 * POST built from AppSettings request parameters, Firebase Remote Config values and the saved
 * city, and reports places back through MapJsBridge to onPlacesFound, which fills resultList with
 * selectedCity first. Tapping a result stores its coordinates and name in AppSettings and default
 * SharedPreferences and shows the main fragment.
 */
package citysearch;

import app.core.registry.ServiceLocator;
import app.weather.AppSettings;
import app.weather.CityArrayAdapter;
import app.weather.CityItem;
import app.weather.WeatherPresenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.seltevex.MeteoMaroc;
import com.seltevex.meteotunisiearabic.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.koushikdutta.ion.Ion;

public class WebSearchFragment extends androidx.fragment.app.Fragment implements MapJsBridge.MapCallback {
    ArrayAdapter suggestionAdapter;
    private AutoCompleteTextView searchInput;
    private WebView mapView;
    private CityArrayAdapter suggestAdapter;
    private ListView resultList;
    private ArrayAdapter<CityItem> resultAdapter;
    private List<CityItem> resultCities;
    /**
     * The last suggestion picked; onPlacesFound puts it at the top of the results.
     */
    private CityItem selectedCity;
    private android.os.Handler searchHandler;

    private void requestSuggestions(String query) {
        String url = "http://geocoding.weather-service.example/search?name="+query;
        // New lists for each request, handed to onSuggestionsLoaded, so each reply fills its own
        // lists.
        List<String> names = new ArrayList<>();
        List<CityItem> items = new ArrayList<>();
        Ion
                .with(MeteoMaroc.getAppContext()).load(url)
                .as(SearchResponse.class).setCallback(
                (ex, res) -> onSuggestionsLoaded(items, names, ex, res)
        );
    }

    private void onSuggestionsLoaded(List<CityItem> items, List<String> names, Exception ex, SearchResponse res) {
        if (ex == null && res != null) {
            items.clear();
            if (res.getResults() != null) {
                for (CityItem item : res.getResults()) {
                    items.add(item);
                    // Label format is "name - region, country" with a blank region when it is
                    // null, the same as in CityListFragment.
                    names.add(item.getName() + " - " + (item.getRegion() != null ? item.getRegion() : "") + ", " + item.getCountry());
                }
                // Names and items go in together so a dropdown position maps back to its CityItem
                // in onSuggestionPicked.
                suggestAdapter.setCities(names, items);
                suggestAdapter.notifyDataSetChanged();
            }
        }
    }

    private void onSuggestionPicked(View rootView, AdapterView<?> parent, View view, int itemPosition, long itemId) {
        selectedCity = suggestAdapter.getCity(itemPosition);
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        // Longitude comes first: latitude 36.79 and longitude 10.16 give
        // "javascript:updateMapWithLocation(10.16, 36.79)".
        String jsScript = "updateMapWithLocation(" +
                selectedCity.getLongitude() +
                ", " +
                selectedCity.getLatitude() + ")";
        String jsCommand = "javascript:" + jsScript;
        mapView.loadUrl(jsCommand);
        // Clearing the field fires the text watcher, but empty text sends no request.
        searchInput.setText("");
    }


    private static final int SEARCH_MESSAGE = 100;
    private static final int DELAY_INTERVAL = 300;

    private boolean handleSearchMessage(Message msg) {
        if (msg.what == SEARCH_MESSAGE) {
            // Any non-empty text searches, though the dropdown itself only opens from three
            // characters because of setThreshold(3).
            if (!TextUtils.isEmpty(searchInput.getText())) {
                try {
                    String query = java.net.URLEncoder.encode(searchInput.getText().toString(), "UTF-8");
                    requestSuggestions(query);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        }
        return false;
    }


    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_city_webview, container, false);
        resultList = (ListView) rootView.findViewById(R.id.listView);
        mapView = (WebView) rootView.findViewById(R.id.webView);
        searchInput = (AutoCompleteTextView) rootView.findViewById(R.id.autoCompleteTextView);
        searchInput.requestFocus();
        suggestionAdapter = new ArrayAdapter<String>(MeteoMaroc.getAppContext(),
                android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
        suggestAdapter = new CityArrayAdapter(MeteoMaroc.getAppContext(), android.R.layout.simple_list_item_1);
        searchInput.setThreshold(3);
        searchInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchInput.setAdapter(suggestAdapter);
        // rootView is captured so the keyboard can be hidden using its window token.
        searchInput.setOnItemClickListener((av, v, pos, id) -> onSuggestionPicked(rootView, av, v, pos, id));
        resultCities = new ArrayList<>();
        // The ArrayAdapter is backed by resultCities and shows each CityItem through its toString.
        resultAdapter = new ArrayAdapter<>(MeteoMaroc.getAppContext(),
                R.layout.list_item_layout, resultCities);
        resultList.setAdapter(resultAdapter);
        ServiceLocator locator = ServiceLocator.INSTANCE;
        AppSettings appSettings = (AppSettings) locator.getService(WeatherPresenter.class.getName());
        // Set item click listener for ListView
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Get the selected city item from the adapter
                CityItem selectedCity = resultAdapter.getItem(position);
                // Same "latitude;longitude" form that onCreateView parses back from
                // TunisiaCityIdString.
                String cityIdString = selectedCity.getLatitude() +
                        ";" + selectedCity.getLongitude();
                appSettings.setCityId(cityIdString);
                appSettings.setDisplayedCityName(selectedCity.getName());


                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.getAppContext());
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("tunisiadisplayedfavoriscity", selectedCity.getName());
                editor.putString("TunisiaCityIdString", cityIdString);
                editor.putString("tunisiacountrycode", selectedCity.getCountryCode());;
                editor.putString("tunisiaregioncode",selectedCity.getRegion());
                // commit stores synchronously before the main fragment is shown.
                editor.commit();

                appSettings.getMainActivity().showMainFragment();

            }
        });
        mapView.getSettings().setJavaScriptEnabled(true);
        // The bridge gets this fragment as its MapCallback; page script reaches it under the name
        // Android.
        mapView.addJavascriptInterface(new MapJsBridge(this), "Android");
        // A plain WebViewClient keeps page navigation inside this WebView instead of handing it to
        // a browser.
        mapView.setWebViewClient(new WebViewClient());

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.getAppContext());
        String cityIdString = sharedPrefs.getString("TunisiaCityIdString","36.79;10.16"); // Tunis as the default city
        // A stored value without a ";" also falls back to the default, so split has the separator
        // it expects.
        if(cityIdString == null || !cityIdString.contains(";")){
            cityIdString = "36.79;10.16";
        }
        String[] coords = cityIdString.split(";");
        StringBuilder searchStringBuilder = new StringBuilder();
        Map<String,List<String>> searchParams = appSettings.buildRequestParams();
        // Each key is repeated once per value and pairs are joined by "&": {"a": ["1","2"], "b":
        // ["3"]} gives "a=1&a=2&b=3", in the map's iteration order; values are appended as they
        // are.
        for(Map.Entry<String,List<String>> entry: searchParams.entrySet()) {
            String key = entry.getKey();
            List<String> valueList = entry.getValue();

            for(String value: valueList) {
                if (searchStringBuilder.length() > 0) {
                    searchStringBuilder.append("&");
                }
                searchStringBuilder.append(key);
                searchStringBuilder.append("=");
                searchStringBuilder.append(value);
            }
        }
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        String mtk = config.getString("mtk");
        String searchMapUrl = config.getString("searchmapurl");
        // Coordinates pass through parseDouble, so " 36.79" becomes 36.79, and a non-numeric part
        // throws NumberFormatException.
        String urlParams = searchStringBuilder.toString() + "&mtk=" +mtk +
                "&cityname="+sharedPrefs.getString("tunisiadisplayedfavoriscity","none") +
                "&lat="+Double.parseDouble(coords[0].trim()) +
                "&lon="+Double.parseDouble(coords[1].trim());
        // postUrl sends urlParams as the body of a POST to the map URL taken from Remote Config.
        mapView.postUrl(searchMapUrl,urlParams.getBytes());

        searchHandler = new android.os.Handler(Looper.getMainLooper(), msg -> handleSearchMessage(msg));

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Attached here, after onCreateView has created searchHandler, because onTextChanged posts
        // to it.
        searchInput.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Debounce: search only after typing pauses
                searchHandler.removeMessages(SEARCH_MESSAGE);
                // Each change replaces the pending message, so only a 300 ms pause in typing
                // reaches handleSearchMessage.
                searchHandler.sendEmptyMessageDelayed(SEARCH_MESSAGE, DELAY_INTERVAL);
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(android.text.Editable cs) {
            }
        });
    }

    @Override
    public void onPlacesFound(double latitude, double longitude, String[] result) {
        // JavaScript bridge calls arrive off the main thread, so the adapter is changed on the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List<CityItem> items = new ArrayList<>();
                if (selectedCity != null) {
                    items.add(selectedCity);
                }
                for (String item : result) {
                    CityItem city = new CityItem();
                    // Each entry is "name;latitude;longitude" with optional spaces: "Sousse;
                    // 35.82; 10.64" gives name Sousse, latitude 35.82 and longitude 10.64; an
                    // entry with fewer than three parts throws.
                    String[] values = item.split(";");
                    city.setName(values[0].trim());
                    city.setLatitude(Double.parseDouble(values[1].trim()));
                    city.setLongitude(Double.parseDouble(values[2].trim()));
                    items.add(city);
                }
                // The list is replaced, not appended to.
                resultAdapter.clear();
                resultAdapter.addAll(items);
                resultAdapter.notifyDataSetChanged();
            }
        });
    }

    public class SearchResponse {
        /**
         * Gson fills results from the JSON array "results"; both search fragments in this package
         * parse their replies with this class.
         */
        @com.google.gson.annotations.SerializedName("results")
        private List<CityItem> results;

        public List<CityItem> getResults() {
            return results;
        }
    }
}
