/*
 * Holds the shared state of the weather screens: selected day, per-day periods, units, city id and
 * labels, city search results, server URLs and interstitial counters. It pushes changes to
 * registered CityDataListener objects through notifyListeners, which posts onDataChanged to the
 * attached activity's UI thread. attachActivity has to run before changes reach anyone, since
 * notifyListeners drops them while no activity is attached. attachActivity also seeds state from
 * the default SharedPreferences and registers this object for their edits, which come back through
 * onSharedPreferenceChanged. City search posts buildRequestParams to indexUrl with Ion, can also
 * read a Firestore document, and both paths replace cityResults and then notify.
 */
package app.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;

import app.core.registry.ServiceLocator;
import app.core.registry.WeatherText;
import app.map.view.WeatherMode;
import app.resources.Direction;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the AppSettings implementation and as a preference change listener. loadInterstitialAd
 * reads its AdConfig back through the ServiceLocator entry for this class name, so an instance is
 * expected to be registered there.
 */
public class WeatherPresenter implements AppSettings, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Only setSelectedDay changes this, and it notifies listeners only when the new day differs
     * from the current one.
     */
    private ForecastDay selectedDay = ForecastDay.DAY_ONE;
    private Direction animationMode = Direction.NONE;
    private boolean mapLoaded = true;
    private boolean nearbyEnabled = false;
    private boolean alertsEnabled = false;
    private boolean favorisEnabled = false;
    private boolean sharedEnabled = false;
    private String lastMessageBody="";
    /**
     * Weighted count of user actions since the last interstitial. Both recordAction and
     * handleNavigation add to it, and handleNavigation resets it to 0 right after it shows an ad.
     */
    private int actionCount = 0;
    private boolean dayEnabled =false;
    private boolean notifyEnabled =false;
    private boolean mapEnabled =false;
    private boolean bannerEnabled =false;
    /**
     * Becomes true after the first interstitial is shown. From then on handleNavigation compares
     * actionCount with getMaxAdsCount instead of getDefaultAdType.
     */
    private boolean adShown =false;
    private int facebookAdType = 1;
    private int admobAdType = 0;
    private int admobAdOrder = 0;
    private int facebookAdOrder = 1;
    private int otherAdOrder = 2;
    /**
     * When the first entry is "fst", searchCities also queries Firestore. Null skips that check,
     * and the server request is made either way.
     */
    List<String> servers;
    private boolean pressedFlag =false;
    private int thirdAdType=2;
    private int tabIndex =0;
    /**
     * Number of interstitials shown by handleNavigation. Another one is shown only while this
     * stays below getMaxInterstitialsLimit, which returns maxAdsPerSession.
     */
    private int screenCount = 0;
    /**
     * Set by the load callback in loadInterstitialAd, and cleared when a load fails or when the ad
     * reports that it was shown. handleNavigation treats null as "no ad ready".
     */
    private InterstitialAd interstitialAd;
    private City mapOverlay = null;
    private String searchQuery = "";
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    private String cityId = "1";
    int countryId = 7;
    private boolean connected = false;
    /**
     * Null until the first search callback completes. After that, each search replaces the whole
     * list rather than appending to it.
     */
    private ArrayList<CityItem> cityResults;
    private boolean adsEnabled = false;
    private long lastUpdate=0;
    private MainActivity mainActivity;
    /**
     * Actions needed before the first interstitial: getDefaultAdType returns this value and
     * setDefaultAdType writes it.
     */
    private int maxActions=3;
    public static int DEFAULT_SPAN = 4;
    private String lastMessage="";
    JsonArray cityList;
    JsonArray secondaryCityList;
    JsonArray tertiaryCityList;
    public static String COUNTRY_FORECAST_KEY = "countryforecast";
    public static String COUNTRY_LOCAL_ARTICLES_KEY="countrylocalarticles";
    public static String COUNTRY_REGION_ARTICLES_KEY="countryregionarticles";
    public static String COUNTRY_WORLD_ARTICLES_KEY="countryworldarticles";
    public static String COUNTRY_CITIES_KEY="countrycities";
    public static String CITY_FORECAST_KEY="cityforecast";
    public static String CITY_HOURLY_FORECAST_KEY="cityhourlyforecast";
    public static String COUNTRY_TECHNICAL_MAPS_KEY="countrytechnicalmaps";
    /**
     * Static, so the constructor and setServerHost on any instance rewrite this shared value.
     */
    public static String mapsUrl = "";
    public static String locationsUrl="";
    private AdConfig adConfig;
    private String alertsMapUrl= "api/alertsmap.php?tk=YOUR_API_TOKEN";
    /**
     * Returned by getUserIdValue, sent as the "fid" request parameter, and used as the default for
     * getUserRid; setUserRid overwrites it.
     */
    String fallbackId="dummyfid";
    private CityItem cityItem = new CityItem();
    private CityStore cityStore = new CityStore();
    private String selectedMap="";
    private String mapBounds = "20;-17;36;-1";
    private int maxInterstitialsPerDay = 10;
    /**
     * Action threshold used once adShown is true. getMaxAdsCount and setMaxAdsCount read and write
     * it.
     */
    private int maxInterstitials = 6;
    /**
     * Session cap on interstitials, returned by getMaxInterstitialsLimit. It is not the value
     * returned by getMaxAdsPerSession, which comes from adsMax.
     */
    private int maxAdsPerSession = 2;
    /**
     * The last target intent given to handleNavigation. Non-back navigation starts it on
     * mainActivity.
     */
    private Intent pendingIntent;
    public String indexUrl = "";
    public String commentsUrl = "";
    public String articleUrl = "";
    public String weatherDetailUrl = "";
    public String addCommentUrl = "";
    public String addLikeUrl = "";
    public String mapBaseUrl = "https://ifr.weatherhost.example";
    private WeatherMode currentIndicator = WeatherMode.WEATHER_CONDITION;
    private String displayedCity="";
    private int primaryColor = Color.CYAN;
    private int secondaryColor = Color.CYAN;

    private TemperatureUnit temperatureUnit = TemperatureUnit.C;
    private SpeedUnit windUnit = SpeedUnit.KMPH;
    private String forecastDate;
    /**
     * Listeners are kept in insertion order. Duplicates are not filtered, so adding the same
     * listener twice makes it fire twice.
     */
    private Collection<CityDataListener> listeners;

    private boolean loading = false;
    private String loadingText="";
    private String titleText="";
    /**
     * Read by the search callbacks when they complete, not when the request starts. A later
     * searchCities call therefore changes the filter applied to an earlier response that is still
     * pending.
     */
    private String searchTerm ="92";
    /**
     * The label shown for the favourite city, read by getDisplayedCity. It is separate from
     * displayedCity, which is sent as the "pd" request parameter.
     */
    private String displayedCityLabel ="Riyad";
    private String cityName = "";

    private String cityCode = "";

    private String userCode = "AAFA";

    private int selectedIndex = -1;

    private boolean  showAlerts = true;

    private boolean hasForecast = false;
    private boolean searching= false;
    private boolean weatherLoaded= false;
    private boolean animatedIcons =false;
    private long timeout = 30000;
    private boolean notifyFlag = false;
    private boolean adsEnabled2 = true;
    /**
     * Master switch for the interstitial branch of handleNavigation. When it is false, navigation
     * goes straight to its target.
     */
    private boolean showAds=false;
    private boolean personalizedAds=false;
    private boolean hasData=false;
    private int dayOffset = 0;
    private int maxPerSession = 25;
    private boolean hasDates = false;
    private Season season = Season.WINTER;
    private int periodIndex = 0;
    private boolean alertsDisplay=true;
    private boolean favorisDisplay = true;
    /**
     * Maps each of the seven forecast days to its morning/noon/evening/night period. The
     * constructor fills every day with NIGHT, so getDayPeriod never returns null for those days.
     */
    private HashMap<ForecastDay,DayPeriod> dayPeriods;
    private boolean loadPending = false;
    /**
     * The URL fields are derived from this host. Assigning the field alone changes no URL;
     * setServerHost rebuilds them all.
     */
    private String serverHost="ar.weatherhost.example";
    /**
     * Group name mapped to a set of city ids, maintained by addToGroup and removeFromGroup.
     * shouldShowAd looks this map up using its cityId argument as the key and checks whether the
     * set holds the category.
     */
    private HashMap<String,Set<String>> selectedGroups = new HashMap<>();
    private int maxActionsValue;
    private boolean splashEnabled = false;
    private boolean nightMode =false;
    private ForecastDay periodOverride = ForecastDay.NONE;
    private int maxInterstitialsLimit2 = 20;
    private int adsMax = 15;
    private String bannerAdUnitId="ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private int sessionCount=0;
    private boolean timeVisible = true;
    private boolean scrollEnabled = false;
    private boolean hourlyList = true;
    private boolean swipeOn = true;

    /**
     * Looked up from ServiceLocator in the constructor and again on each TunisiaCityIdString
     * preference change. shouldShowAd and onSharedPreferenceChanged call getCity on it.
     */
    ForecastRepository forecastRepository;

    /**
     * Construction needs a ForecastRepository already registered in ServiceLocator under its class
     * name, because the lookup happens here.
     */
    public WeatherPresenter() {
        this.listeners = new ArrayList<>();
        this.dayPeriods = new HashMap<>();
        this.dayPeriods.put(ForecastDay.DAY_ONE,DayPeriod.NIGHT);
        this.dayPeriods.put(ForecastDay.DAY_TWO,DayPeriod.NIGHT);
        this.dayPeriods.put(ForecastDay.DAY_THREE,DayPeriod.NIGHT);
        this.dayPeriods.put(ForecastDay.DAY_FOUR,DayPeriod.NIGHT);
        this.dayPeriods.put(ForecastDay.DAY_FIVE,DayPeriod.NIGHT);
        this.dayPeriods.put(ForecastDay.DAY_SIX,DayPeriod.NIGHT);
        this.dayPeriods.put(ForecastDay.DAY_SEVEN,DayPeriod.NIGHT);
        // If nothing is registered yet, this field holds whatever the locator returns, and the
        // CITY_FORECAST_KEY path of shouldShowAd depends on it.
        forecastRepository = ServiceLocator.INSTANCE.get(ForecastRepository.class.getName());
        // indexUrl uses https while the other endpoints use http. weatherDetailUrl stays empty
        // until setServerHost runs, because only that method builds it.
        indexUrl = "https://"+serverHost+"/api/indexstore.php";
        commentsUrl = "http://"+serverHost+"/api/comments/commentslist.php?p=comments214list";
        articleUrl = "http://"+serverHost+"/api/articledetails.php?p=articles58descpt";
        addCommentUrl = "http://"+serverHost+"/api/comments/addcom.php";
        addLikeUrl = "http://"+serverHost+"/api/likes/add_like.php";
        mapsUrl = "http://"+serverHost+"/api/maps.php";
        locationsUrl = "http://"+serverHost+"/api/locations.php?city=";
    }




    @Override
    public DayPeriod getDayPeriod(ForecastDay day) {
        // Returns null only for a day that is not one of the seven keys set in the constructor,
        // such as ForecastDay.NONE.
        return dayPeriods.get(day);
    }

    @Override
    public void setSelectedDay(ForecastDay day) {
        // The change check avoids redundant listener notifications when the same day is selected
        // again.
        if(!this.selectedDay.equals(day)) {
            this.selectedDay = day;
            notifyListeners();
        }
    }

    @Override
    public void addToGroup(String cityId, String group) {
        // The group's set is created lazily on first use. The HashSet ignores a repeated cityId,
        // so adding the same pair twice has no extra effect.
        Set<String> itemGroup = this.selectedGroups.get(group);
        if(itemGroup==null){
            Set<String> groupSet = new HashSet<>();
            groupSet.add(cityId);
            this.selectedGroups.put(group,groupSet);
        }else{
            itemGroup.add(cityId);
        }
    }

    public void setFavorisDisplay(boolean favorisDisplay) {
        this.favorisDisplay = favorisDisplay;
        notifyListeners();
    }


    public void setAnimatedIcons(boolean animatedIcons) {
        this.animatedIcons = animatedIcons;
        notifyListeners();
    }

    /**
     * Stores the two server hosts under "mainserver" and "fallbackserver"; getMainServer reads the
     * first back. A null context skips the write entirely.
     */
    public void saveServers(Context applicationContext,String mainServer, String fallbackServer) {

        if(applicationContext != null) {

            SharedPreferences prefreneces  = PreferenceManager.getDefaultSharedPreferences(applicationContext);
            SharedPreferences.Editor editor = prefreneces.edit();
            editor.putString("fallbackserver",fallbackServer);
            editor.putString("mainserver",mainServer);
            // commit writes synchronously and its boolean result is ignored here. The caller is
            // not told if the write fails.
            editor.commit();
        }


    }

    /**
     * Listeners are notified even when the unit did not change. The callers in attachActivity and
     * onSharedPreferenceChanged check for a difference first to avoid that.
     */
    public void setTemperatureUnit(TemperatureUnit temperatureUnit) {
        if(this.temperatureUnit != temperatureUnit){
            this.temperatureUnit = temperatureUnit;
        }


        notifyListeners();
    }


    @Override
    public void setConnected(boolean connected) {
        this.connected =connected;
        notifyListeners();
    }

    /**
     * Records the term, optionally starts the Firestore lookup, then posts a city request. The
     * response is filtered by searchTerm as it stands when the response arrives.
     */
    @Override
    public void searchCities(String cityName) {

        this.searchTerm = cityName;
        // "fst" also loads the city list from Firestore; the server request below always runs
        if(servers!=null) {
            if ("fst".equals(this.servers.get(0))) {
                loadCitiesFromFirestore(cityName);
            }
        }
        // buildRequestParams catches its own exceptions, so the map may hold only part of the
        // common fields. The id and api entries are then added on top.
        Map<String, List<String>> params = buildRequestParams();
        try {
            params.put("id",Arrays.asList(new String[]{"TunisiaWeather"}));
            params.put("api",Arrays.asList(new String[]{COUNTRY_CITIES_KEY}));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // POSTs the parameter map as form fields with a 10 second timeout and parses the reply as
        // a JSON array. The callback runs when Ion completes.
        Ion.with(MeteoMaroc.getAppContext())
                .load("POST", indexUrl)
                .setTimeout(10000)
                .setBodyParameters(params)
                .asJsonArray()
                .setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray jsonArray) {
                // On any request or parse error the callback returns early. The previous
                // cityResults and listener state are left as they were.
                if(e!=null)
                    return;

                // The list is replaced before the null check. A null array still produces an empty
                // result list and a notification.
                cityResults =new ArrayList<CityItem>();
                if(jsonArray!=null){
                    for (int i=0;i<jsonArray.size();i++) {
                        JsonObject cityObject = jsonArray.get(i).getAsJsonObject();
                        CityItem cityItem = new CityItem();
                        // Each element must carry nearby, nearbycityid, name, countryname and
                        // postal_code. Gson's get returns null for an absent key, and getAsString
                        // on that throws inside the callback.
                        cityItem.setNearby(cityObject.get("nearby").getAsString());
                        cityItem.setCityId(cityObject.get("nearbycityid").getAsString());
                        String cityName = cityObject.get("name").getAsString();
                        // Uses the Arabic name when that field exists and is non-empty, and the
                        // plain name otherwise. The same rule applies to the country name below.
                        if(cityObject.get("name_AR")!=null &&  !"".equals(cityObject.get("name_AR").getAsString())){
                            cityName = cityObject.get("name_AR").getAsString();
                        }
                        cityItem.setName(cityName);
                        String countryName = cityObject.get("countryname").getAsString();
                        if(cityObject.get("countryname_AR")!=null && !"".equals(cityObject.get("countryname_AR").getAsString())){
                            countryName = cityObject.get("countryname_AR").getAsString();
                        }
                        cityItem.setCountryName(countryName);
                        cityItem.setPostalCode(cityObject.get("postal_code").getAsString());

                        // An empty term keeps every city. Otherwise a city is kept when the chosen
                        // display name or the plain name contains the term. For example, term
                        // "ous" keeps a city whose name is "Sousse" even if its name_AR does not
                        // contain "ous".
                        if(!"".equals(searchTerm)) {
                            if(cityName.contains(searchTerm) ||(cityObject.get("name").getAsString()!=null && cityObject.get("name").getAsString().contains(searchTerm)) ||(cityObject.get("name").getAsString()!=null && cityObject.get("name").getAsString().contains(searchTerm) )) {
                                cityResults.add(cityItem);
                            }
                        }
                        else{
                            cityResults.add(cityItem);
                        }

                    }
                }
                notifyListeners();


            }
        });

    }

    /**
     * Always notifies, like setTemperatureUnit; callers compare units beforehand to avoid needless
     * refreshes.
     */
    public void setSpeedUnit(SpeedUnit speedUnit) {
        this.windUnit = speedUnit;
        notifyListeners();
    }



    /**
     * Does nothing unless canShowAds() is true, meaning notifyFlag is set and the SDK level is
     * above 19. It reads the "data" field of the TunisiaWeather document in the COUNTRY_CITIES_KEY
     * collection as a JSON array string.
     */
    private void loadCitiesFromFirestore(String cityName) {
        if(!canShowAds())
            return;
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection(COUNTRY_CITIES_KEY).document("TunisiaWeather").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document != null && document.getData() != null) {

                        WeatherPresenter.this.cityResults = new ArrayList<CityItem>();

                        // The field must be a String holding a JSON array. Gson parses it into the
                        // same element shape that the server search uses.
                        String jsonStr = (String)document.getData().get("data");
                        Gson parser = new Gson();
                        JsonArray cityListArray =parser.fromJson(jsonStr, JsonArray.class);

                        for (JsonElement cityObjectEl : cityListArray) {
                            JsonObject cityObject = cityObjectEl.getAsJsonObject();
                            String displayName = cityObject.get("name").getAsString();
                            String name = cityObject.get("name").getAsString();
                            // Unlike the server path, name_AR and countryname_AR are read without
                            // a null check here. Every Firestore element therefore needs both
                            // keys.
                            if(!"".equals(cityObject.get("name_AR").getAsString())){
                                displayName = cityObject.get("name_AR").getAsString();
                            }
                            // The == test matches only the same empty string instance. An empty
                            // cityName still passes, though, because contains("") is true for any
                            // non-null string.
                            if(cityName == ""|| (displayName!=null && displayName.contains(cityName))|| (name !=null && name.contains(cityName)) ) {

                                CityItem cityItem = new CityItem();
                                cityItem.setNearby(cityObject.get("nearby").getAsString());
                                cityItem.setCityId(cityObject.get("nearbycityid").getAsString());
                                String cityName2 = cityObject.get("name").getAsString();
                                if (!"".equals(cityObject.get("name_AR").getAsString())) {
                                    cityName2 = cityObject.get("name_AR").getAsString();
                                }
                                cityItem.setName(cityName2);
                                String countryName = cityObject.get("countryname").getAsString();
                                if (!"".equals(cityObject.get("countryname_AR").getAsString())) {
                                    countryName = cityObject.get("countryname_AR").getAsString();
                                }
                                cityItem.setCountryName(countryName);
                                cityItem.setPostalCode(cityObject.get("postal_code").getAsString());

                                // A second filter using the current searchTerm field is applied on
                                // top of the cityName argument. The two differ only when another
                                // search started before this document arrived.
                                if (!"".equals(WeatherPresenter.this.searchTerm)) {
                                    if (cityName2.contains(searchTerm) || (cityObject.get("name").getAsString() != null && cityObject.get("name").getAsString().contains(WeatherPresenter.this.searchTerm)) || (cityObject.get("name").getAsString() != null && cityObject.get("name").getAsString().contains(searchTerm))) {
                                        WeatherPresenter.this.cityResults.add(cityItem);
                                    }
                                } else {
                                    WeatherPresenter.this.cityResults.add(cityItem);
                                }
                            }

                        }


                        // Listeners are notified only when a document with data arrived. A failed
                        // task is only logged, and cityResults is left untouched.
                        notifyListeners();
                        Log.d("Firestore", document.getId()+ " Firestore=> " + jsonStr);
                    }
                } else {
                    Log.w("", "Error getting documents.", task.getException());
                }
            }

        });

    }

    /**
     * Needs an attached activity, because the preferences are resolved from getMainActivity(). It
     * also registers this object as a preference listener as a side effect of the read.
     */
    @Override
    public String getUserRid() {
        SharedPreferences prefreneces = PreferenceManager.getDefaultSharedPreferences(getMainActivity());
        prefreneces.registerOnSharedPreferenceChangeListener(this);
        return prefreneces.getString("tunisiaweatherarabicusrid",fallbackId);
    }

    /**
     * The activity is stored first so that loadInterstitialAd has a context and the setters below
     * can notify. Preference values are applied in this order: city id, displayed city, icon
     * animation, temperature unit, wind unit.
     */
    @Override
    public void attachActivity(MainActivity mainActivity) {
        this.mainActivity =mainActivity;
        loadInterstitialAd();
        SharedPreferences prefreneces = PreferenceManager.getDefaultSharedPreferences(getMainActivity());
        prefreneces.registerOnSharedPreferenceChangeListener(WeatherPresenter.this);
        // The defaults here ("84" and the fixed displayed-city label) match the ones
        // onSharedPreferenceChanged uses, so both paths agree when a key is missing.
        setCityId(prefreneces.getString("TunisiaCityIdString","84"));
        setDisplayedCity(prefreneces.getString("tunisiadisplayedfavoriscity","تونس"));

        boolean animatedIcons2 = prefreneces.getBoolean("animatedicons",true);
        if(animatedIcons2!=isTemperatureAnimated()){
            this.setAnimatedIcons(animatedIcons2);

        }
        // Only the exact string "f" selects Fahrenheit, so a stored "F" falls back to Celsius. The
        // wind block below works the same way, accepting only exact "mph".
        String temperatureUnit = prefreneces.getString("temperature","c");
        TemperatureUnit newunit = TemperatureUnit.C;
        if(temperatureUnit.equals("f")){
            newunit = TemperatureUnit.F;
        }
        if(!this.temperatureUnit.equals(newunit)){
            this.setTemperatureUnit(newunit);
        }
        String windUnit = prefreneces.getString("wind","kmph");
        SpeedUnit newwindunit = SpeedUnit.KMPH;
        if(windUnit.equals("mph")){
            newwindunit = SpeedUnit.MPH;
        }
        if(!this.windUnit.equals(newwindunit)){
            this.setSpeedUnit(newwindunit);
        }


    }

    @Override
    public void setIndicator(WeatherMode mode) {
        this.currentIndicator = mode;
        if(mode.equals(WeatherMode.TIDE) ||mode.equals( WeatherMode.EPHEMERIS)){
            this.dayPeriods.put(ForecastDay.DAY_ONE,DayPeriod.MORNING);
            this.dayPeriods.put(ForecastDay.DAY_TWO,DayPeriod.MORNING);
            this.dayPeriods.put(ForecastDay.DAY_THREE,DayPeriod.MORNING);
            this.dayPeriods.put(ForecastDay.DAY_FOUR,DayPeriod.MORNING);

        }

        this.updateDayView(ForecastDay.DAY_ONE, this.getDayPeriod(ForecastDay.DAY_ONE), WeatherText.getForecastDate(ForecastDay.DAY_ONE,this));
        this.updateDayView(ForecastDay.DAY_TWO,this.getDayPeriod(ForecastDay.DAY_TWO), WeatherText.getForecastDate(ForecastDay.DAY_TWO,this));
        this.updateDayView(ForecastDay.DAY_THREE,this.getDayPeriod(ForecastDay.DAY_THREE), WeatherText.getForecastDate(ForecastDay.DAY_THREE,this));
        this.updateDayView(ForecastDay.DAY_FOUR,this.getDayPeriod(ForecastDay.DAY_FOUR), WeatherText.getForecastDate(ForecastDay.DAY_FOUR,this));
        this.updateDayView(ForecastDay.DAY_FIVE,this.getDayPeriod(ForecastDay.DAY_FIVE), WeatherText.getForecastDate(ForecastDay.DAY_FIVE,this));
        this.updateDayView(ForecastDay.DAY_SIX,this.getDayPeriod(ForecastDay.DAY_SIX), WeatherText.getForecastDate(ForecastDay.DAY_SIX,this));
        this.updateDayView(ForecastDay.DAY_SEVEN,this.getDayPeriod(ForecastDay.DAY_SEVEN), WeatherText.getForecastDate(ForecastDay.DAY_SEVEN,this));
        this.notifyListeners();

    }

    @Override
    public void setCityId(String cityId) {
        this.cityId=cityId;
        notifyListeners();
    }



    @Override
    public void removeFromGroup(String cityId, String group) {
        Set<String> itemGroup = this.selectedGroups.get(group);
        if(itemGroup!=null){
            itemGroup.remove(cityId);
        }
    }


    /**
     * An empty or unset date falls back to today. The date is formatted as yyyy-MM-dd using the
     * device's default calendar and locale.
     */
    @Override
    public String getForecastDate() {
        if(this.forecastDate!=null && !"".equals(forecastDate)){
            return forecastDate;
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
    }

    @Override
    public int recordAction(ActivityRequest requestCode) {
        switch (requestCode) {
            case ALERT_MENU_SELECTION:
                this.actionCount += 3;
                break;
            case ARTCILE_SELECTION:
                this.actionCount += 2;
                break;
            case MENU_SELECTION:
                this.actionCount++;
                break;
            case MAP_MODE_SELECTION:
                this.actionCount++;
                break;
            case MAP_SLIDING:
                this.actionCount++;
                break;
            case PERIOD_SELECTION:
                this.actionCount++;
                break;
            case BACK_PRESSED:
                break;
            default:
                break;
        }
        return 1;
    }

    /**
     * For CITY_FORECAST_KEY, returns true only when the repository has no city for cityId and the
     * set stored under cityId is missing or lacks the category. For other categories only the set
     * check applies. Example: for category "countryforecast" with no set under "12", the result is
     * true.
     */
    @Override
    public boolean shouldShowAd(String category, String cityId) {
        if (CITY_FORECAST_KEY.equals(category)) {
            City city = forecastRepository.getCity(cityId);
            if (city == null && (this.selectedGroups.get(cityId) == null || this.selectedGroups.get(cityId) != null && !this.selectedGroups.get(cityId).contains(category))) {
                return true;
            }
            return false;
        } else {

            if (this.selectedGroups.get(cityId) == null) {
                return true;
            } else if(this.selectedGroups.get(cityId)!=null && !this.selectedGroups.get(cityId).contains(category)){
                return true;
            }
            return false;
        }
    }

    /**
     * Rebuilds every endpoint from the new host, including weatherDetailUrl, which the constructor
     * leaves empty. mapsUrl and locationsUrl are static, so the change is visible to all
     * instances.
     */
    @Override
    public void setServerHost(String host) {
          this.serverHost = host;
        indexUrl = "https://"+serverHost+"/api/indexstore.php";
        commentsUrl = "http://"+serverHost+"/api/comments/commentslist.php?p=comments214list";
        articleUrl = "http://"+serverHost+"/api/articledetails.php?p=articles58descpt";
        addCommentUrl = "http://"+serverHost+"/api/comments/addcom.php";
        addLikeUrl = "http://"+serverHost+"/api/likes/add_like.php";
        weatherDetailUrl = "http://"+serverHost+"/api/weatherdetail.php?p=articles58descpt";
        mapsUrl = "http://"+serverHost+"/api/maps.php";
        locationsUrl = "http://"+serverHost+"/api/locations.php?city=";
    }


    /**
     * Each call notifies listeners, even when the timestamp is unchanged.
     */
    @Override
    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
        this.notifyListeners();
    }

    @Override
    public void setDisplayedCity(String display) {
        this.displayedCityLabel=display;
        notifyListeners();
    }

    @Override
    public String getMainServer(Context applicationContext) {
        SharedPreferences prefreneces  = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        return prefreneces.getString("mainserver","ar.weatherhost.example");
    }

    @Override
    public AdRequest buildAdRequest() {

        AdRequest adRequest;
        if (isPersonalized() && !getConsentStatus().equals(ConsentStatus.PERSONALIZED)) {

            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            adRequest = new AdRequest.Builder().build();
        }

        return adRequest;
    }


    /**
     * The new listener is called immediately on the caller's thread. Later updates arrive through
     * notifyListeners on the UI thread.
     */
    @Override
    public void addListener(CityDataListener listener) {
        this.listeners.add(listener);
        listener.onDataChanged();
    }

    @Override
    public void removeListener(CityDataListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Each branch re-reads its key using the same default as attachActivity and calls the matching
     * setter only when the value differs. Unrelated keys are ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(key.equals("tunisiadisplayedfavoriscity")){
            String newValue =  sharedPreferences.getString("tunisiadisplayedfavoriscity","تونس");
            if(newValue!=null && !newValue.equals(getDisplayedCity())){
                setDisplayedCity(newValue);

            }
        }else if(key.equals("TunisiaCityIdString")){
            // The repository is fetched again from ServiceLocator here, and the new id is applied
            // only when the repository returns a city with a non-null id that differs from
            // getDisplayedCity().
            String newValue =  sharedPreferences.getString("TunisiaCityIdString","84");
            forecastRepository = ServiceLocator.INSTANCE.get(ForecastRepository.class.getName());
            City city = forecastRepository.getCity(newValue);
            if(newValue!=null && city!=null && city.getCityId() !=null && !city.getCityId().equals(getDisplayedCity())){
                setCityId(newValue);

            }
        }else if(key.equals("favorisdisplay")){
            boolean newValue =  sharedPreferences.getBoolean("favorisdisplay",true);
            if(newValue!=favorisDisplay){
                setFavorisDisplay(newValue);
            }
        }else if(key.equals("animatedicons")){
            boolean newValue =  sharedPreferences.getBoolean("animatedicons",true);
            if(newValue!=isTemperatureAnimated()){
                setAnimatedIcons(newValue);

            }
        }else if(key.equals("alertdisplay")){
            boolean newValue =  sharedPreferences.getBoolean("alertdisplay",true);
            if(newValue!=this.isAlertsDisplayed()){
                setAlertsDisplay(newValue);

            }
        }else if(key.equals("temperature")){
           String newValueStr =  sharedPreferences.getString("temperature","c");
            TemperatureUnit tUnit = TemperatureUnit.C;
            if(newValueStr.equals("f")){
                tUnit = TemperatureUnit.F;
            }
            if(!this.temperatureUnit.equals(tUnit)) {

                this.setTemperatureUnit(tUnit);
            }
        }else if(key.equals("wind")){
            String newValueS =  sharedPreferences.getString("wind","kmph");
            SpeedUnit sUnit = SpeedUnit.KMPH;
            if(newValueS.equals("mph")){
                sUnit = SpeedUnit.MPH;
            }
            if(!this.windUnit.equals(sUnit)) {

                this.setSpeedUnit(sUnit);
            }
        }
    }

    @Override
    public void setPeriodOverride(ForecastDay newPeriod) {
        this.periodOverride = newPeriod;
        notifyListeners();
    }

    /**
     * Adds the same action weights as recordAction, stores the target intent, and then either
     * shows a ready interstitial on back navigation or navigates directly. On a back press the
     * navigation happens through showMainFragment; otherwise pendingIntent is started.
     */
    @Override
    public int handleNavigation(ActivityRequest requestCode, Intent targetIntent,Activity destinationActivity) {
        // True when selectedMap contains "A" or the request is neither MAP_MODE_SELECTION nor
        // PERIOD_SELECTION. A back press is neither of those, so the value is true whenever this
        // branch can show an ad.
        boolean mapAd = (this.selectedMap.contains("A") || (!requestCode.equals(ActivityRequest.MAP_MODE_SELECTION)   && !requestCode.equals(ActivityRequest.PERIOD_SELECTION)));
        boolean flash = this.selectedMap.contains("F") ;
        this.pendingIntent = targetIntent;
        switch (requestCode) {
            case ALERT_MENU_SELECTION:
                this.actionCount += 3;
                break;
            case ARTCILE_SELECTION:
                this.actionCount += 2;
                break;
            case MENU_SELECTION:
                this.actionCount++;
                break;
            case MAP_MODE_SELECTION:
                this.actionCount++;
                break;
            case MAP_SLIDING:
                this.actionCount++;
                break;
            case PERIOD_SELECTION:
                this.actionCount++;
                break;
            case BACK_PRESSED:
                break;
            default:
                break;
        }

        // an interstitial may only be shown on back navigation, once enough actions were recorded
        int adType = this.getDefaultAdType();
        // Example: the threshold starts at getDefaultAdType() (3). Two article selections make
        // actionCount 4, which reaches 3 while screenCount 0 is below 2, so a loaded ad is shown.
        // After that, the counter is 0, screenCount is 1, and the threshold becomes
        // getMaxAdsCount() (6).
        if (showAds && ActivityRequest.BACK_PRESSED.equals(requestCode)) {
            if (adShown)
                adType = this.getMaxAdsCount();
            if (actionCount >= adType && screenCount < getMaxInterstitialsLimit()) {
                if (interstitialAd != null) {
                    // Navigation after an ad happens in onAdDismissedFullScreenContent, which
                    // returns to the main fragment.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Clearing the reference means a shown ad is never shown again.
                            interstitialAd = null;
                            Log.d("TAG", "The ad was shown.");
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            if( mainActivity!=null)
                                mainActivity.showMainFragment();

                            Log.d("TAG", "The ad was dismissed.");
                        }
                    });
                    if (mapAd && interstitialAd != null) {
                        interstitialAd.show(mainActivity);
                        if (!adShown) {
                            adShown = true;
                        }
                        actionCount = 0;
                        screenCount++;
                        // The next ad starts loading right away, so it can be ready for the next
                        // threshold crossing.
                        loadInterstitialAd();
                    }
                } else {
                    if(ActivityRequest.BACK_PRESSED.equals(requestCode)) {
                        if(this.mainActivity!=null){
                            this.mainActivity.showMainFragment();
                        }

                    }else
                    if(mainActivity!=null  && this.pendingIntent !=null){
                        mainActivity.startActivity(this.pendingIntent);
                    }

                }
            } else {

                // Taken when the action count is too low or the session cap is reached. For
                // example, once screenCount is 2, each back press just returns to the main
                // fragment.
                if(ActivityRequest.BACK_PRESSED.equals(requestCode)) {
                    if(this.mainActivity!=null){
                        this.mainActivity.showMainFragment();
                    }

                }else
                if(mainActivity!=null && pendingIntent !=null){
                    mainActivity.startActivity(this.pendingIntent);
                }

            }
        }else{
            // Taken when ads are off or the request is not a back press. A non-back request starts
            // the stored intent only when an activity is attached.
            if(ActivityRequest.BACK_PRESSED.equals(requestCode)) {
                if(this.mainActivity!=null){
                    this.mainActivity.showMainFragment();
                }

            }else
            if(mainActivity!=null && pendingIntent !=null){
                mainActivity.startActivity(this.pendingIntent);
            }
        }

        return 1;
    }

    /**
     * Each value is wrapped in a one-element list so that Ion can send the map as form fields. The
     * package lookup comes first, so if it throws, the map comes back empty.
     */
    @Override
    public Map<String, List<String>> buildRequestParams() {
        Map<String, List<String>> params = new HashMap<>();
        try {
            PackageInfo pInfo = MeteoMaroc.getAppContext().getPackageManager().getPackageInfo(MeteoMaroc.getAppContext().getPackageName(), 0);

            String version =String.valueOf(pInfo.versionCode);

            FirebaseAuth mAuth = FirebaseAuth.getInstance();

            if(mAuth!=null){
                mAuth.getCurrentUser();
            }

            // Uses the displayed city name field (setDisplayedCityName), not the
            // displayedCityLabel shown on screen.
            params.put("prctoken", Arrays.asList(new String[]{ PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.getAppContext()).getString("prctoken","none")}));
            params.put("pd", Arrays.asList(new String[]{getDisplayedCityName()}));

            params.put("appversion", Arrays.asList(new String[]{ version}));
            params.put("applanguage", Arrays.asList(new String[]{"AR"}));
            params.put("appname", Arrays.asList(new String[]{ "TunisiaWeather"}));
            params.put("mapid", Arrays.asList(new String[]{"20"}));
            params.put("country", Arrays.asList(new String[]{URLEncoder.encode("Tunisia", "UTF-8")}));
            params.put("countryid", Arrays.asList(new String[]{Integer.toString(3)}));
            // FirebaseAuth.getUid returns null when no user is signed in, so this entry may hold a
            // null value.
            params.put("uid", Arrays.asList(new String[]{mAuth.getUid()}));
            params.put("fid", Arrays.asList(new String[]{getUserIdValue()}));
            params.put("lang", Arrays.asList(new String[]{"ARABIC"}));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
        if(!loading)
            this.loadingText="";
        notifyListeners();
    }


    @Override
    public void setDayPeriod(ForecastDay day, DayPeriod period) {

        WebView mWebView = (WebView) mainActivity.findViewById(com.seltevex.meteotunisiearabic.R.id.webview);
        if(period == DayPeriod.EVENING || period == DayPeriod.NIGHT) {
        }
        this.dayPeriods.put(day,period);
        this.updateDayView(day, period, WeatherText.getForecastDate(day,this));
        this.notifyListeners();
    }

    private void updateDayView(ForecastDay day, DayPeriod period,String forecastDate) {

    }



    @Override
    public int getAdType(AdProvider adProvider) {
        switch (adProvider){
            case ADMOB:
                return this.admobAdType;
            case FACEBOOK:
                return this.facebookAdType;
            default:
                return this.thirdAdType;
        }

    }


    /**
     * Uses the placeholder unit id unless the registered presenter's AdConfig supplies a non-empty
     * one. It needs mainActivity as the load context, so it is called from attachActivity and
     * after each ad is shown.
     */
    public void loadInterstitialAd() {


        Handler handler = new Handler();

        String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

        // Reads the config through ServiceLocator rather than this object's adConfig field, so
        // setAdConfig only matters here on the registered instance.
        AppSettings settings = ServiceLocator.INSTANCE.get(WeatherPresenter.class.getName());
        AdConfig adConfig =  settings.getAdConfig();

        if(adConfig!=null && adConfig.getAdUnitId()!=null && !"".equals(adConfig.getAdUnitId()))
            adUnitId = adConfig.getAdUnitId();

            AdRequest interstitialAdRequest = new AdRequest.Builder().build();
            InterstitialAd.load(mainActivity,adUnitId, interstitialAdRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    interstitialAd = null;
                }
            });

        }

    public void setAlertsDisplay(boolean alertsDisplay) {
        this.alertsDisplay = alertsDisplay;
        notifyListeners();
    }


    /**
     * Changes made while no activity is attached are dropped, not queued. The posted runnable
     * iterates the listener collection as it stands when it runs on the UI thread.
     */
    private void notifyListeners() {
        if (mainActivity == null)
            return;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (CityDataListener listener : listeners) {
                    listener.onDataChanged();
                }
            }
        });
    }

    @Override
    public ForecastDay getSelectedDay() {
        return this.selectedDay;
    }

    @Override
    public Direction getAnimationMode() {
        return this.animationMode;
    }

    @Override
    public boolean isMapLoaded() {
        return this.mapLoaded;
    }

    @Override
    public boolean isNearbyEnabled() {
        return nearbyEnabled;
    }

    @Override
    public void setNearbyEnabled(boolean nearbyEnabled) {
        this.nearbyEnabled = nearbyEnabled;
    }

    @Override
    public void setTabIndex(int tabIndex){
        this.tabIndex = tabIndex;
    }

    @Override
    public int getTabIndex() {
        return this.tabIndex;
    }

    /**
     * Writes notifyFlag, which canShowAds reads. This is not the same flag as
     * setNotificationsEnabled and isNotifyEnabled, which use notifyEnabled.
     */
    public void setNotifyEnabled(boolean notifyEnabled){
        this.notifyFlag = notifyEnabled;
    }

    @Override
    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notifyEnabled = notificationsEnabled;
    }

    @Override
    public void setAdsEnabled(boolean enabled){
        this.adsEnabled = enabled;
    }

    @Override
    public void setAdsEnabled2(boolean enabled) {
        this.adsEnabled2 = enabled;
    }

    @Override
    public boolean isSearching() {
        return searching;
    }

    @Override
    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    @Override
    public boolean isAlertsEnabled() {
        return alertsEnabled;
    }

    public void setAlertsEnabled(boolean alertsEnabled) {
        this.alertsEnabled = alertsEnabled;
    }

    @Override
    public boolean isDayEnabled() {
        return dayEnabled;
    }

    @Override
    public void setDayEnabled(boolean dayEnabled) {
        this.dayEnabled = dayEnabled;
    }

    @Override
    public boolean isMapEnabled() {
        return mapEnabled;
    }

    @Override
    public void setMapEnabled(boolean mapEnabled) {
        this.mapEnabled = mapEnabled;
    }

    @Override
    public JsonArray getCityList() {
        return this.cityList;
    }

    @Override
    public void setCityList(JsonArray cityList) {
        this.cityList = cityList;
    }

    @Override
    public JsonArray getSecondaryCityList() {
        return this.secondaryCityList;
    }

    @Override
    public void setSecondaryCityList(JsonArray secondaryCityList) {
        this.secondaryCityList = secondaryCityList;
    }

    @Override
    public JsonArray getTertiaryCityList() {
        return this.tertiaryCityList;
    }

    @Override
    public void setTertiaryCityList(JsonArray tertiaryCityList) {
        this.tertiaryCityList = tertiaryCityList;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public String getCityId() {
        return this.cityId;
    }

    public String getUserIdValue() {
        return fallbackId;
    }

    /**
     * Returns maxAdsPerSession (2). It is the cap handleNavigation compares screenCount against,
     * and it is a different value from getMaxInterstitials and getMaxAdsPerSession.
     */
    public int getMaxInterstitialsLimit() {
        return this.maxAdsPerSession;
    }

    @Override
    public MainActivity getMainActivity() {
        return this.mainActivity;
    }

    @Override
    public void setPressed(boolean pressed) {
        this.pressedFlag = pressed;
    }

    @Override
    public boolean isPopMenuAvailable() {
        return pressedFlag;
    }

    /**
     * Despite its name, this returns the action threshold maxActions used before the first
     * interstitial.
     */
    public int getDefaultAdType(){
        return this.maxActions;
    }

    @Override
    public void setDefaultAdType(int maxActions) {
        this.maxActions = maxActions;
    }

    public int getMaxAdsCount(){
        return maxInterstitials;
    }

    @Override
    public void setMaxAdsCount(int maxInterstitials) {
        this.maxInterstitials = maxInterstitials;
    }

    public void setPersonalized(boolean personalized){
        this.personalizedAds=personalized;
    }

    public void setConsentStatus(ConsentStatus consentStatus){
        this.consentStatus = consentStatus;
    }
    /**
     * Replaces the id used for the "fid" parameter and the default returned by getUserRid.
     */
    public void setUserRid(String userRid){
        this.fallbackId =userRid;
    }

    @Override
    public boolean isPersonalized(){
        return this.personalizedAds;
    }
    public ConsentStatus getConsentStatus(){
        return this.consentStatus;
    }

    public InterstitialAd getInterstitialAd(){
        return this.interstitialAd;
    }

    @Override
    public int getCountryId(){
        return this.countryId;
    }

    @Override
    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    /**
     * Returns the live list from the most recent completed search, or null if no search has
     * completed yet.
     */
    @Override
    public ArrayList<CityItem> getCityResults() {
        return cityResults;
    }
    public String getDisplayedCityName(){
        return displayedCity;
    }

    public void setDisplayedCityName(String displayedCity) {
        this.displayedCity = displayedCity;
    }

    @Override
    public String getDisplayedCity() {
        return displayedCityLabel;
    }

    @Override
    public boolean isSharedEnabled() {
        return sharedEnabled;
    }

    @Override
    public void setSharedEnabled(boolean sharedEnabled) {
        this.sharedEnabled = sharedEnabled;
    }

    @Override
    public boolean isFavorisEnabled() {
        return favorisEnabled;
    }

    public void setFavorisEnabled(boolean favorisEnabled) {
        this.favorisEnabled = favorisEnabled;
    }

    @Override
    public boolean isFavorisDisplay() {
        return favorisDisplay;
    }

    public boolean isAlertsDisplayed() {
        return alertsDisplay;
    }

    @Override
    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
    }

    @Override
    public void setSwipeEnabled(boolean swipe){

        this.swipeOn =swipe;
    }

    @Override
    public boolean isSwipeEnabled(){
        return this.swipeOn;
    }

    @Override
    public void setHourlyList(boolean hourlyList) {
        this.hourlyList = hourlyList;
    }

    @Override
    public boolean isHourlyList() {
        return hourlyList;
    }

    @Override
    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    @Override
    public void setTimeVisible(boolean timeVisible) {
        this.timeVisible = timeVisible;
    }

    @Override
    public boolean canShowAds() {
        return this.notifyFlag && (Build.VERSION.SDK_INT > 19);
    }

    @Override
    public boolean isTemperatureAnimated() {
        return this.animatedIcons;
    }

    @Override
    public boolean isSplashEnabled() {
        return splashEnabled;
    }

    @Override
    public City getMapOverlay() {
        return this.mapOverlay;
    }

    @Override
    public Season getSeason() {
        return season;
    }

    @Override
    public void setSeason(Season season) {
        this.season = season;
    }

    @Override
    public WeatherMode getIndicator() {
        return currentIndicator;
    }

    @Override
    public ForecastDay getPeriodOverride() {
        return periodOverride;
    }

    @Override
    public List<String> getServers() {
        return this.servers;
    }

    public void setServers(List<String> servers) {
        this.servers = servers;
    }

    @Override
    public String getBannerAdUnitId() {
        return bannerAdUnitId;
    }

    @Override
    public void setBannerAdUnitId(String bannerAdUnitId) {
        this.bannerAdUnitId = bannerAdUnitId;
    }

    @Override
    public boolean isNightMode() {
        return nightMode;
    }

    public String getSelectedMap() {
        return selectedMap;
    }

    @Override
    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    @Override
    public boolean isWeatherLoaded() {
        return weatherLoaded;
    }

    @Override
    public void setWeatherLoaded(boolean weatherLoaded) {
        this.weatherLoaded = weatherLoaded;
    }

    @Override
    public String getMapBounds() {
        return mapBounds;
    }

    @Override
    public void setMapBounds(String mapBounds) {
        this.mapBounds = mapBounds;
    }

    @Override
    public String getQuery() {
        return searchQuery;
    }

    @Override
    public int getMaxInterstitialsPerDay() {
        return this.maxInterstitialsPerDay;
    }

    /**
     * Returns maxInterstitialsLimit2 (20), independent of the session cap used by
     * handleNavigation.
     */
    @Override
    public int getMaxInterstitials() {
        return this.maxInterstitialsLimit2;
    }

    @Override
    public int getAdCount() {
        if(this.isNearbyEnabled()) {
            return 5;
        }
       return 2;
    }

    @Override
    public int getMaxAdsPerSession() {
        return this.adsMax;
    }

    @Override
    public int getMaxActions(){
        return this.maxActionsValue;
    }

    @Override
    public void setMaxActions(int maxActionsValue) {
        this.maxActionsValue = maxActionsValue;
    }

    @Override
    public int getMaxPerSession() {
        return maxPerSession;
    }

    @Override
    public void setMaxPerSession(int maxPerSession) {
        this.maxPerSession = maxPerSession;
    }

    @Override
    public View getDayView(ForecastDay day) {
        return null;
    }

    @Override
    public void setForecastDate(String forecastDate) {
        this.forecastDate = forecastDate;
    }

    @Override
    public AdConfig getAdConfig() {
        return adConfig;
    }

    @Override
    public void setAdConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    @Override
    public TemperatureUnit getTemperatureUnit() {
        return temperatureUnit;
    }

    @Override
    public SpeedUnit getSpeedUnit() {
        return windUnit;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public String getCityName() {
        return cityName;
    }

    @Override
    public String getCityCode() {
        return cityCode;
    }

    @Override
    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    @Override
    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    @Override
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * parseColor reads #AARRGGBB strings, so the leading pair is alpha and both panel colours are
     * partly transparent.
     */
    @Override
    public int getHighlightColor() {
        return Color.parseColor("#cc9c162d");
    }

    @Override
    public int getPanelColor() {
        return Color.parseColor("#CC06294A");
    }

    /**
     * These fields are declared here rather than with the others. currentHour is written by
     * setForecastHour and read by getCurrentHour.
     */
    private boolean darkMode = false;
    private boolean timeEnabled = false;
    private boolean humidityMenu = false;
    private int currentHour = 0;

    @Override
    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    @Override
    public void setSplashEnabled(boolean splashEnabled) {
        this.splashEnabled = splashEnabled;
    }

    @Override
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    @Override
    public void setBannerEnabled(boolean bannerEnabled) {
        this.bannerEnabled = bannerEnabled;
    }

    @Override
    public boolean isBannerEnabled() {
        return bannerEnabled;
    }

    @Override
    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public String getLastMessage() {
        return lastMessage;
    }

    @Override
    public void setAlertsMapUrl(String alertsMapUrl) {
        this.alertsMapUrl = alertsMapUrl;
    }

    @Override
    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    @Override
    public void setTimeEnabled(boolean timeEnabled) {
        this.timeEnabled = timeEnabled;
    }

    /**
     * Stores into humidityMenu, which isHumidityMenuAvailable reads back.
     */
    @Override
    public void setHasHeader(boolean hasHeader) {
        this.humidityMenu = hasHeader;
    }

    @Override
    public boolean isHumidityMenuAvailable() {
        return humidityMenu;
    }

    @Override
    public void setForecastHour(int hour) {
        this.currentHour = hour;
    }

    @Override
    public int getCurrentHour() {
        return currentHour;
    }

    // Period thresholds for DayPeriods.periodFor: an hour above each one starts the next period
    // (slots 06, 12, 18 and 00 sit inside morning, noon, evening and night).
    @Override
    public int getNoonHour() {
        return 9;
    }

    @Override
    public int getEveningHour() {
        return 15;
    }

    @Override
    public int getNightHour() {
        return 21;
    }

    /**
     * Shares the connected flag: showing or hiding the pop layer changes isConnected() and
     * notifies listeners through setConnected.
     */
    @Override
    public void setPopLayerVisible(boolean visible) {
        setConnected(visible);
    }

    @Override
    public boolean isPopLayerVisible() {
        return isConnected();
    }

    @Override
    public String getSubtitle() {
        return titleText;
    }

    /** Most cities a user may follow for alerts. */
    @Override
    public int getMaxCities() {
        return 10;
    }
}
