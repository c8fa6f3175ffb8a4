/*
 * Lets the user pick a location by moving a map or tapping a list row, and stores it as the
 * current city. onCreateView fetches the host settings object and onResume requests the map.
 * onMapReady then places one marker at the stored coordinates, limits the camera to the host's
 * bounds and wires the listeners. When the camera stops, a background task reverse-geocodes its
 * centre into cityName, countryCode, regionCode and suggestions. Tapping the marker, its info
 * window or a row writes the coordinates and name to the host and to shared preferences, then
 * leaves the screen.
 */
package citysearch;

import app.weather.AppSettings;
import app.weather.CityDataListener;
import app.weather.CityItem;
import app.weather.WeatherPresenter;

import app.core.registry.ServiceLocator;

import app.location.LocationUpdater;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;
import com.seltevex.UpdateWidgetActivity;
import com.seltevex.meteotunisiearabic.R;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CitySelectFragment extends Fragment implements
        CityDataListener, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, com.google.android.gms.maps.OnMapReadyCallback {

    /**
     * Fetched from the service locator in onCreateView, so it is null until the view exists; every
     * save path writes the new city id and name through it.
     */
    private AppSettings host;

    ListView listView;
    View rootView;

    /**
     * Set in onMapReady to the same map as gMap; being non-null is what stops onResume from
     * requesting the map again.
     */
    public GoogleMap map;

    ProgressBar progressBar;

    /**
     * Marker title found by reverse geocoding, or a "lat;lng" text when the lookup finds no name
     * or fails.
     */
    String cityName = "";
    /**
     * saveSelection writes these defaults until a geocoding result replaces them with the first
     * address's country code and admin area.
     */
    String countryCode = "TN";
    String regionCode = "Tunis";
    int selectedIndex = -1;

    /**
     * List rows by position; each camera stop replaces it with a new empty list, which the
     * background task and the idle handler then both append to.
     */
    private ArrayList<CityItem> suggestions = new ArrayList<CityItem>();

    private GoogleMap gMap;
    private MapView mapView;
    /**
     * The one marker created in onMapReady; the camera listeners keep it at the camera target, so
     * its position is what saveSelection stores.
     */
    Marker marker;


    /**
     * Fragment factory: the title goes into the arguments bundle under "search", which survives
     * fragment re-creation.
     */
    public static CitySelectFragment newInstance(String title) {
        Bundle args = new Bundle();
        args.putString("search", title);
        CitySelectFragment fragment = new CitySelectFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Stores the marker as the current city in the host and in default shared preferences, then
     * leaves the screen. The US-locale pattern keeps a dot separator and at most two decimals,
     * e.g. 36.8065, 10.1815 becomes "36.81;10.18", the form onMapReady splits and parses.
     */
    private void saveSelection(Marker marker)
    {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(MeteoMaroc.getAppContext());
        DecimalFormat df = (DecimalFormat) NumberFormat
                .getNumberInstance(Locale.US);
        df.applyPattern("###.##");
        LatLng location = marker.getPosition();
        String cityIdString = df.format(location.latitude)+";"+df.format(location.longitude);

        host.setCityId(cityIdString);
        host.setDisplayedCity(marker.getTitle());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("tunisiadisplayedfavoriscity", marker.getTitle());
        editor.putString("TunisiaCityIdString", cityIdString);
        // Country and region come from the latest geocoding result, or the field defaults if none
        // has completed.
        editor.putString("tunisiacountrycode", countryCode);
        editor.putString("tunisiaregioncode", regionCode);
        editor.commit();

        // Inside the widget setup screen, back closes it; in any other activity it is cast to
        // MainActivity, which switches to its main fragment.
        Activity activity = getActivity();
        if (activity != null & activity instanceof UpdateWidgetActivity){
            activity.onBackPressed();
        }else
            ((MainActivity) getActivity()).showMainFragment();
    }

    /**
     * Rebuilds the adapter from an array copy of suggestions, so rows added later appear only when
     * this runs again; each row shows the item's toString text. It runs right after the idle
     * handler adds its coordinate row and again when geocoding finishes.
     */
    @Override
    public void onDataChanged()
    {
        if (rootView != null) {
            final ArrayAdapter<Object> adapterCity = new ArrayAdapter<Object>(rootView.getContext(), android.R.layout.simple_list_item_1, suggestions.toArray());
            if (listView != null) {
                listView.setAdapter(adapterCity);
            }
        }

        if (!cityName.equals("") && selectedIndex != -1)
        {
            progressBar.setVisibility(ProgressBar.GONE);
        }
    }

    /**
     * Runs once the map is ready; rotation and tilt are turned off, so pan and zoom move the
     * camera centre that the marker tracks.
     */
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        map = googleMap;

        map.setMapType(1);
        com.google.android.gms.maps.UiSettings mapSettings;
        mapSettings = map.getUiSettings();
        mapSettings.setZoomControlsEnabled(true);
        mapSettings.setRotateGesturesEnabled(false);
        mapSettings.setCompassEnabled(false);
        mapSettings.setMapToolbarEnabled(false);
        mapSettings.setTiltGesturesEnabled(false);

        gMap = googleMap;
        // Both info-window taps and marker taps end in saveSelection.
        gMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){
            @Override
            public void onInfoWindowClick(Marker marker) {
                saveSelection(marker);
            }
        });

        gMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                saveSelection(marker);
                // Returning false lets the map also run its default click behaviour, centring on
                // the marker and opening its info window.
                return false;
            }
        });

        // The search query must hold four ";"-separated numbers: two corners of the camera bounds,
        // read as bounds[0];bounds[1] and bounds[2];bounds[3].
        String bounds[] = host.getMapBounds().split(";");


        // Any stored id without a ";" is replaced by fixed default coordinates and a fixed name,
        // so the split below yields two numbers.
        if (!host.getCityId().contains(";"))
        {
            host.setCityId("36.79;10.16");
            host.setDisplayedCity("تونس");
        }

        // Read back after the default is written, so cityCoordinates always has at least two parts unless the
        // stored text itself is malformed.
        String cityCoordinates[] = host.getCityId().split(";");

        LatLng latLng = new LatLng(Double.parseDouble(cityCoordinates[0]), Double.parseDouble(cityCoordinates[1]));

        marker = gMap.addMarker(new MarkerOptions()
                .position(latLng)
                .title(host.getDisplayedCity())
                .snippet(getResources().getString(R.string.select_location_from_map)));

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 9.0F));

        LatLng pos1 = new LatLng(Double.parseDouble(bounds[0]), Double.parseDouble(bounds[1]));
        LatLng pos2 = new LatLng(Double.parseDouble(bounds[2]), Double.parseDouble(bounds[3]));

        // Limits the camera target, and so where the marker can sit, to this rectangle;
        // LatLngBounds takes the south-west corner first, so bounds[0..1] must be south-west and
        // bounds[2..3] north-east.
        gMap.setLatLngBoundsForCameraTarget(new LatLngBounds(pos1, pos2));


        // During a pan the marker follows the camera centre, so the user aims with the map rather
        // than dragging the pin.
        map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // get coordinates
                LatLng latLng = map.getCameraPosition().target;

                marker.setPosition(latLng);
            }
        });

        // When movement stops, the centre is resolved: suggestions is replaced, a background task
        // reverse-geocodes the point, and a coordinate row is added at once so the list has a row
        // before the lookup returns.
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                LatLng latLng = map.getCameraPosition().target;

                marker.setPosition(latLng);

                Locale myLocale = new Locale("fr");
                Geocoder gcd = new Geocoder(host.getMainActivity(), myLocale);
                suggestions = new ArrayList<CityItem>();
                // doInBackground fills the shared fields off the main thread; onPostExecute then
                // applies them to the marker and list.
                new AsyncTask<LatLng, Void, Address>() {
                    @Override
                    protected Address doInBackground(LatLng... positions) {
                        try {
                            Address location;
                            Geocoder geocoder = new Geocoder(host.getMainActivity());
                            // Asks for at most five addresses at the point, with names in the
                            // device's default locale.
                            List<Address> addresses = geocoder.getFromLocation(positions[0].latitude, positions[0].longitude, 5);
                            // With a null or empty result nothing is added and cityName keeps its
                            // previous value.
                            if (addresses != null && addresses.size() > 0) {

                                // One suggestion per address with a locality, each carrying the
                                // camera point's coordinates and the id "-1"; repeated localities
                                // give repeated rows.
                                for (int i = 0; i < addresses.size(); i++)
                                {
                                    String local = addresses.get(i).getLocality();

                                    if (local != null)
                                    {
                                        CityItem item = new CityItem();
                                        item.setCode("");
                                        item.setName(local);
                                        item.setCityId("-1");
                                        item.setLatitude(positions[0].latitude);
                                        item.setLongitude(positions[0].longitude);
                                        suggestions.add(item);
                                    }

                                }


                                // The first address names the marker: its locality, else its first
                                // address line.
                                location = addresses.get(0);

                                String foundName = location.getLocality();
                                if (foundName == null)
                                    foundName = location.getAddressLine(0);

                                countryCode = addresses.get(0).getCountryCode();
                                regionCode = addresses.get(0).getAdminArea();
                                if (foundName != null) {
                                    cityName = foundName;
                                }
                                else
                                {
                                    // With no name at all the title falls back to the point with
                                    // at most two decimals, e.g. 36.7912, 10.1634 gives
                                    // "36.79;10.16"; this DecimalFormat follows the device locale,
                                    // so the separator may not be a dot.
                                    DecimalFormat df = new DecimalFormat();
                                    df.setMaximumFractionDigits(2);
                                    String a = df.format(positions[0].latitude);
                                    String b = df.format(positions[0].longitude);
                                    cityName = a+";"+b;
                                }
                            }
                        } catch (IOException e) {
                            DecimalFormat df = new DecimalFormat();
                            df.setMaximumFractionDigits(2);
                            String a = df.format(positions[0].latitude);
                            String b = df.format(positions[0].longitude);
                            cityName = a+";"+b;
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Address result) {
                        // Runs on the main thread after geocoding, so the marker title reflects
                        // the name found or the coordinate fallback, and the list shows the names.
                        marker.setTitle(cityName);
                        marker.showInfoWindow();
                        onDataChanged();
                    }
                }.execute(latLng);

                // Coordinate row for the idle point, added on the main thread right after the task
                // starts, in the same two-decimal format.
                DecimalFormat df = new DecimalFormat();
                df.setMaximumFractionDigits(2);
                String a = df.format(latLng.latitude);
                String b = df.format(latLng.longitude);
                CityItem item = new CityItem();
                item.setCode("");
                item.setName(a+";"+b);
                item.setCityId("-1");
                item.setLatitude(latLng.latitude);
                item.setLongitude(latLng.longitude);
                suggestions.add(item);

                onDataChanged();
            }
        });
    }

    /**
     * Inflates the layout, registers this fragment for row taps and fetches host; the map itself
     * is requested later in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.selectcitylayoutnewgmaps, container, false);
        mapView = (MapView) rootView.findViewById(R.id.mapview);
        // MapView needs each fragment lifecycle call forwarded; the lifecycle overrides below pass
        // on the rest.
        mapView.onCreate(savedInstanceState);
        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

		ServiceLocator locator = ServiceLocator.INSTANCE;
		host = (AppSettings) locator.getService(WeatherPresenter.class.getName());

        return rootView;
    }

    /**
     * Saves the tapped suggestion as the current city, tells the location updater its name and
     * code, then leaves the screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        ArrayList<CityItem> cities = suggestions;
        // Nothing happens until suggestions exist; position is the tapped list position.
        if (host != null && cities.size() > 0) {
            CityItem city = cities.get(position);
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(MeteoMaroc.getAppContext());
            String cityId = prefs.getString("TunisiaCityIdString","84");
            // A suggestion is a map point (its id is "-1"), so its coordinates are the id.
            String cityIdString = city.getLatitude()+";"+city.getLongitude();

			ServiceLocator locator = ServiceLocator.INSTANCE;
			LocationUpdater updateListener = (LocationUpdater) locator.getService(LocationUpdater.class.getName());
			updateListener.updateLocation(city.getName(), city.getCode());

            // The id keeps the doubles' full text, e.g. "36.8065;10.1815", not the two-decimal
            // form saveSelection writes.
            host.setCityId(cityIdString);
            host.setDisplayedCity(city.getName());

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("tunisiadisplayedfavoriscity", city.getName());
            editor.putString("TunisiaCityIdString", cityIdString);
            editor.commit();
            Activity activity = getActivity();

            // When the fragment is shown outside the host's main activity, that activity is
            // finished; inside it, the main activity switches back to its main fragment.
            if(activity!=host.getMainActivity())
            {
                activity.finish();
            }
            else
            host.getMainActivity().showMainFragment();
        }
    }

    /**
     * Same save flow as onItemClick, but it stores the item's own id instead of its coordinates
     * and always returns through MainActivity.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id)
    {
        ArrayList<CityItem> items = suggestions;
        if (host != null && items.size() > 0) {
            CityItem item = items.get(position);
            SharedPreferences prefs = PreferenceManager
                    .getDefaultSharedPreferences(MeteoMaroc.getAppContext());
            String cityId = prefs.getString("TunisiaCityIdString","84");
            String cityName = prefs.getString("tunisiadisplayedfavoriscity","تونس");

            ServiceLocator locator = ServiceLocator.INSTANCE;
            LocationUpdater updateListener = (LocationUpdater) locator.getService(LocationUpdater.class.getName());
            updateListener.updateLocation(item.getName(), item.getCode());

            host.setCityId(item.getCityId());
            host.setDisplayedCity(item.getName());

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("tunisiadisplayedfavoriscity", item.getName());
            editor.putString("TunisiaCityIdString", item.getCityId());
            editor.commit();
            ((MainActivity) getActivity()).showMainFragment();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if(mapView != null)
        {
            mapView.onResume();
            // The map is requested only once; onMapReady stores it.
            if (map == null) {
                mapView.getMapAsync(this);
            }
        }
    }

    @Override
    public void onPause() {
        // Each lifecycle event goes to the MapView, which does not follow the fragment by itself;
        // the null check covers calls before onCreateView.
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
