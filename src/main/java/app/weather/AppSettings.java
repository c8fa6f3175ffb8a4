package app.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.ads.AdRequest;
import app.groups.Group;
import app.map.view.WeatherMode;
import app.resources.Direction;

import com.seltevex.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Application-wide settings and state shared by screens. It covers user preferences, account data,
 * the selected city and day, and access to the main activity.
 */
public interface AppSettings {
    void setForecastDay(ForecastDay day);

    int getRefreshCount();

    void setShowSettings(boolean show);

    String getHomeUrl();

    int getWindowMode();

    boolean isWideLayout();

    ArrayList<CityItem> getCityItems();

    void saveString(String key, String value);

    boolean isPremium();

    List<String> getFavoriteCityIds();

    void setWideLayout(boolean wide);

    boolean isOnlyWifi();

    Group getPrimaryGroup();

    void setOnlyWifi(boolean onlyWifi);

    void setLanguageCode(String languageCode);

    /**
     * Each ForecastDay has its own view and its own DayPeriod (see getDayPeriod and setDayPeriod),
     * so callers pass the day they mean.
     */
    View getDayView(ForecastDay day);

    ForecastDay getSelectedDay();

    void setApiKey(String apiKey);

    void setFontSize(int fontSize);

    void setPremium(boolean premium);

    void setVersion(String version);

    void setOffline(boolean offline);

    void setGpsEnabled(boolean gpsEnabled);

    WeatherMode getWeatherMode();

    String getLanguageCode();

    void setSelectedCityId(String cityId);

    boolean isOffline();

    void setAutoRefresh(boolean autoRefresh);

    String getApiKey();

    int getTextSize();

    void setPrimaryGroup(Group group);

    void setLayout(LayoutMode layout);

    int getUpdateInterval();

    SpeedUnit getSpeedUnit();

    boolean isConnected();

    void setMainActivity(MainActivity mainActivity);

    boolean isRefreshing();

    void setShowFeeds(boolean showFeeds);

    void setWeatherMode(WeatherMode weatherMode);

    void setTheme(Theme theme);

    void setSecondaryGroup(Group group);

    String getVersion();

    void setLoadCount(int loadCount);

    boolean isGpsEnabled();

    void setToken(String token);

    /**
     * Stores the email and password as a pair. checkCredentials takes the same two values for
     * comparison.
     */
    void saveCredentials(String email, String password);

    String getSelectedCityId();

    boolean isAutoRefresh();

    void setFullscreen(boolean fullscreen);

    /**
     * Maps an activity request to an index. onActivityResult takes the same request type, so the
     * two should be kept consistent.
     */
    int getActivityIndex(ActivityRequest request);

    void setCompactMode(boolean compactMode);

    int getRetryCount();

    int getTabIndex();

    AdRequest getAdRequest();

    void setAlertsEnabled(boolean alertsEnabled);

    boolean isShowFeeds();

    void setHomeUrl(String homeUrl);

    int getLoadCount();

    void setUpdateInterval(int updateInterval);

    void setNotifications(boolean notifications);

    void setLastUpdate(long lastUpdate);

    boolean isFullscreen();

    boolean isCompactMode();

    void setUserName(String userName);

    int getTemperatureUnit();

    void setDarkTheme(boolean darkTheme);

    ForecastDay getCurrentDay();

    Theme getTheme();

    boolean isSoundEnabled();

    boolean isNightMode();

    MapMode getMapMode();

    String getThemeName(Context context);

    Group getSecondaryGroup();

    void setMetric(boolean metric);

    LayoutMode getLayout();

    Direction getDirection();

    City getSelectedCity();

    boolean isSnowAlerts();

    void setTertiaryGroup(Group group);

    String getUserEmail();

    void setRequestInFlight(boolean inFlight);

    boolean isLoggedIn();

    boolean isEnabled();

    void setTextSize(int textSize);

    int getMapZoom();

    boolean isRegistered();

    Group getTertiaryGroup();

    void addListener(CityDataListener listener);

    void setCityIndex(int cityIndex);

    boolean checkCredentials(String email, String password);

    void setCurrentDay(ForecastDay currentDay);

    boolean isDebug();

    String getToken();

    void setColorMode(int colorMode);

    String getTimeZone();

    /**
     * Handles a returned activity result for the given request and returns an int chosen by the
     * implementation.
     */
    int onActivityResult(ActivityRequest request, Intent data, Activity activity);

    Map<String, List<String>> getHeaders();

    MainActivity getMainActivity();

    boolean isMapVisible();

    void setRegionId(String regionId);

    void setAdsEnabled(boolean adsEnabled);

    void setSearchQuery(String query);

    String getUserName();

    /**
     * The period is stored per ForecastDay, so different days can show different periods.
     */
    DayPeriod getDayPeriod(ForecastDay day);

    int getFontSize();

    void setDayPeriod(ForecastDay day, DayPeriod period);

    void setVerbose(boolean verbose);

    void setTimeout(long timeout);

    int getPanelIndex(PanelItem item);

    boolean isRainAlerts();

    boolean isFirstRun();
}
