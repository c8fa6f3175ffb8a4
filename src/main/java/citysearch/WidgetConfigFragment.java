/*
 * Lets the user pick a city for a home screen widget from a grouped list. loadCities downloads the
 * whole grouped city list, keeps only children whose title contains the typed text, stores the
 * result in groups and calls onDataChanged, which swaps in a new CityGroupAdapter and shows the
 * search button again over the progress bar. A child tap writes the widget as Gson JSON into
 * default SharedPreferences, either as a new numbered entry or over the stored one when isEditing,
 * and then finishes the host activity. onCreateView clicks the search button once, so the list
 * first loads with empty text and shows every city.
 */
package citysearch;

import app.core.registry.ServiceLocator;
import app.weather.AppSettings;
import app.weather.CityDataListener;
import app.weather.CityGroup;
import app.weather.CityGroupData;
import app.weather.CityGroupItem;
import app.weather.CityListResponse;
import app.weather.WeatherPresenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.apps.mainpage.WidgetTile;
import com.seltevex.meteotunisiearabic.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import com.koushikdutta.ion.Ion;

public class WidgetConfigFragment  extends Fragment implements CityDataListener,
        AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener {
    View rootView;
    ExpandableListView expandableList;
    private AppSettings cityStore;

    ArrayList<CityGroup> groups;
    /**
     * Rebuilt on each load; the typed text is never sent, because filtering happens locally.
     */
    String requestUrl = "";
    private WidgetTile widgetSettings;
    /**
     * True when a stored widget is being changed; decides which branch onChildClick takes.
     */
    boolean isEditing;
    public WidgetConfigFragment(WidgetTile widget, boolean editingActivity) {
        widgetSettings = widget;
        this.isEditing = editingActivity;
    }
    @Override
    public void onDataChanged() {
        // Runs after each load and may also be called by cityStore, with which this fragment
        // registers; an absent or empty groups list leaves the view as it is.
        if (groups != null && groups.size() > 0) {
           if(rootView!=null) {
               ((ImageView) rootView.findViewById(R.id.searchbutton)).setVisibility(View.VISIBLE);
               (rootView.findViewById(R.id.search_progressbar)).setVisibility(View.INVISIBLE);
            }
            // A new adapter each time, since CityGroupAdapter reads the list it was built with.
            CityGroupAdapter adapter = new CityGroupAdapter(rootView.getContext(), groups);
            if(expandableList!=null) {
                expandableList.setAdapter(adapter);
            }
        }
    }

    public void loadCities(String searchName) {
        try {
            // Only the device language goes into the query; an exception while building leaves the
            // previous requestUrl.
            requestUrl = WeatherPresenter.mapsUrl + "?lang=AR&phonelang=" +
                    Locale.getDefault().getLanguage() + "&encrypt=no";
        } catch(Exception ex) {

        }

        Ion
                .with(this.getContext()).load(requestUrl)
                .as(new com.google.gson.reflect.TypeToken<CityListResponse>(){})
                .setCallback(new com.koushikdutta.async.future.FutureCallback<CityListResponse>() {
                    @Override
                    public void onCompleted(Exception ex, CityListResponse result) {
                        // On failure it returns early, leaving groups, the progress bar and the
                        // list unchanged.
                        if (ex != null) {
                            return;
                        }
                        // A new list replaces groups, so taps after this load index into it.
                        groups = new ArrayList<CityGroup>();
                        for(CityGroupData groupData: result.getGroups())
                        {
                            ArrayList<CityGroupItem> children = new ArrayList<>();
                            // contains is case-sensitive: typing "sfax" keeps a child titled
                            // "Sfax" only if the title also holds lowercase "sfax".
                            for (CityGroupItem child : groupData.getCities())
                            {
                                // The typed text keeps the cities whose title holds it; empty keeps all.
                                if (searchName.isEmpty() || (child.getTitle() != null && child.getTitle().contains(searchName)))
                                    children.add(child);
                            }
                            // A group is added even when none of its children matched.
                            CityGroup group = new CityGroup();
                            group.setName(groupData.getName());
                            group.setChildren(children);
                            groups.add(group);
                        }
                        onDataChanged();

                    }
                });
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        // Positions come from the list built by the last load, matching the adapter set in
        // onDataChanged.
        if (cityStore != null && groups.size()>0) {
            CityGroupItem city = (CityGroupItem) groups.get(groupPosition).getChildren().get(childPosition);
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
            com.google.gson.Gson jsonParser = new com.google.gson.Gson();
            SharedPreferences.Editor editor= sharedPref.edit();
            if(!isEditing) {
                // The widget number is one past the stored counter: a stored 2 makes this widget
                // number 3, saved under "widget3", with the counter written back in the same
                // commit.
                int defaultWidgetNumber = sharedPref.getInt("widgetnumber", 0) + 1;
                widgetSettings.setWidgetType(widgetSettings.getWidgetType());
                widgetSettings.setWidgetId(defaultWidgetNumber);
                // New widgets take the city's display name, while the edit branch below uses its
                // title.
                widgetSettings.setDisplayedName(city.getDisplayName());
                widgetSettings.setCityName(String.valueOf(city.getCityId()));
                widgetSettings.setModifiable(widgetSettings.isModifiable());
                HashMap<String, String> extras = new HashMap<>();
                extras.put("country", city.getCountry());
                widgetSettings.setExtras(extras);
                editor.putInt("widgetnumber", defaultWidgetNumber);
                String widgetModel = jsonParser.toJson(widgetSettings);
                editor.putString("widget" + defaultWidgetNumber, widgetModel);
                widgetSettings.setModifiable(widgetSettings.isModifiable());
                editor.commit();
            } else {
                // An absent entry reads as an empty string, which Gson turns into null, so nothing
                // is written.
                WidgetTile sharedPrefWidget = jsonParser.fromJson(sharedPref.getString("widget" + widgetSettings.getWidgetId(),""),WidgetTile.class);
                if(sharedPrefWidget!=null) {
                    HashMap<String, String> extras = new HashMap<>();
                    extras.put("country", city.getCountry());
                    sharedPrefWidget.setExtras(extras);
                    sharedPrefWidget.setDisplayedName(city.getTitle());
                    sharedPrefWidget.setCityName(String.valueOf(city.getCityId()));
                    String widgetModel = jsonParser.toJson(sharedPrefWidget);
                    // Rewrites the same key, keeping the widget id and the other stored fields.
                    editor.putString("widget"+widgetSettings.getWidgetId(), widgetModel);
                    editor.commit();

                }
            }
          // The host activity closes in both branches, even when nothing was stored.
          getActivity().finish();
        }

        // Returning false reports the click as not consumed.
        return false;
    }

    private class CitySearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ImageView button = (ImageView) rootView.findViewById(R.id.searchbutton);
            (rootView.findViewById(R.id.search_progressbar)).setVisibility(View.VISIBLE);
            EditText input = (EditText) rootView.findViewById(R.id.citynameedittext);
            // Empty text is passed on too, which loadCities treats as keeping every city.
            String search = input.getText().toString();
            loadCities(search);
            InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.selectmaplayout, container, false);
        ServiceLocator locator = ServiceLocator.INSTANCE;
        cityStore = (AppSettings) locator.getService(WeatherPresenter.class.getName());
        cityStore.addListener(this);

        ImageView button = ((ImageView) rootView.findViewById(R.id.searchbutton));
        button.setOnClickListener(new CitySearchClickListener());

        expandableList = (ExpandableListView) rootView.findViewById(R.id.mylist2);
        expandableList.setOnItemSelectedListener(this);
        expandableList.setOnItemClickListener(this);
        expandableList.setOnChildClickListener(this);
        ArrayList<CityGroup> emptyGroups = new ArrayList<>();
        CityGroupAdapter adapter = new CityGroupAdapter(rootView.getContext(), emptyGroups);
        expandableList.setAdapter(adapter);
        InputMethodManager imm = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Triggers the first load with the field's initial text.
        button.callOnClick();
        return rootView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onDestroyView() {
        cityStore.removeListener(this);
        super.onDestroyView();
    }


}
