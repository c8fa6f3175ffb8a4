/*
 * Lets the user manage a list of cities for weather alerts: typing in the search field schedules a
 * debounced geocoding request whose results fill the autocomplete dropdown, and picking a
 * suggestion starts a reverse lookup by coordinates that, on success, appends a CityAlert to the
 * list. Additions and deletions made in the long-press action mode go through saveCityList, which
 * writes the list as JSON to shared preferences and posts it with the messaging token to a remote
 * endpoint. On creation the list is restored from the same preference key. selectedLocation
 * carries the picked suggestion from the click handler to the asynchronous lookup callback, so it
 * must be set before the request is sent.
 */
package com.apps.alerts;

import app.core.registry.ServiceLocator;
import app.weather.AppSettings;
import app.weather.CityAlert;
import app.weather.CityItem;
import app.weather.CityArrayAdapter;
import app.weather.WeatherPresenter;
import app.weather.detail.UrlImageGetter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.seltevex.MeteoMaroc;
import com.seltevex.meteotunisiearabic.R;

import citysearch.MapJsBridge;

import com.koushikdutta.async.future.FutureCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.koushikdutta.ion.Ion;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Also receives place results through onPlacesFound as a MapJsBridge.MapCallback.
 */
public class CityAlertsFragment extends Fragment implements MapJsBridge.MapCallback {
    private AutoCompleteTextView searchField;
    private ListView cityListView;
    private CityArrayAdapter searchAdapter;  //search adapter
    private CityAlertAdapter cityAdapter;  //list adapter
    ArrayAdapter suggestionAdapter;
    /**
     * Suggestion chosen in onSuggestionClicked. It is read later by addCityFromLookup when the
     * reverse lookup returns, and onPlacesFound puts it first in the list.
     */
    private CityItem selectedLocation;
    /**
     * Main-thread handler that debounces typing: messages with code 100 are rescheduled on every
     * text change and then handled by handleSearchMessage.
     */
    private Handler searchHandler;
    private ActionMode actionMode;
    /**
     * Backing list given to cityAdapter. Its size is checked against the city limit in
     * onSuggestionClicked, and the delete action removes positions from it.
     */
    private List<CityAlert> cityList;

    public CityAlertsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.weather_alerts_notifications_fragment_layout, container, false);

        // Initialize the ListView and set the adapter
        cityListView = rootView.findViewById(R.id.listView);
        // Modal multiple choice lets a long press start the contextual action mode handled by
        // CityMultiChoiceListener, where checked rows can be deleted.
        cityListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        cityListView.setMultiChoiceModeListener(new CityMultiChoiceListener());



        // Initialize the EditText
        searchField = rootView.findViewById(R.id.autoCompleteTextView);
        searchField.requestFocus();
        suggestionAdapter = new ArrayAdapter(MeteoMaroc.getAppContext(), android.R.layout.simple_dropdown_item_1line,new ArrayList());

        searchAdapter = new CityArrayAdapter(MeteoMaroc.getAppContext(), android.R.layout.simple_list_item_1);
        // Dropdown suggestions appear only once at least three characters have been typed.
        searchField.setThreshold(3);
        searchField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchField.setAdapter(searchAdapter);
        // Choosing a dropdown entry passes its position to onSuggestionClicked, which reads the
        // matching CityItem from searchAdapter.
        searchField.setOnItemClickListener((adapterView, view1, i, l) -> onSuggestionClicked(rootView,adapterView,view1,i,l));

        cityList = new ArrayList<>();
        cityAdapter = new CityAlertAdapter(MeteoMaroc.getAppContext(), cityList);
        cityListView.setAdapter(cityAdapter);
        // Restores the saved cities so the list survives restarts. An empty or absent preference
        // adds no rows.
        cityAdapter.addAll(loadCityListFromSharedPreferences());
        cityAdapter.notifyDataSetChanged();
        // The text watcher that posts to this handler is added in onViewCreated, which runs after
        // onCreateView returns, so searchHandler exists by the first keystroke.
        searchHandler = new Handler(Looper.getMainLooper(), //Handler for delayed search requests to the API
                msg -> handleSearchMessage(msg));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Debounce: dropping the pending message and posting a new one 300 ms out means a
                // search runs only after a 300 ms pause, so typing Tunis quickly sends one request
                // rather than five.
                searchHandler.removeMessages(100);
                searchHandler.sendEmptyMessageDelayed(100,300);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onPlacesFound(double latitude, double longitude, String[] value) {
        // Adapter changes are posted to the UI thread because they must run there, whatever thread
        // delivers this callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the list contents: the selected suggestion goes first if there is one,
                // followed by one CityItem per entry.
                ArrayList mcityList = new ArrayList();
                if(selectedLocation!=null){
                    mcityList.add(selectedLocation);
                }
                for (String s : value) {
                    CityItem city = new CityItem();
                    // Each entry must be name;lat;lon. For "Sfax; 34.74; 10.76" the trimmed fields
                    // give name Sfax, latitude 34.74 and longitude 10.76. Fewer than three fields,
                    // or a coordinate that is not a number, throws.
                    String[] fields = s.split(";");
                    city.setName(fields[0].trim());
                    city.setLatitude(Double.parseDouble(fields[1].trim()));
                    city.setLongitude(Double.parseDouble(fields[2].trim()));
                    mcityList.add(city);
                }

                cityAdapter.clear();
                cityAdapter.addAll(mcityList);
                cityAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows a styled dialog telling the user the city limit is reached. Only the close button is
     * active.
     */
    public void showMaxCitiesDialog() {
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        AppSettings appSettings = serviceLocator.get(WeatherPresenter.class.getName());

        Typeface headerTypeface = Typeface.createFromAsset(appSettings.getMainActivity().getAssets(), "Midan.ttf");
        Dialog dialog = new Dialog(requireActivity());
        dialog.setContentView(R.layout.custompopup);
        LinearLayout layout = dialog.findViewById(R.id.alertwindow);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // Radii are x,y pairs for the top-left, top-right, bottom-right and bottom-left corners,
        // so this panel has square top corners and bottom corners rounded by 8 pixels.
        shape.setCornerRadii(new float[]{0, 0, 0, 0, 8, 8, 8, 8});
        shape.setColor(appSettings.getPanelColor()); //window background color
        shape.setStroke(3, Color.WHITE); //window border
        layout.setBackground(shape);

        RelativeLayout alertwindowtitlelayout = dialog.findViewById(R.id.alerttitlelayout);
        alertwindowtitlelayout.setBackgroundColor(appSettings.getHighlightColor()); //Window header color

        final TextView txtclose = dialog.findViewById(R.id.txtclose);
        final TextView btnfollow = dialog.findViewById(R.id.btnfollow);
        GradientDrawable shape2 = new GradientDrawable();
        shape2.setShape(GradientDrawable.RECTANGLE);
        shape2.setCornerRadii(new float[]{8, 8, 8, 8, 8, 8, 8, 8});
        shape2.setColor(appSettings.getPanelColor());
        shape2.setStroke(3, Color.WHITE);

        btnfollow.setVisibility(View.GONE); // Hide the Follow button

        TextView alertwindowtext = dialog.findViewById(R.id.alertwindowtext);
        alertwindowtext.setTypeface(headerTypeface);

        TextView alertwindowtitle = dialog.findViewById(R.id.alertwindowtitle);
        alertwindowtitle.setTypeface(headerTypeface);
        // Title and body go through Html.fromHtml with UrlImageGetter so that image tags in the
        // string resources can load. The big and b tags enlarge and embolden the text.
        alertwindowtitle.setText(Html.fromHtml("<big><b> " + getString(R.string.weather_alerts_notification_titel) + "</b></big>", new UrlImageGetter(requireActivity(), alertwindowtitle), null));
        alertwindowtext.setText(Html.fromHtml("<big><big>" + getString(R.string.max_notifications_reached) + "</big></big>", new UrlImageGetter(requireActivity(), alertwindowtext), null));
        GradientDrawable shape3 = new GradientDrawable();
        shape3.setShape(GradientDrawable.RECTANGLE);
        shape3.setCornerRadii(new float[] { 8, 8, 8, 8, 8, 8, 8, 8 });
        shape3.setColor(appSettings.getHighlightColor());
        shape3.setStroke(3, Color.WHITE);

        txtclose.setBackground(shape3);
        txtclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A transparent window background lets the rounded panel show without the default dialog
        // frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
    /**
     * Runs on the main looper when a debounced message fires. Empty text sends nothing. Otherwise
     * the text is URL-encoded as UTF-8 before fetchGeocodingResults puts it into a query string;
     * for example, El Kef becomes El+Kef. Returning false lets the Handler's own handleMessage run
     * as well.
     */
    private boolean handleSearchMessage(Message msg) {
        if (msg.what == 100) {
            if(!TextUtils.isEmpty(searchField.getText())){
                try {
                    fetchGeocodingResults(URLEncoder.encode(searchField.getText().toString(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Gson target for the geocoding reply. results stays null when the JSON has no results field.
     */
    public static class SearchResponse {

        // JSON list of matching cities
        @SerializedName("results")
        private List<CityItem> results;


        public List<CityItem> getResults() {
            return results;
        }
    }

    /**
     * Callback for the geocoding request. A failed request or a missing body leaves the current
     * suggestions unchanged. Otherwise cities and names are filled in step, so each label sits at
     * the same index as its CityItem.
     */
    private void populateSuggestions(List cities, List names, Exception e, SearchResponse response) {
        if (e != null || response == null)
            return;
        cities.clear();
        if (response.getResults() != null) {
            for (CityItem result : response.getResults()) {
                cities.add(result);
                String s = result.getAlternateName();
                if (s == null)
                    s = result.getEnglishName();

                // The label is name - alternate, country. The English name is used when there is
                // no alternate, and the middle is empty when both are null: name Sousse, no
                // alternate, English name Sousse and country TN gives "Sousse - Sousse, TN".
                names.add(result.getName() + " - " + (s == null ? "" : s) + ", " + result.getCountry());
            }
            searchAdapter.setCities(names, cities);
            searchAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Expects name already URL-encoded. Each call builds fresh lists for its own callback to fill.
     */
    private void fetchGeocodingResults(String name) {

        PackageManager pm = MeteoMaroc.getAppContext().getPackageManager();
        String version = "";
        try {
            PackageInfo pinfo = pm.getPackageInfo(MeteoMaroc.getAppContext().getPackageName(), 0);
            // The app's version code is sent with the query. If the package lookup fails, the
            // parameter is sent empty.
            version = String.valueOf(pinfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url="http://geocoding.weatherservice.example/search?name="+name+"&cid=3&lang=ARABIC&app=TunisiaWeather&appv="+version;


        List names = new ArrayList();
        List cities = new ArrayList();

        Ion.with(MeteoMaroc.getAppContext()).load(url)
                .as(SearchResponse.class)
                .setCallback((e, response) -> populateSuggestions(cities, names, e, response));
    }
    /**
     * Callback for the reverse lookup by coordinates. A network error returns silently. A reply
     * that has an error field or lacks a name shows a toast and clears the search field, and no
     * city is added.
     */
    private void addCityFromLookup(AppSettings appSettings,View rootView,Exception e, JsonObject response) {
        if(e!=null)
            return;
        String name;
        if (response.get("error") == null && response.get("name") != null) {
            name = response.get("name").getAsString();
        }
        else
        {
            Toast.makeText(getActivity(), "Your city is not eligible yet", Toast.LENGTH_LONG).show();
            searchField.setText("");
            return;
        }
        // The stored name comes from the picked suggestion, while the English and display names
        // come from the lookup reply. name_ar and ccode are copied only when present.
        CityAlert city = new CityAlert();
        city.setName(selectedLocation.getName());
        if (response.get("name_ar") != null)
            city.setArabicName( response.get("name_ar").getAsString());
        if (selectedLocation.getArabicName() != null  && response.get("name_ar") != null )
            city.setArabicName(response.get("name_ar").getAsString());

        if ( response.get("ccode") != null)
            city.setCountryCode(response.get("ccode").getAsString());

        city.setEnglishName(name);
        city.setDisplayName(name);
        city.setLatitude(selectedLocation.getLatitude());
        city.setLongitude(selectedLocation.getLongitude());
        // The key joins the coordinates with a semicolon: latitude 36.8 and longitude 10.18 give
        // 36.8;10.18. saveCityList sends the distinct keys separately.
        city.setKey(selectedLocation.getLatitude() + ";" + selectedLocation.getLongitude());
        cityAdapter.add(city);
        cityAdapter.notifyDataSetChanged();
        // Persists and syncs right after adding, so the saved copy matches what the adapter shows.
        saveCityList(cityAdapter.getCities());
        searchField.setText("");

        // Hides the keyboard once the city has been added.
        InputMethodManager imm = (InputMethodManager) appSettings.getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

    }
    /**
     * Checks the limit before any network work. At or above appSettings.getMaxCities(), for
     * example 5 of 5, the keyboard is hidden, the text is cleared and the limit dialog is shown.
     */
    private void onSuggestionClicked(View rootView,AdapterView<?> parent, View view, int position, long id) {
        ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        AppSettings appSettings = serviceLocator.get(
                WeatherPresenter.class.getName());
        if(cityList.size() >= appSettings.getMaxCities()){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            searchField.setText("");
            showMaxCitiesDialog();
        }
        else{
            // Stored in the field because the lookup callback runs later and reads it from there.
            selectedLocation = searchAdapter.getCity(position);

            // Coordinates are converted with String.valueOf and passed through Uri.encode before
            // being placed in the query.
            String url = "http://locatorapi.weatherservice.example/search?lat=" + Uri.encode(String.valueOf(selectedLocation.getLatitude())) + "&lon=" + Uri.encode(String.valueOf(selectedLocation.getLongitude()));
            Ion.with(getActivity()).load(url).asJsonObject()
                    .setCallback((e, response) -> addCityFromLookup(appSettings,rootView,e, response));
        }

    }


    /**
     * Writes the list locally first, then posts it to the server. apply commits the preference in
     * the background without blocking. A failed post is only logged, and the local copy is kept.
     */
    private void saveCityList(List<CityAlert> cityList) {
        String jsonString = new Gson().toJson(cityList);
        SharedPreferences.Editor editor = MeteoMaroc.getAppContext()
                .getSharedPreferences("notificationprefs", Context.MODE_PRIVATE)
                .edit();
        editor.putString("cityList", jsonString);
        editor.apply();

        // Send the city list to the server
        JsonArray jsArray = new JsonArray();
        Set<String> cityKeys = new HashSet<String>();
        JsonArray cityKeysArray = new JsonArray();
        // Each city becomes a JSON object with name, dname, lat and lon.
        for (CityAlert city : cityList) {
            JsonObject jsCity = new JsonObject();
            jsCity.addProperty("name",city.getName());
            jsCity.addProperty("dname",city.getDisplayName());
            jsCity.addProperty("lat",city.getLatitude());
            jsCity.addProperty("lat",city.getLatitude());
            jsCity.addProperty("lon",city.getLongitude());
            String key = city.getKey();
            // Set.add returns false for a key already seen, so each distinct key appears once in
            // cityKeysArray while every city still goes into jsArray.
            if(cityKeys.add(key))
                cityKeysArray.add(key);
            jsArray.add(jsCity);
        }
        SharedPreferences pref = MeteoMaroc.getAppContext().getSharedPreferences("generalprefs", Context.MODE_PRIVATE);
        // Messaging token stored under generalprefs. An empty string is sent when none has been
        // saved.
        String token =pref.getString("fcm_token", "");

        String uid = "";
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        if (mAuth != null)
            uid = mAuth.getUid();
        // Body parameters are the user id, the token, the city objects as a JSON array string, the
        // distinct keys under countries, and an app tag.
        Ion.with(MeteoMaroc.getAppContext())
                .load("POST", "https://ifr.weatherservice.example/notifycities.php")
                .setBodyParameter("uid", uid)
                .setBodyParameter("fcmtoken", token)
                .setBodyParameter("cities", jsArray.toString())
                .setBodyParameter("countries", cityKeysArray.toString())
                .setBodyParameter("app", "TunisiaWeather")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject response) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * An empty or missing preference gives an empty list. Gson fills an array, which is wrapped in
     * a new ArrayList because Arrays.asList alone is fixed-size and would reject later add or
     * remove calls.
     */
    private List<CityAlert> loadCityListFromSharedPreferences() {
        List<CityAlert> cityList = new ArrayList<>();
        String jsonString = MeteoMaroc.getAppContext()
                .getSharedPreferences("notificationprefs", Context.MODE_PRIVATE)
                .getString("cityList", "");
        if (!jsonString.isEmpty()) {
            CityAlert[] savedCities = new Gson().fromJson(jsonString, CityAlert[].class);
            cityList = new ArrayList<>(Arrays.asList(savedCities));
        }
        return cityList;
    }

    /**
     * Contextual action mode for the list's long-press selection. Its delete item removes the
     * checked rows, then saves and syncs the list.
     */
    private class CityMultiChoiceListener implements AbsListView.MultiChoiceModeListener {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.action_delete) {
                SparseBooleanArray checkedItems = cityListView.getCheckedItemPositions();
                // Walks from the highest position down. With rows 1 and 3 checked, removing 3
                // first leaves row 1 in place, whereas removing 1 first would shift the old row 3
                // to 2. SparseBooleanArray keeps its keys ascending, so a descending index gives
                // descending positions.
                for (int i = checkedItems.size() - 1; i >= 0; i--) {
                    // An entry can remain with the value false after its row is unchecked, so only
                    // true values are removed.
                    if (checkedItems.valueAt(i)) {
                        int position = checkedItems.keyAt(i);
                        // Remove the item from your data set
                        cityList.remove(position);
                    }
                }
                cityAdapter.notifyDataSetChanged();
                saveCityList(cityList);
                // Finish the action mode
                mode.finish();
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            // Clearing the choices when the mode ends keeps old checks from carrying over into the
            // next selection.
            cityListView.clearChoices();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // Update the action mode title to show the number of selected items
            int checkedCount = cityListView.getCheckedItemCount();
            // The title shows the checked count through the selected_cab format string.
            mode.setTitle(getString(R.string.selected_cab, checkedCount));
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate the contextual action mode menu
            MenuInflater inflater = requireActivity().getMenuInflater();
            inflater.inflate(R.menu.contextual_action_mode_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework that the menu was not changed.
            return false;
        }
    }
}
