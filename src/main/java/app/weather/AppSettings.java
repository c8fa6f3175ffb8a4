/*
 * Declares the contract for the app's shared settings and UI state, which covers units, the
 * selected forecast day and its period, connection and loading flags, city lists, server hosts,
 * and advertising limits and requests. Callers depend on this interface rather than on a concrete
 * class. Most members come in getter and setter pairs over one piece of state. A few members take
 * Android types (Context, Intent, Activity, View), so an implementation is expected to run
 * alongside the app's activities. Listeners for city data are registered and removed through a
 * matching addListener and removeListener pair.
 */
package app.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.gson.JsonArray;

import app.map.view.WeatherMode;
import app.resources.Direction;

import com.seltevex.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface AppSettings {

    /**
     * Returns a View for a given ForecastDay, so each day can have its own view.
     */
    View getDayView(ForecastDay day);


    ForecastDay getSelectedDay();


    SpeedUnit getSpeedUnit();


    boolean isConnected();


    int getTabIndex();


    void setLastUpdate(long lastUpdate);


    TemperatureUnit getTemperatureUnit();


    boolean isNightMode();


    /**
     * Pairs with removeListener below; the interface does not say how duplicate registrations are
     * handled.
     */
    void addListener(CityDataListener listener);


    void removeListener(CityDataListener listener);


    MainActivity getMainActivity();


    void setAdsEnabled(boolean adsEnabled);


    void setMapBounds(String mapBounds);


    /**
     * The day period is read and written per ForecastDay, so each day can carry its own period
     * choice instead of sharing one global value.
     */
    DayPeriod getDayPeriod(ForecastDay day);


    void setDayPeriod(ForecastDay day, DayPeriod period);


    void setTimeout(long timeout);

    void setAlertsEnabled(boolean alertsEnabled);

    void setDisplayedCityName(String displayedCity);

    void setSelectedDay(ForecastDay day);

    void addToGroup(String cityId, String group);

    void setConnected(boolean connected);

    void searchCities(String cityName);

    String getUserRid();

    /**
     * Takes the hosting MainActivity; getMainActivity returns the same type, but the interface
     * does not say what it returns before any activity is attached.
     */
    void attachActivity(MainActivity mainActivity);

    void setIndicator(WeatherMode mode);

    void setCityId(String cityId);

    void removeFromGroup(String cityId, String group);

    String getForecastDate();

    /**
     * Returns an int for an ActivityRequest; handleNavigation below takes the same request type
     * together with the target Intent and the destination Activity, and also returns an int.
     */
    int recordAction(ActivityRequest requestCode);

    boolean shouldShowAd(String category, String cityId);

    void setServerHost(String host);

    void setDisplayedCity(String display);

    /**
     * getMainServer is the only server lookup that needs a Context; getServers and setServerHost
     * take none.
     */
    String getMainServer(Context applicationContext);

    AdRequest buildAdRequest();

    void setPeriodOverride(ForecastDay newPeriod);

    int handleNavigation(ActivityRequest requestCode, Intent targetIntent,Activity destinationActivity);

    /**
     * Each parameter name maps to a list of values, so one name can carry several values in a
     * request.
     */
    Map<String, List<String>> buildRequestParams();

    void setLoading(boolean loading);

    /**
     * Maps an AdProvider to an int code rather than to an object.
     */
    int getAdType(AdProvider adProvider);

    Direction getAnimationMode();

    boolean isMapLoaded();

    boolean isNearbyEnabled();

    void setNearbyEnabled(boolean nearbyEnabled);

    void setTabIndex(int tabIndex);

    void setNotificationsEnabled(boolean notificationsEnabled);

    void setAdsEnabled2(boolean enabled);

    boolean isSearching();

    void setSearching(boolean searching);

    boolean isAlertsEnabled();

    boolean isDayEnabled();

    void setDayEnabled(boolean dayEnabled);

    boolean isMapEnabled();

    void setMapEnabled(boolean mapEnabled);

    /**
     * Three city lists are held as Gson JsonArray values, each with its own getter and setter, so
     * callers deal with raw JSON elements; getCityResults, in contrast, returns typed CityItem
     * entries.
     */
    JsonArray getCityList();

    void setCityList(JsonArray cityList);

    JsonArray getSecondaryCityList();

    void setSecondaryCityList(JsonArray secondaryCityList);

    JsonArray getTertiaryCityList();

    void setTertiaryCityList(JsonArray tertiaryCityList);

    String getCityId();

    void setPressed(boolean pressed);

    void setDefaultAdType(int maxActions);

    void setMaxAdsCount(int maxInterstitials);

    boolean isPersonalized();

    int getCountryId();

    void setCountryId(int countryId);

    ArrayList<CityItem> getCityResults();

    String getDisplayedCity();

    boolean isSharedEnabled();

    void setSharedEnabled(boolean sharedEnabled);

    boolean isFavorisEnabled();

    boolean isFavorisDisplay();

    void setShowAds(boolean showAds);

    void setSwipeEnabled(boolean swipe);

    boolean isSwipeEnabled();

    void setHourlyList(boolean hourlyList);

    boolean isHourlyList();

    void setScrollEnabled(boolean scrollEnabled);

    boolean isScrollEnabled();

    void setTimeVisible(boolean timeVisible);

    boolean canShowAds();

    boolean isTemperatureAnimated();

    boolean isSplashEnabled();

    City getMapOverlay();

    Season getSeason();

    void setSeason(Season season);

    WeatherMode getIndicator();

    ForecastDay getPeriodOverride();

    List<String> getServers();

    String getBannerAdUnitId();

    void setBannerAdUnitId(String bannerAdUnitId);

    boolean isNotifyEnabled();

    boolean isWeatherLoaded();

    void setWeatherLoaded(boolean weatherLoaded);

    String getMapBounds();

    String getQuery();

    /**
     * The ad limits are separate int getters for per-day, per-session, per-action and overall
     * counts; only some of them have setters here, so the rest are read-only through this
     * interface.
     */
    int getMaxInterstitialsPerDay();

    int getMaxInterstitials();

    int getAdCount();

    int getMaxAdsPerSession();

    int getMaxActions();

    void setMaxActions(int maxActionsValue);

    int getMaxPerSession();

    void setMaxPerSession(int maxPerSession);

    void setForecastDate(String forecastDate);

    AdConfig getAdConfig();

    void setAdConfig(AdConfig adConfig);

    boolean isLoading();

    String getCityName();

    String getCityCode();

    void setCityCode(String cityCode);

    void setUserCode(String userCode);

    int getHighlightColor();

    int getPanelColor();

    boolean isAdsEnabled();

    void setSplashEnabled(boolean splashEnabled);

    void setNightMode(boolean nightMode);

    void setBannerEnabled(boolean bannerEnabled);

    boolean isBannerEnabled();

    void setLastMessage(String lastMessage);

    String getLastMessage();

    void setAlertsMapUrl(String alertsMapUrl);

    void setDarkMode(boolean darkMode);

    void setTimeEnabled(boolean timeEnabled);

    void setHasHeader(boolean hasHeader);

    boolean isHumidityMenuAvailable();

    /**
     * setForecastHour takes an hour as an int, and the getters below return the hours tied to the
     * current time and to the noon, evening and night periods.
     */
    void setForecastHour(int hour);

    int getCurrentHour();

    int getNoonHour();

    int getEveningHour();

    int getNightHour();

    boolean isPopMenuAvailable();

    void setPopLayerVisible(boolean visible);

    boolean isPopLayerVisible();

    String getSubtitle();

    int getMaxCities();
}
