/*
 * Runs the app's launch screen. It loads remote settings, orders the forecast servers, gathers ad
 * consent and fetches the country forecast bundle, then may show an interstitial ad before handing
 * off to MainActivity. onCreate starts billing, messaging and a Remote Config fetch; when that
 * fetch completes, loadRemoteConfig orders the server queue and starts the consent request, the
 * data fetch and a 10 s ad fallback timer. fetchWeatherData works through HTTP POSTs and Firestore
 * reads until one yields a MapData, and applyMapData writes it into the shared AppSettings,
 * AdConfig and ForecastRepository. The asynchronous callbacks share boolean flags such as
 * mainStarted, adShown, timeoutReached and adDismissed, and their paths converge on
 * openMainScreen, whose mainStarted guard stops MainActivity from being started twice.
 */
package com.seltevex;

import app.core.registry.ServiceLocator;
import app.core.registry.WeatherText;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import resources.SessionResult;
import app.weather.AdConfig;
import app.weather.CityForecast;
import app.weather.City;
import app.weather.DayForecast;
import app.weather.DayPeriod;
import app.weather.ForecastSlot;
import app.weather.ForecastRepository;
import app.weather.AppSettings;
import app.weather.Season;
import app.weather.WeatherPresenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.apps.managers.Cd;
import com.apps.managers.Datum;
import com.apps.managers.Forecast;
import com.apps.managers.MapData;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.seltevex.meteotunisiearabic.R;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.google.gson.Gson;
import com.google.firebase.FirebaseApp;

public class SplashDeep extends Activity {
  /**
   * Created in onCreate and read only by loadRemoteConfig, after fetchAndActivate has completed.
   */
  private FirebaseRemoteConfig remoteConfig;
  /**
   * Holds a loaded interstitial only from onAdLoaded until it is shown. It is cleared once shown,
   * on load failure, on back press and in onDestroy.
   */
  InterstitialAd interstitialAd;
  /**
   * Stays null unless the consent status comes back UNKNOWN. The 10 s fallback timer reads it so
   * that no ad load starts while the form is on screen.
   */
  ConsentForm consentForm;
  /*
   * Billing Client
   */
  private PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

    }

  };
  /**
   * Queue of forecast sources tried in order. The entry "fst" makes fetchWeatherData read the
   * Firestore document instead of posting to a host. It is seeded in onCreate and replaced in
   * loadRemoteConfig.
   */
  List<String> serverList;
  /**
   * These three flags together form openMainScreen's leave-without-data condition: it proceeds
   * with no data once both HTTP attempts have failed and the Firestore attempt has finished.
   */
  private boolean firstServerFailed = false;
  private boolean secondServerFailed = false;
  private boolean firestoreLoaded = false;
  /**
   * Set by the wait timer in loadInterstitialAd. After that, any later data arrival calls
   * openMainScreen whatever the ad flags say.
   */
  private boolean timeoutReached = false;
  boolean skipAds = false;
  /**
   * Cleared by the first finger press in onTouchEvent.
   */
  protected boolean waitForTouch = true;
  protected int splashDelayMs = 500;
  private boolean adShown = false;
  /**
   * Set just before startActivity. Every launch path tests it, so at most one MainActivity start
   * comes from this screen.
   */
  private boolean mainStarted = false;
  /**
   * Set in onStop.
   */
  private boolean stopped = false;
  /**
   * Set as the first step of loadInterstitialAd. The consent callbacks and the 10 s timer check it
   * before calling, so later triggers skip the load.
   */
  private boolean adLoadStarted = false;
  /**
   * With these two flags false, a data callback launches directly only when both the interstitial
   * (swipe) flag and the ads flag are off in AppSettings.
   */
  private boolean allowDirectLaunch = false;
  private boolean ignoreAdLoaded = false;
  boolean remoteConfigFetched = false;
  private boolean enabled = true;
  /**
   * Set when the interstitial is closed; like timeoutReached, it lets a late data arrival proceed
   * to the main screen.
   */
  private boolean adDismissed = false;
  /**
   * Every Timer created here is added to this list so that onDestroy can cancel them all.
   */
  private final List<Timer> timers = new ArrayList<>();

  /**
   * Détermine si le réseau est disponible.
   */
  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isConnectedOrConnecting();
  }

  /**
   * getResult throws on a failed Task, so a failed token fetch returns before reading it.
   */
  private static void onTokenTask(Task<String> task) {
    if (!task.isSuccessful()) {
      return;
    }
    String token = task.getResult();
  }

  /**
   * Runs on the UI thread when the Remote Config fetch completes. It copies feature flags to the
   * presenter, rebuilds serverList, saves the preferred pair of hosts, and then starts consent and
   * the data fetch.
   */
  final void loadRemoteConfig(final WeatherPresenter presenter) {
    presenter.setDisplayedCityName(remoteConfig.getString("maindatapd"));
    presenter.setSharedEnabled(remoteConfig.getBoolean("wreport"));
    presenter.setFavorisEnabled(remoteConfig.getBoolean("wnotification"));
    presenter.setAlertsEnabled(remoteConfig.getBoolean("wnotification"));

    // The servers value is split on dashes, so "a-b-fst" becomes [a, b, fst]. An empty value falls
    // back to the built-in queue of two hosts followed by fst.
    String remoteServers = remoteConfig.getString("servers");
    if (remoteServers != null && !"".equals(remoteServers)) {
      serverList.clear();
      serverList = new ArrayList<>(Arrays.asList(remoteServers.split("-")));
    } else {
      serverList.clear();
      serverList = new ArrayList<>(Arrays.asList("ar.forecasthost.example-fr.forecasthost.example-fst".split("-")));
    }
    presenter.setServers(serverList);
    // Notifications are switched on only when the configured server string mentions fst.
    presenter.setNotifyEnabled(remoteServers.contains("fst"));
    // The first saved host is the first of the first two entries that is not fst. For example,
    // [fst, a, b] gives a, and [a, fst, b] gives a. A one-entry queue uses that entry.
    String firstServer = serverList.size() >= 2
      ? (!"fst".equals(serverList.get(0)) ? serverList.get(0) : serverList.get(1))
      : (serverList.size() == 1 ? serverList.get(0) : "ar.forecasthost.example");
    // The second host starts as entry 1. When fst holds one of the first two slots and a third
    // entry exists, entry 2 is used instead, so [fst, a, b] saves (a, b) and [a, fst, b] also
    // saves (a, b).
    String secondServer = serverList.size() >= 2 ? serverList.get(1) : "fr.forecasthost.example";
    if (serverList.size() >= 3 && ("fst".equals(serverList.get(0)) || "fst".equals(serverList.get(1)))) {
      secondServer = serverList.get(2);
    }
    presenter.setServerHost(firstServer);
    presenter.saveServers(MeteoMaroc.getAppContext(), firstServer, secondServer);
    presenter.setServers(serverList);
    // Consent and data loading run in parallel; both finish through asynchronous callbacks that
    // meet in loadInterstitialAd and openMainScreen.
    requestConsent(presenter);
    initSession();
    // Fallback: after 10 s, an ad load starts if consent has not started one and no consent form
    // is showing. TimerTask runs on a background thread, so the work is posted to the UI thread.
    Timer timer = new Timer();
    timers.add(timer);
    timer.schedule(new TimerTask() {
      @Override
      public void run() {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (!adLoadStarted && (consentForm == null || (consentForm != null && !consentForm.isShowing()))) {
              loadInterstitialAd();
            }
          }
        });
      }
    }, 10000);
  }

  /**
   * Starts MainActivity and finishes the splash, once either the forecast data was applied (splash
   * enabled) or every source has failed. A VIEW intent opens an article; any other intent forwards
   * its city, latlng and actionname extras.
   */
  private void openMainScreen() {
    AppSettings settings = ServiceLocator.get(WeatherPresenter.class.getName());
    // mainStarted blocks a second launch. isSplashEnabled is set true by each successful data
    // path, and the three failure flags cover the case where no source answered.
    if (!mainStarted && ((firstServerFailed && secondServerFailed && firestoreLoaded) || settings.isSplashEnabled())) {
      Intent intentData = getIntent();
      // Deep links arrive as VIEW intents. Only an http or https URI on the expected host whose
      // path contains "/articles" starts MainActivity from this branch; a VIEW intent with any
      // other URI starts nothing here.
      if (intentData != null && Intent.ACTION_VIEW.equals(intentData.getAction())) {
        Uri data = intentData.getData();
        if (data != null) {
          String scheme = data.getScheme();
          if ("http".equals(scheme) || "https".equals(scheme)) {
            String host = data.getHost();
            String path = data.getPath();
            if ("android.forecasthost.example".equals(host) && (path != null && path.contains("/articles"))) {
              try {
                // A fixed default id is used when the URI carries no numeric fifth segment.
                int articleId = 11342;
                List<String> pathSegments = data.getPathSegments();
                System.out.println(" URI PATH" + pathSegments.size());
                // The article id is the fifth path segment, when it is numeric. For example,
                // /en/news/articles/weather/42 has segments en, news, articles, weather, 42, which
                // gives 42.
                if (pathSegments.size() >= 5 && isInteger(pathSegments.get(4))) {
                  articleId = Integer.parseInt(pathSegments.get(4));
                }
                Intent intent = new Intent(SplashDeep.this, MainActivity.class);
                intent.setAction(getIntent().getAction());
                intent.putExtra("city", getIntent().getStringExtra("city"));
                intent.putExtra("latlng", getIntent().getStringExtra("latlng"));
                intent.putExtra("actionname", "OPEN_ARTICLE_ACTION");
                intent.putExtra("ARTICLE_ID", articleId);
                // mainStarted is set before startActivity, so callbacks that run later on the UI
                // thread see the launch as done.
                finish();
                mainStarted = true;
                startActivity(intent);
              } catch (Exception e) {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
              }
            }
          }
        }
      } else {
        try {
          Intent intent = new Intent(SplashDeep.this, MainActivity.class);
          intent.setAction(getIntent().getAction());
          System.out.println(" Extras ... " + getIntent().getExtras());
          intent.putExtra("city", getIntent().getStringExtra("city"));
          intent.putExtra("latlng", getIntent().getStringExtra("latlng"));
          if (getIntent().getExtras() != null) {
            intent.putExtra("actionname", getIntent().getExtras().getString("actionname"));
          }
          finish();
          mainStarted = true;
          startActivity(intent);
        } catch (Exception e) {
          StringWriter errors = new StringWriter();
          e.printStackTrace(new PrintWriter(errors));
        }
      }
    }
  }

  /**
   * Writes a downloaded forecast bundle into the shared AppSettings and a new AdConfig, then
   * builds City, DayForecast and ForecastSlot objects into ForecastRepository. A null bundle
   * changes nothing.
   */
  private void applyMapData(MapData arr) {
    if (arr != null) {
      AppSettings settings = ServiceLocator.get(WeatherPresenter.class.getName());
      AdConfig listener = new AdConfig();
      settings.setForecastHour(arr.getHour());
      settings.setForecastDate(arr.getDate());
      listener.setDate(arr.getDate());

      String ad = arr.getAd();
      listener.setAd(ad);
      // An ad value of "infinite" gives a 3,600,000 ms timeout. A numeric value is read as
      // seconds, so "30" becomes 30,000 ms. "no" or null disables the timeout. Any other text
      // makes parseInt throw NumberFormatException out of this method.
      if (ad != null && !ad.equals("no")) {
        if (ad.equals("infinite")) {
          settings.setTimeEnabled(true);
          settings.setTimeout(3600000);
        } else {
          settings.setTimeEnabled(true);
          settings.setTimeout(Integer.parseInt(ad) * 1000);
        }
      } else {
        settings.setTimeEnabled(false);
        settings.setTimeout(3600000);
      }
      listener.setAdSmall(arr.getAdsmall());
      // For these flags only the exact string "1" switches the setting on; any other value, null
      // included, switches it off.
      if ("1".equals(arr.getAdsmall())) {
        settings.setDarkMode(true);
      } else {
        settings.setDarkMode(false);
      }
      listener.setPrem(arr.getPrem());
      // The prem flag can only switch nearby on; a value other than "1" leaves the earlier setting
      // unchanged.
      if ("1".equals(arr.getPrem())) {
        settings.setNearbyEnabled(true);
      }
      listener.setAdBig(arr.getAdbig());
      if ("1".equals(arr.getAdbig())) {
        settings.setShowAds(true);
      } else {
        settings.setShowAds(false);
      }
      if ("1".equals(arr.getAdarticles())) {
        settings.setNightMode(true);
        listener.setAdArticles("1");
      } else {
        settings.setNightMode(false);
        listener.setAdArticles("0");
      }
      settings.setDefaultAdType(arr.getActionsadtrigger1());
      settings.setMaxAdsCount(arr.getActionsadtrigger2());
      listener.setActionsAdTrigger(arr.getActionsadtrigger1());
      listener.setActionsAdTrigger(arr.getActionsadtrigger2());
      // "WINTER" is matched ignoring case; every other season value becomes SUMMER.
      if (arr.getSeason().equalsIgnoreCase("WINTER")) {
        settings.setSeason(Season.WINTER);
      } else {
        settings.setSeason(Season.SUMMER);
      }
      listener.setSeason(arr.getSeason());

      if ("1".equals(arr.getFanbig())) {
        settings.setTimeVisible(true);
      } else {
        settings.setTimeVisible(false);
      }
      listener.setFanBig(arr.getFanbig());
      if ("1".equals(arr.getAlaucnh())) {
        settings.setSwipeEnabled(true);
      } else {
        settings.setSwipeEnabled(false);
      }
      listener.setAdLaunch(arr.getAlaucnh());
      if (arr.getFlaunch().equals("1")) {
        settings.setAdsEnabled(true);
      } else {
        settings.setAdsEnabled(false);
      }
      listener.setFLaunch(arr.getFlaunch());
      if (arr.getAdlaunchtimeout() != null) {
        settings.setMaxActions(arr.getAdlaunchtimeout());
        listener.setAdLaunchTimeout(arr.getAdlaunchtimeout());
      }
      // An empty id is not stored in settings, but it is still passed on to AdConfig.
      if (arr.getBigaddid() != null && !"".equals(arr.getBigaddid())) {
        settings.setAlertsMapUrl(arr.getBigaddid());
      }
      if (arr.getBigaddid() != null) {
        listener.setBigAddId(arr.getBigaddid());
      }
      if (arr.getBigadpriority() != null) {
        settings.setBannerAdUnitId(arr.getBigadpriority());
        listener.setBigAdPriority(arr.getBigadpriority());
      }
      settings.setLastMessage(arr.getAlerttext());
      if (arr.getAlerttext() != null) {
        listener.setAlertText(arr.getAlerttext());
        listener.setAlertTextForeign(arr.getAlerttextforeign());
      }
      if ("1".equals(arr.isWaves())) {
        settings.setPressed(true);
      } else {
        settings.setPressed(false);
      }
      if (arr.isWaves() != null) {
        listener.setWaves(arr.isWaves());
      }
      if ("1".equals(arr.getGmaps())) {
        settings.setBannerEnabled(true);
        listener.setGmaps("1");
      } else {
        settings.setBannerEnabled(false);
        listener.setGmaps("0");
      }
      listener.setIm("0");
      if ("1".equals(arr.getIm())) {
        settings.setMapEnabled(true);
        listener.setIm("1");
      }
      if (arr.getGmapslimits() != null) {
        settings.setMapBounds(arr.getGmapslimits());
      }
      listener.setGmapsLimits(arr.getGmapslimits());
      // When the bundle gives no day count, AdConfig defaults to 7.
      if (arr.getDaysnumber() != null) {
        settings.setCountryId(arr.getDaysnumber());
        listener.setDaysNumber(arr.getDaysnumber());
      } else {
        listener.setDaysNumber(7);
      }
      if (arr.getAppid() != null) {
        listener.setAppId(arr.getAppid());
      }
      if (arr.getARTICLE_BIG_RECTANGLE_BANNER() != null) {
        listener.setArticleBigRectangleBanner(arr.getARTICLE_BIG_RECTANGLE_BANNER());
      }
      if (arr.getARTICLE_LIST_RECTANGLE() != null) {
        listener.setArticleListRectangle(arr.getARTICLE_LIST_RECTANGLE());
      }
      if (arr.getARTICLE_TOP_BANNER() != null) {
        listener.setArticleTopBanner(arr.getARTICLE_TOP_BANNER());
      }
      if (arr.getMAIN_PAGE_BANNER_BOTTOM() != null) {
        listener.setMainPageBannerBottom(arr.getMAIN_PAGE_BANNER_BOTTOM());
      }
      if (arr.getBigaddid() != null) {
        listener.setBigAddId(arr.getBigaddid());
      }
      // alertlevel becomes the tab index only when it parses as an int, so "2" gives tab 2 and "x"
      // is ignored.
      if (arr.getAlertlevel() != null && isInteger(arr.getAlertlevel())) {
        settings.setTabIndex(Integer.parseInt(arr.getAlertlevel()));
      }
      // pop, rh and uv can only switch their settings on; other values leave them as they were.
      if (arr.getPop() != null && "1".equals(arr.getPop())) {
        settings.setNotificationsEnabled(true);
      }
      if (arr.getRh() != null && "1".equals(arr.getRh())) {
        settings.setHasHeader(true);
      }
      if (arr.getUv() != null && "1".equals(arr.getUv())) {
        settings.setDayEnabled(true);
      }
      listener.setPop(arr.getPop());
      listener.setRh(arr.getRh());
      listener.setUv(arr.getUv());

      // The AdConfig is attached before the forecasts are built, so the ad settings are in place
      // even if a later parse throws.
      settings.setAdConfig(listener);
      ForecastRepository forecastCatalog = ServiceLocator.get(ForecastRepository.class.getName());
      // A bundle without forecasts is treated as an empty list, so only the settings are applied.
      List<Forecast> forecasts = arr.getForecasts() != null ? arr.getForecasts() : new ArrayList<Forecast>();
      for (Forecast forecast : forecasts) {
        // x feeds longitude and y feeds latitude, parsed as floats, with 0 when missing. wx and wy
        // set the high and low temperatures only when present.
        City city = new CityForecast();
        city.setCityName(forecast.getName());
        city.setCityId(forecast.getCityid());
        if (forecast.getX() != null) {
          city.setLongitude(Float.parseFloat(forecast.getX()));
        } else {
          city.setLongitude(0);
        }
        if (forecast.getY() != null) {
          city.setLatitude(Float.parseFloat(forecast.getY()));
        } else {
          city.setLatitude(0);
        }
        if (forecast.getWx() != null) {
          city.setHighTemp(Float.parseFloat(forecast.getWx()));
        }
        if (forecast.getWy() != null) {
          city.setLowTemp(Float.parseFloat(forecast.getWy()));
        }
        // Altitude and accuracy are set only when both of the forecast's latitude and longitude
        // strings exist, from those two values in that order.
        if (forecast.getLatitude() != null && forecast.getLongitude() != null) {
          city.setAltitude(Double.parseDouble(forecast.getLatitude()));
          city.setAccuracy(Double.parseDouble(forecast.getLongitude()));
        }
        city.setGmtLag(forecast.getGmtlag());
        // The city is registered before its days are read, because getCity below looks it up by
        // the same id.
        forecastCatalog.registerCity(city.getCityId(), city);
        for (Datum datum : forecast.getData()) {
          DayForecast dayForecast = new DayForecast();
          dayForecast.setSunrise(datum.getSunrise());
          dayForecast.setSunset(datum.getSunset());
          // Each cd entry becomes one time slot. tp, hm, sp, dir, p and qpf are parsed without
          // null checks, so a missing or non-numeric value throws.
          for (Cd forecastData : datum.getCds()) {
            ForecastSlot forecast2 = new ForecastSlot();
            forecast2.setCondition(WeatherText.parseCondition(forecastData.getCd()));
            forecast2.setTemp(Integer.parseInt(forecastData.getTp()));
            forecast2.setDay(datum.getDay());

            forecast2.setHumidity(Integer.parseInt(forecastData.getHm()));

            if (forecastData.getUv() != null) {
              forecast2.setUvIndex(Integer.parseInt(forecastData.getUv()));
            }

            forecast2.setWindSpeed(Integer.parseInt(forecastData.getSp()));
            // The direction arrives in degrees and is turned into the app's direction value by
            // WeatherText.
            forecast2.setWindDirection(WeatherText.windDirectionFromDegrees(Integer.parseInt(forecastData.getDir())));
            forecast2.setPop(Integer.parseInt(forecastData.getP()));
            forecast2.setPrecipitation(Float.parseFloat(forecastData.getQpf()));
            final String alert = forecastData.getAlrt();
            // Alerts are matched by substring, so "rain,thunder" sets both the rain and the
            // thunder flag.
            if (alert != null) {
              if (alert.contains("wind")) {
                forecast2.setWindAlert(true);
              }
              if (alert.contains("rain")) {
                forecast2.setRainAlert(true);
              }
              if (alert.contains("thunder")) {
                forecast2.setThunderAlert(true);
              }
            }
            final String wh = forecastData.getWh();
            if (wh != null) {
              forecast2.setWaveHeight(Float.valueOf(wh));
            }
            final String wt = forecastData.getWt();
            if (wt != null) {
              forecast2.setWaterTemp(Integer.valueOf(wt));
            }
            String hr = forecastData.getHr();
            // Hours "06", "00", "18" and "12" map to morning, night, evening and noon. A slot with
            // any other hour, or none, is parsed but not attached to the day.
            if (hr != null) {
              if (hr.equalsIgnoreCase("06")) {
                forecast2.setDayPeriod(DayPeriod.MORNING);
                dayForecast.setPeriod(DayPeriod.MORNING, forecast2);
              } else if (hr.equalsIgnoreCase("00")) {
                forecast2.setDayPeriod(DayPeriod.NIGHT);
                dayForecast.setPeriod(DayPeriod.NIGHT, forecast2);
              } else {
                if (hr.equalsIgnoreCase("18")) {
                  forecast2.setDayPeriod(DayPeriod.EVENING);
                  dayForecast.setPeriod(DayPeriod.EVENING, forecast2);
                } else if (hr.equalsIgnoreCase("12")) {
                  forecast2.setDayPeriod(DayPeriod.NOON);
                  dayForecast.setPeriod(DayPeriod.NOON, forecast2);
                }
              }
            }
          }
          // Days are keyed by both day and date. The whole bundle is stored under its country code
          // once per day, and each put overwrites the previous one with the same value.
          forecastCatalog.getCity(forecast.getCityid()).putForecast(datum.getDay(), datum.getDate(), dayForecast);
          forecastCatalog.getMapData().put(arr.getCountry(), arr);
        }
      }
    }
  }

  /**
   * Loads and shows an interstitial when the swipe flag is on, and starts a wait timer that opens
   * the main screen if no ad appeared. Callers check adLoadStarted first; this method sets it
   * immediately.
   */
  private void loadInterstitialAd() {
    adLoadStarted = true;
    AppSettings settings = ServiceLocator.get(WeatherPresenter.class.getName());
    // The ad unit id comes from the bigadpriority value that applyMapData stored as the banner ad
    // unit id.
    if (settings.isSwipeEnabled()) {
      AdRequest adRequest1 = new AdRequest.Builder().build();
      InterstitialAd.load(SplashDeep.this, settings.getBannerAdUnitId(), adRequest1, new InterstitialAdLoadCallback() {
        @Override
        public void onAdLoaded(InterstitialAd interstitialAd1) {
          interstitialAd = interstitialAd1;
          // Closing the ad is one of the events that moves on to the main screen.
          interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
              Log.d("TAG", "The ad was dismissed.");
              adDismissed = true;
              openMainScreen();
            }

            @Override
            public void onAdShowedFullScreenContent() {
              // The reference is dropped as soon as the ad is shown, so it cannot be shown a
              // second time.
              interstitialAd = null;
              Log.d("TAG", "The ad was shown.");
            }
          });

          // If MainActivity has already been started, the loaded ad is not shown.
          if (!mainStarted) {
            interstitialAd.show(SplashDeep.this);
            adShown = true;
          }
          Log.i("ProgressBarActivity", "onAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
          Log.i("ProgressBarActivity", loadAdError.getMessage());
          interstitialAd = null;
          openMainScreen();
        }
      });
    }
    // Wait limit in seconds from adlaunchtimeout, so a value of 5 fires after 5000 ms. If no ad
    // was shown by then, it marks the timeout and tries to leave.
    Timer timer1 = new Timer();
    timers.add(timer1);
    timer1.schedule(new TimerTask() {
      @Override
      public void run() {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            timeoutReached = true;
            if (!mainStarted && !adShown) {
              openMainScreen();
            }
          }
        });
      }
    }, settings.getMaxActions() * 1000);

    // With neither ad flag set, no ad will come, so the screen tries to leave right away.
    if (!settings.isAdsEnabled() && !settings.isSwipeEnabled()) {
      openMainScreen();
    }
  }

  /**
   * Asks the consent SDK for the user's status. It loads the ad directly when consent is not
   * required or already decided, shows the consent form when the status is UNKNOWN, and loads the
   * ad anyway on any error.
   */
  private void requestConsent(final WeatherPresenter presenter) {
    final ConsentInformation consentInformation = ConsentInformation.getInstance(this);
    String[] publisherIds = {"pub-0000000000000000"};
    consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
      @Override
      public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        presenter.setPersonalized(consentInformation.isRequestLocationInEeaOrUnknown());
        presenter.setConsentStatus(consentStatus);
        // No form is needed when nearby is on (the prem flag), when the request is outside the
        // EEA, or when a personalized or non-personalized choice is already recorded.
        if (presenter.isNearbyEnabled() || !consentInformation.isRequestLocationInEeaOrUnknown() || consentStatus.equals(ConsentStatus.PERSONALIZED) || consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {
          // consent not needed or already given
          if (!adLoadStarted) {
            loadInterstitialAd();
          }
          return;
        }
        if (consentStatus.equals(ConsentStatus.UNKNOWN)) {
          URL privacyUrl = null;
          try {
            // The privacy page URL carries the device language. If the URL is malformed, it stays
            // null and is passed to the form builder as is.
            privacyUrl = new URL("http://www.forecasthost.example/myprivacy.php?app=wtnar&lang=" + Locale.getDefault().getLanguage());
          } catch (MalformedURLException e) {
            e.printStackTrace();
          }

          consentForm = new ConsentForm.Builder(SplashDeep.this, privacyUrl)
            .withListener(new ConsentFormListener() {
                 @Override
                 public void onConsentFormLoaded() {
                   // Consent form loaded successfully.
                   if (!isFinishing()) {
                     consentForm.show();
                   }
                 }

                 @Override
                 public void onConsentFormOpened() {
                   // Consent form was opened.
                 }

                 @Override
                 public void onConsentFormClosed(
                   ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                   // The ad load starts whatever the user chose; the chosen status is not passed
                   // to the ad request here.
                   if (!adLoadStarted) {
                     loadInterstitialAd();
                   }
                   // Consent form was closed.
                 }

                 @Override
                 public void onConsentFormError(String errorDescription) {
                   if (!adLoadStarted) {
                     loadInterstitialAd();
                   }
                   // Consent form error.
                 }
               }
            ).withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption().build();
          consentForm.load();

        }
      }

      @Override
      public void onFailedToUpdateConsentInfo(String errorDescription) {
        if (!adLoadStarted) {
          loadInterstitialAd();
        }
        // User's consent status failed to update.
      }
    });
  }

  /**
   * Fetches the forecast bundle from up to three sources in order, stepping to the next source
   * when a source errors or returns nothing. The first successful source is applied and may launch
   * the main screen. When every source fails, the failure flags are set so openMainScreen can
   * proceed without data.
   */
  private void fetchWeatherData(Map<String, List<String>> params, final String server1, final String server2, final String server3) {
    AppSettings settings = ServiceLocator.get(WeatherPresenter.class.getName());
    // When the queue starts with fst and ads may be shown, the Firestore document is read first;
    // its "data" field holds the bundle as a JSON string parsed by Gson.
    if ("fst".equals(server1) && settings.canShowAds()) {
      FirebaseFirestore.getInstance().collection(WeatherPresenter.COUNTRY_FORECAST_KEY).document("TunisiaWeather").get()
        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
        @Override
        public void onComplete(Task<DocumentSnapshot> task) {
          AppSettings finalSettings1 = ServiceLocator.get(WeatherPresenter.class.getName());
          if (task.isSuccessful() && task.getResult().getData() != null) {
            DocumentSnapshot document = task.getResult();
            if (document.getData() != null) {
              Map<String, Object> fbData = document.getData();
              String json = (String) fbData.get("data");
              Gson gson = new Gson();
              MapData arr = gson.fromJson(json, MapData.class);
              applyMapData(arr);
              Log.d("Firestore", document.getId() + " Firestore=> " + json);
              finalSettings1.setSplashEnabled(true);
              firestoreLoaded = true;
              // && binds tighter than ||, so a reached timeout or a dismissed ad alone is enough
              // to call openMainScreen; otherwise the ad flags must allow a direct launch.
              // openMainScreen still rejects a second launch.
              if (!mainStarted && !adShown && (ignoreAdLoaded || !finalSettings1.isSwipeEnabled()) && (allowDirectLaunch || !finalSettings1.isAdsEnabled()) || timeoutReached || adDismissed) {
                openMainScreen();
              }
            }
          } else {
            Log.w("", "Error getting documents.", task.getException());
            firestoreLoaded = true;
            finalSettings1.setSplashEnabled(false);
            if (!"".equals(server1)) {
              Ion.with(MeteoMaroc.getAppContext())
                .load("POST", "https://" + server1 + "/api/indexstore.php")
                .setTimeout(10000).setBodyParameters(params)
                .as(new TypeToken<MapData>() {
                })
                .setCallback(new FutureCallback<MapData>() {
                  @Override
                  public void onCompleted(Exception error1, MapData arr) {
                    // A transport error and an empty reply both count as a failed source.
                    if (error1 != null || arr == null) {
                      ((AppSettings) ServiceLocator.get(WeatherPresenter.class.getName())).setSplashEnabled(false);
                      firstServerFailed = true;
                      if (!"".equals(server2)) {
                        Ion.with(MeteoMaroc.getAppContext())
                          .load("POST", "https://" + server2 + "/api/indexstore.php")
                          .setTimeout(10000).setBodyParameters(params)
                          .as(new TypeToken<MapData>() {
                          })
                          .setCallback(new FutureCallback<MapData>() {
                            @Override
                            public void onCompleted(Exception error2, MapData arr) {
                              if (error2 != null || arr == null) {
                                ((AppSettings) ServiceLocator.get(WeatherPresenter.class.getName())).setSplashEnabled(false);
                                secondServerFailed = true;
                                openMainScreen();
                              } else {
                                applyMapData(arr);
                                ((AppSettings) ServiceLocator.get(WeatherPresenter.class.getName())).setSplashEnabled(true);
                                if (!mainStarted && !adShown
                                  && (ignoreAdLoaded || !((AppSettings) ServiceLocator.get(WeatherPresenter.class.getName())).isSwipeEnabled())
                                  && (allowDirectLaunch || !((AppSettings) ServiceLocator.get(WeatherPresenter.class.getName())).isAdsEnabled())
                                  || timeoutReached || adDismissed) {
                                  openMainScreen();
                                }
                              }
                            }
                          });
                      }
                    } else {
                      applyMapData(arr);
                      ((AppSettings) ServiceLocator.get(WeatherPresenter.class.getName())).setSplashEnabled(true);
                      if (!mainStarted && !adShown
                        && (ignoreAdLoaded || !((AppSettings) ServiceLocator.get(WeatherPresenter.class.getName())).isSwipeEnabled())
                        && (allowDirectLaunch || !((AppSettings) ServiceLocator.get(WeatherPresenter.class.getName())).isAdsEnabled())
                        || timeoutReached || adDismissed) {
                        openMainScreen();
                      }
                    }
                  }
                }
                );
            }
          }
        }
      });
    } else {
      // A host first: POST the request parameters and map the reply onto MapData.
      Ion.with(MeteoMaroc.getAppContext())
        .load("POST", "https://" + server1 + "/api/indexstore.php")
        .setTimeout(10000).setBodyParameters(params)
        .as(new TypeToken<MapData>() {
        })
        .setCallback(new FutureCallback<MapData>() {
          @Override
          public void onCompleted(Exception error1, MapData arr) {
            if (error1 != null || arr == null) {
              ((AppSettings) ServiceLocator.get(WeatherPresenter.class.getName())).setSplashEnabled(false);
              firstServerFailed = true;
              // If the second entry is fst and ads may be shown, Firestore is tried next and
              // server3 after it. With the default queue of two hosts followed by fst, this branch
              // is not taken and the plain second POST below is used.
              if ("fst".equals(server2) && ((AppSettings) ServiceLocator.get(WeatherPresenter.class.getName())).canShowAds()) {
                FirebaseFirestore.getInstance().collection(WeatherPresenter.COUNTRY_FORECAST_KEY).document("TunisiaWeather").get()
                  .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                  @Override
                  public void onComplete(Task<DocumentSnapshot> task) {
                    AppSettings finalSettings1 = ServiceLocator.get(WeatherPresenter.class.getName());
                    if (task.isSuccessful() && task.getResult().getData() != null) {
                      DocumentSnapshot document = task.getResult();
                      if (document.getData() != null) {
                        Map<String, Object> fbData = document.getData();
                        String json = (String) fbData.get("data");
                        Gson gson = new Gson();
                        MapData arr = gson.fromJson(json, MapData.class);
                        applyMapData(arr);

                        Log.d("Firestore", document.getId() + " Firestore=> " + json);
                        finalSettings1.setSplashEnabled(true);
                        firestoreLoaded = true;
                        if (!mainStarted && !adShown && (ignoreAdLoaded || !finalSettings1.isSwipeEnabled()) && (allowDirectLaunch || !finalSettings1.isAdsEnabled()) || timeoutReached || adDismissed) {
                          openMainScreen();
                        }
                      }
                    } else {
                      Log.w("", "Error getting documents.", task.getException());
                      firestoreLoaded = true;
                      finalSettings1.setSplashEnabled(false);
                      // server3 is empty when the queue had fewer than three entries; in that case
                      // both failure flags end up set and the main screen is tried.
                      if (!"".equals(server3)) {
                        Ion.with(MeteoMaroc.getAppContext())
                          .load("POST", "https://" + server3 + "/api/indexstore.php")
                          .setTimeout(10000).setBodyParameters(params)
                          .as(new TypeToken<MapData>() {
                          })
                          .setCallback(new FutureCallback<MapData>() {
                            @Override
                            public void onCompleted(Exception error2, MapData arr) {
                              if (error2 != null || arr == null) {
                                ((AppSettings) ServiceLocator.get(WeatherPresenter.class.getName())).setSplashEnabled(false);
                                secondServerFailed = true;
                                // As a last resort after all three sources fail, the Firestore
                                // document is read directly.
                                fetchFirestoreWeather();
                              } else {
                                applyMapData(arr);
                                ((AppSettings) ServiceLocator.get(WeatherPresenter.class.getName())).setSplashEnabled(true);
                                if (!mainStarted && !adShown
                                  && (ignoreAdLoaded || !((AppSettings) ServiceLocator.get(WeatherPresenter.class.getName())).isSwipeEnabled())
                                  && (allowDirectLaunch || !((AppSettings) ServiceLocator.get(WeatherPresenter.class.getName())).isAdsEnabled())
                                  || timeoutReached || adDismissed) {
                                  openMainScreen();
                                }
                              }
                            }
                          });
                      } else {
                        secondServerFailed = true;
                        openMainScreen();
                      }
                    }
                  }
                });

              } else {
                // The second host is tried by plain POST; if it also fails, the fallback is the
                // direct Firestore read.
                Ion.with(MeteoMaroc.getAppContext())
                  .load("POST", "https://" + server2 + "/api/indexstore.php")
                  .setTimeout(10000).setBodyParameters(params)
                  .as(new TypeToken<MapData>() {
                  })
                  .setCallback(new FutureCallback<MapData>() {
                    @Override
                    public void onCompleted(Exception error2, MapData arr) {
                      if (error2 != null || arr == null) {
                        ((AppSettings) ServiceLocator.get(WeatherPresenter.class.getName())).setSplashEnabled(false);
                        secondServerFailed = true;
                        fetchFirestoreWeather();
                      } else {
                        applyMapData(arr);
                        ((AppSettings) ServiceLocator.get(WeatherPresenter.class.getName())).setSplashEnabled(true);
                        if (!mainStarted && !adShown
                          && (ignoreAdLoaded || !((AppSettings) ServiceLocator.get(WeatherPresenter.class.getName())).isSwipeEnabled())
                          && (allowDirectLaunch || !((AppSettings) ServiceLocator.get(WeatherPresenter.class.getName())).isAdsEnabled())
                          || timeoutReached || adDismissed) {
                          openMainScreen();
                        }
                      }
                    }
                  }
                  );
              }
            } else {
              applyMapData(arr);
              ((AppSettings) ServiceLocator.get(WeatherPresenter.class.getName())).setSplashEnabled(true);
              if (!mainStarted && !adShown
                && (ignoreAdLoaded || !((AppSettings) ServiceLocator.get(WeatherPresenter.class.getName())).isSwipeEnabled())
                && (allowDirectLaunch || !((AppSettings) ServiceLocator.get(WeatherPresenter.class.getName())).isAdsEnabled())
                || timeoutReached || adDismissed) {
                openMainScreen();
              }
            }
          }
        }
        );
    }
  }

  /**
   * Warns when offline but still starts the fetch, so failures move through the fallback chain.
   * Any exception is swallowed, and SUCCESS is returned in every case.
   */
  private SessionResult initSession() {
    if (!isNetworkAvailable(MeteoMaroc.getAppContext())) {
      Toast.makeText(SplashDeep.this, getString(R.string.no_connection),
        Toast.LENGTH_LONG).show();
    }
    try {
      Context context = MeteoMaroc.getAppContext();
      AppSettings settings = ServiceLocator.get(WeatherPresenter.class.getName());
      // The saved main server becomes the current host before the request parameters are built.
      String server = settings.getMainServer(context);
      settings.setServerHost(server);
      context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      fetchWithServers(serverList);
    } catch (Exception e) {
    }
    return SessionResult.SUCCESS;
  }

  /**
   * Builds the request parameters and passes the first three queue entries to fetchWeatherData,
   * with missing entries as empty strings. An empty queue starts no fetch.
   */
  private void fetchWithServers(List<String> serverQueue) {
    Context context = MeteoMaroc.getAppContext();
    AppSettings settings = ServiceLocator.get(WeatherPresenter.class.getName());
    String server = settings.getMainServer(context);
    settings.setServerHost(server);
    Map<String, List<String>> params = settings.buildRequestParams();

    try {
      // The country id and the forecast key are sent URL-encoded as single-value parameters. An
      // encoding failure is only printed.
      params.put("id", Arrays.asList(URLEncoder.encode("TunisiaWeather", "UTF-8")));
      params.put("api", Arrays.asList(URLEncoder.encode(WeatherPresenter.COUNTRY_FORECAST_KEY, "UTF-8")));
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (serverQueue.size() >= 1) {
      final String first = serverQueue.get(0);
      final String second = serverQueue.size() >= 2 ? serverQueue.get(1) : "";
      final String third = serverQueue.size() >= 3 ? serverQueue.get(2) : "";
      fetchWeatherData(params, first, second, third);
    }
  }

  /**
   * Final fallback, a direct read of the Firestore document. When ads may not be shown, Firestore
   * is skipped and the read is marked finished, so openMainScreen can leave once both HTTP
   * failures are recorded.
   */
  private void fetchFirestoreWeather() {
    AppSettings settings = ServiceLocator.get(WeatherPresenter.class.getName());
    if (settings.canShowAds()) {
      FirebaseFirestore.getInstance().collection(WeatherPresenter.COUNTRY_FORECAST_KEY).document("TunisiaWeather").get()
        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
        @Override
        public void onComplete(Task<DocumentSnapshot> task) {
          AppSettings settings = ServiceLocator.get(WeatherPresenter.class.getName());
          if (task.isSuccessful() && task.getResult().getData() != null) {
            DocumentSnapshot document = task.getResult();
            if (document.getData() != null) {
              Map<String, Object> fbData = document.getData();
              String json = (String) fbData.get("data");
              Gson gson = new Gson();
              MapData arr = gson.fromJson(json, MapData.class);
              applyMapData(arr);

              Log.d("Firestore", document.getId() + " Firestore=> " + json);
              settings.setSplashEnabled(true);
              firestoreLoaded = true;
              if (!mainStarted && !adShown && (ignoreAdLoaded || !settings.isSwipeEnabled()) && (allowDirectLaunch || !settings.isAdsEnabled()) || timeoutReached || adDismissed) {
                openMainScreen();
              }
            }
          } else {
            Log.w("", "Error getting documents.", task.getException());
            firestoreLoaded = true;
            settings.setSplashEnabled(false);
            // On failure, firestoreLoaded is set before the call, so together with both server
            // failures the main screen opens without data.
            openMainScreen();
          }
        }
      });
    } else {
      firestoreLoaded = true;
      openMainScreen();
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    interstitialAd = null;
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final WeatherPresenter presenter = ServiceLocator.get(WeatherPresenter.class.getName());

    // The billing connection is used only to read active subscriptions into preferences.
    BillingClient billingClient = BillingClient.newBuilder(SplashDeep.this)
      .setListener(purchasesListener).enablePendingPurchases()
      .build();

    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        // The BillingClient is ready. You can query purchases here.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), new PurchasesResponseListener() {
          @Override
          public void onQueryPurchasesResponse(BillingResult billingResult, List list) {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.getAppContext());
            SharedPreferences.Editor editor = preferences.edit();
            // The stored "prctoken" is the token of a subscription whose state is not 0
            // (UNSPECIFIED_STATE), and "none" otherwise. Every purchase in the list overwrites it,
            // so the last one wins. An empty or null list stores "none".
            if (list != null && list.size() > 0) {
              for (Purchase p : (List<Purchase>) list) {
                if (p.getPurchaseState() != 0) {
                  editor.putString("prctoken", p.getPurchaseToken());
                } else {
                  editor.putString("prctoken", "none");
                }
                editor.apply();
              }
            } else {
              editor.putString("prctoken", "none");
              editor.apply();
            }
          }
        });
      }

      @Override
      public void onBillingServiceDisconnected() {
      }
    });

    FirebaseApp.initializeApp(SplashDeep.this);
    // The installation id is handed to the presenter as the user id once it is available; a failed
    // task sets nothing.
    FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
        @Override
        public void onComplete(Task<String> task) {
          if (task.isSuccessful()) {
            String token = task.getResult();
            presenter.setUserRid(token);
          }
        }
      }
    );

    getMainPreferences(MeteoMaroc.getAppContext());

    // The device subscribes to the country's alert and update topics each time the splash is
    // created.
    FirebaseMessaging.getInstance().subscribeToTopic("TunisiaWeather_WEATHER_ALERTS");
    FirebaseMessaging.getInstance().subscribeToTopic("TunisiaWeather_WEATHER_UPDATES");

    FirebaseMessaging.getInstance().getToken()
      .addOnCompleteListener(task -> onTokenTask(task));

    // Default queue used if Remote Config never completes: two hosts, then the Firestore marker.
    serverList = new ArrayList<>();
    serverList.add("ar.forecasthost.example");
    serverList.add("fr.forecasthost.example");
    serverList.add("fst");
    remoteConfig = FirebaseRemoteConfig.getInstance();
    // A minimum fetch interval of 1 s makes each launch fetch fresh values instead of reusing the
    // cache.
    FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
      .setMinimumFetchIntervalInSeconds(1)
      .build();
    remoteConfig.setConfigSettingsAsync(configSettings);
    remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    Timer timer = new Timer();
    timers.add(timer);
    // ConfigTimeoutTask is given the presenter and runs after 8 s.
    timer.schedule(new ConfigTimeoutTask(SplashDeep.this, presenter), 8000);

    // The complete listener fires on success or failure, so loadRemoteConfig runs with fetched,
    // cached or default values. Because it is registered with the activity, it is removed once the
    // activity stops.
    remoteConfig.fetchAndActivate()
      .addOnCompleteListener(SplashDeep.this, new OnCompleteListener<Boolean>() {
        @Override
        public void onComplete(Task<Boolean> task) {
          remoteConfigFetched = true;
          loadRemoteConfig(presenter);
        }
      });
    setContentView(R.layout.splash);
    TextView txtApp = findViewById(R.id.appname_splash);
    Typeface custom_font = Typeface.createFromAsset(getAssets(), "SCDUBAI.TTF");
    txtApp.setTypeface(custom_font);
  }


  @Override
  protected void onDestroy() {
    interstitialAd = null;
    // The splash's timers would otherwise load an ad or open the main screen after it is left.
    for (Timer timer : timers) {
      timer.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onStop() {
    stopped = true;
    super.onStop();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      waitForTouch = false;
    }
    return true;
  }

  /**
   * A string counts as an integer only when parseInt accepts it, so "12" is true, while "12a", an
   * out-of-range value such as "99999999999" and null are false.
   */
  public static boolean isInteger(String inputStr) {
    try {
      Integer.parseInt(inputStr);
    } catch (NumberFormatException e) {
      return false;
    }
    return true;
  }

  /**
   * Opens the private preferences file named after MainActivity.
   */
  private SharedPreferences getMainPreferences(Context context) {
    return getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
  }

  @Override
  protected void onPause() {
    super.onPause();
  }
}
