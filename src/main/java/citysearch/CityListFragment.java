/*
 * Lets the user search cities by name and pick one as the displayed city. Text typed into
 * citynameedittext is debounced through a main-looper Handler and sent once it has at least two
 * characters, while the search button sends any non-empty text at once; both paths URL-encode it
 * before searchCities. searchCities fills the cities field and the adapter's labels from the JSON
 * reply. A tap on a row reads the city back from the adapter, stores its coordinates and name in
 * AppSettings and default SharedPreferences, then leaves by going back or by showing the main
 * fragment.
 */
package citysearch;

import app.core.registry.ServiceLocator;
import app.weather.AppSettings;
import app.weather.CityArrayAdapter;
import app.weather.CityDataListener;
import app.weather.CityItem;
import app.weather.WeatherPresenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.seltevex.MeteoMaroc;
import com.seltevex.UpdateWidgetActivity;
import com.seltevex.meteotunisiearabic.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

public class CityListFragment  extends Fragment implements CityDataListener,
        AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, android.text.TextWatcher {
    View rootView;
    CityArrayAdapter cityAdapter;
    ListView listView;
    /**
     * Result cities in the same order as the labels handed to cityAdapter, replaced on each
     * successful search.
     */
    List<CityItem> cities;
    private AppSettings cityStore;
    private Handler handler;

    private static final int SEARCH_MESSAGE = 100;
    private static final int DELAY_INTERVAL = 300;

    private void searchCities(String searchName) {
        String url = "http://geocoding.weather-service.example/search?name="+searchName+"&app=TunisiaWeather&lang=ARABIC&counntry=Tunisia";
        // A fresh label list for each call, captured by the callback, so labels from an earlier
        // reply never mix with this one.
        List<String> convertedCities = new ArrayList<String>();
        Builders.Any.B builder =
                Ion
                        .with(MeteoMaroc.getAppContext()).load(url);
            builder.as(WebSearchFragment.SearchResponse.class).setCallback(
                    (ex, result) -> {
                        // On an error or a missing reply nothing changes; otherwise the old cities
                        // are cleared before the new ones go in.
                        if (ex == null && result != null) {
                            cities.clear();
                            if (result.getResults() != null) {
                                for (CityItem city : result.getResults()) {
                                    cities.add(city);
                                    // The label joins name, region and country: Sfax with a null
                                    // region and country Tunisia gives "Sfax - , Tunisia".
                                    convertedCities.add(city.getName()
                                            +" - "+(city.getRegion()!=null?city.getRegion():"")
                                            +", "+city.getCountry());
                                }
                                // Labels and cities are passed together so a row position maps
                                // back to the matching CityItem in onItemClick.
                                cityAdapter.setCities(convertedCities,cities);
                                cityAdapter.notifyDataSetChanged();
                            }


                        }
                    }
            );
    }

    private boolean handleSearchMessage(EditText input, Message msg) {
        if (msg.what == SEARCH_MESSAGE) {
            // Only texts of two or more characters search here: "s" is skipped, while "sf" is
            // encoded and sent.
            if (!TextUtils.isEmpty(input.getText())) {
                if (input.getText().toString().length() > 1) {
                    try {
                        String query = java.net.URLEncoder.encode(
                                input.getText().toString(), "UTF-8");
                        searchCities(query);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Returning false lets the Handler go on to its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }


    /**
     * The search text travels in the fragment arguments under "search", which onCreateView reads
     * back.
     */
    public static CityListFragment newInstance(String search) {
        Bundle args = new Bundle();
        args.putString("search",search);
        CityListFragment fragment = new CityListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Debounce: search only after typing pauses
        handler.removeMessages(SEARCH_MESSAGE);
        // Each change removes the pending message and posts a new one, so keys typed 100 ms apart
        // send a single search, 300 ms after the last key.
        handler.sendEmptyMessageDelayed(SEARCH_MESSAGE, DELAY_INTERVAL);
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int start, int count, int after)
    { }

    @Override
    public void afterTextChanged(Editable cs) { }

    private class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ImageView button = (ImageView) rootView.findViewById(R.id.searchbutton);
            EditText input = (EditText) rootView.findViewById(R.id.citynameedittext);
            // Unlike the debounced path, a single character is enough here; the keyboard is hidden
            // even when nothing was searched.
            if (!TextUtils.isEmpty(input.getText())) {
                    try {
                        String query = java.net.URLEncoder.encode(input.getText().toString(), "UTF-8");
                        searchCities(query);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

            }
            InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.selectcitylayout, container, false);
        ServiceLocator locator = ServiceLocator.INSTANCE;
        // AppSettings is registered in the ServiceLocator under the WeatherPresenter class name;
        // the listener added here is removed in onDestroyView.
        cityStore = (AppSettings) locator.getService(WeatherPresenter.class.getName());
        cityStore.addListener(this);
        EditText input = ((EditText) rootView.findViewById(R.id.citynameedittext));
        // The handler must exist before any text change, since onTextChanged posts to it and
        // setText below fires that callback.
        handler = new Handler(Looper.getMainLooper(), msg -> handleSearchMessage(input, msg));

        input.addTextChangedListener(this);

        ImageView button = ((ImageView) rootView.findViewById(R.id.searchbutton));
        button.setOnClickListener(new SearchClickListener());

        listView = (ListView) rootView.findViewById(R.id.mylist2);
        listView.setOnItemSelectedListener(this);
        listView.setOnItemClickListener(this);
        cities = new ArrayList<>();
        cityAdapter = new CityArrayAdapter(rootView.getContext(),android.R.layout.simple_list_item_1);
        listView.setAdapter(cityAdapter);

        if(getArguments()!=null) {
            String search = getArguments().getString("search");
            if(search!=null && !search.isEmpty()) {
                // setText also fires onTextChanged, which queues a debounced search on top of the
                // direct one below.
                input.setText(search);
                try {
                    searchCities(java.net.URLEncoder.encode(search, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Runs whenever arguments exist, even with no search text; the click handler searches
            // only if the field is non-empty and then hides the keyboard.
            button.callOnClick();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        cityStore.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (cityStore != null) {
            CityItem city = cityAdapter.getCity(position);
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.getAppContext());
            // The city id is "latitude;longitude": 36.79 and 10.16 give "36.79;10.16", the form
            // WebSearchFragment parses from TunisiaCityIdString.
            String cityIdString = city.getLatitude()+
                    ";"+city.getLongitude();
            cityStore.setCityId(cityIdString);
            cityStore.setDisplayedCityName(city.getName());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("tunisiadisplayedfavoriscity", city.getName());
            editor.putString("TunisiaCityIdString", cityIdString);
            editor.putString("tunisiacountrycode",city.getCountryCode());
            editor.putString("tunisiaregioncode",city.getRegion());
            // commit writes synchronously, so the values are stored before the screen changes
            // below.
            editor.commit();
            // Inside UpdateWidgetActivity the pick just returns to the previous screen; the main
            // fragment is shown only otherwise.
            if (getActivity() != null && getActivity() instanceof UpdateWidgetActivity) {
                getActivity().onBackPressed();
                return;
            }
            if (cityStore.getMainActivity() != null) {
                InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (rootView != null) {
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                }
                cityStore.getMainActivity().showMainFragment();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onDataChanged() {

    }
}
