/*
 * Shows a dashboard of three default weather tiles for the presenter's current city, with an
 * optional article banner ad below. onCreateView inflates the layout, hands the dashboard its
 * scroll view, and either hides the banner or loads an ad request built by the presenter. Each
 * onResume rebuilds the tiles through loadChartData. The tiles use the city id and name from the
 * presenter and the country and region codes from the default shared preferences. The vgv field is
 * set in onCreateView, so the fragment lifecycle guarantees it exists before onResume uses it.
 */
package app.graphs;

import app.core.registry.ServiceLocator;
import app.weather.WeatherPresenter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.apps.mainpage.TableauDeBordView;
import com.apps.mainpage.WidgetTile;
import com.apps.mainpage.WidgetTileView;
import com.apps.mainpage.WidgetType;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.seltevex.meteotunisiearabic.R;

public class GraphsAdvancedFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    View rootView;
    /**
     * Dashboard that holds the tiles. It is found in onCreateView and refilled on every resume.
     */
    private TableauDeBordView vgv;
    private ScrollView scrollView;

    /**
     * Runs on every resume, so it clears the dashboard before adding the high/low temperature,
     * hourly and humidity tiles. Every tile is marked default and carries the presenter's city id
     * and displayed name, the stored country code (TN if unset) and the stored region name (Tunis
     * if unset).
     */
    private void loadChartData(){
        ServiceLocator registry=ServiceLocator.INSTANCE;
        WeatherPresenter weatherPresenter=registry.getService(WeatherPresenter.class.getName());
        vgv.clearWidgets();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(weatherPresenter.getMainActivity());
        prefs.getString("tunisiadisplayedfavoriscity", "تونس");
        String countryId = prefs.getString("tunisiacountrycode", "TN");
        String defaultCityName = prefs.getString("tunisiaregioncode", "Tunis");

            WidgetTile newOne = new WidgetTile();
            newOne.setDefaultWidget(true);
            newOne.setWidgetType(WidgetType.CITY_HIGH_LOW_TEMPERATURE.getKey());
            newOne.setCityId(weatherPresenter.getCityId());
            newOne.setDisplayedName(weatherPresenter.getDisplayedCity());
            newOne.setCountryCode(countryId);
            newOne.setDefaultCityName(defaultCityName);
            // Each tile view is built with the presenter's main activity as its context, not with
            // this fragment's activity.
            WidgetTileView gwv = new WidgetTileView(weatherPresenter.getMainActivity(), newOne);
            vgv.addWidget(gwv);

            WidgetTile newHourlyOne = new WidgetTile();
            newHourlyOne.setDefaultWidget(true);
            newHourlyOne.setWidgetType(WidgetType.HOURLY.getKey());
            newHourlyOne.setCountryCode(countryId);
            newHourlyOne.setDefaultCityName(defaultCityName);
            newHourlyOne.setCityId(weatherPresenter.getCityId());
            newHourlyOne.setDisplayedName(weatherPresenter.getDisplayedCity());
            WidgetTileView hourlyTileView = new WidgetTileView(weatherPresenter.getMainActivity(), newHourlyOne);
            vgv.addWidget(hourlyTileView);
        WidgetTile newHumanOne = new WidgetTile();
        newHumanOne.setDefaultWidget(true);
        newHumanOne.setWidgetType(WidgetType.HUMIDITY.getKey());
        newHumanOne.setCountryCode(countryId);
        newHumanOne.setDefaultCityName(defaultCityName);
        newHumanOne.setCityId(weatherPresenter.getCityId());
        newHumanOne.setDisplayedName(weatherPresenter.getDisplayedCity());
        WidgetTileView gwvHum = new WidgetTileView(weatherPresenter.getMainActivity(), newHumanOne);
        vgv.addWidget(gwvHum);
        // Asks for a redraw once the tile set has been replaced.
        vgv.invalidate();
    }

    public GraphsAdvancedFragment() {
        // Required empty public constructor
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setProgressBarIndeterminateVisibility(true);
        rootView = inflater.inflate(R.layout.graphs_advanced_layout, container, false);
        scrollView = rootView.findViewById(R.id.scroll_view);
        AdView adView=rootView.findViewById(R.id.admainmap);
        vgv = rootView.findViewById(R.id.vgv);
        // The dashboard is given the scroll view that contains it.
        vgv.setScrollView(scrollView);
        AdView articleAdView = rootView.findViewById(R.id.adarticle);
        ServiceLocator registry=ServiceLocator.INSTANCE;
        WeatherPresenter weatherPresenter=registry.getService(WeatherPresenter.class.getName());
        // With ads disabled, the article banner is set to GONE and takes no space in the layout.
        // Otherwise it loads the request that the presenter builds.
        if (!weatherPresenter.isAdsEnabled()) {
            articleAdView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest=weatherPresenter.buildAdRequest();
            articleAdView.loadAd(adRequest);
        }


        return rootView;
    }




    /**
     * The tiles are built here rather than in onCreateView, so a change of current city is picked
     * up each time the fragment comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadChartData();
    }
}
