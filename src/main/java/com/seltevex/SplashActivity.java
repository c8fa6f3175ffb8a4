/*
 * Splash screen that gathers startup configuration and forecast data, may show an interstitial ad,
 * and then hands over to MainActivity. onCreate starts billing, messaging and Remote Config.
 * applyRemoteConfig is reached from the fetch callback or from an 8-second ConfigTimeoutTask
 * fallback; it picks the server list, asks for ad consent and starts the data load. The data load
 * walks a chain of HTTP servers and Firestore reads until one yields a MapData, which applyMapData
 * copies into the shared AppSettings and ForecastRepository. Boolean fields shared by the network
 * callbacks, the ad callbacks and several timers decide when launchMainActivity may proceed, and
 * mainLaunched limits the hand-over to one start.
 */
package com.seltevex;

import app.weather.AppSettings;
import app.weather.CityForecast;
import app.weather.DayForecast;
import app.weather.DayPeriod;
import app.weather.City;
import app.weather.ForecastSlot;
import app.weather.ForecastRepository;
import app.weather.AdConfig;
import app.weather.Season;
import app.weather.WeatherPresenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.seltevex.meteotunisiearabic.R;

import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import app.core.registry.ServiceLocator;
import app.core.registry.WeatherText;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.MobileAds;

import resources.SessionResult;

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

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.PurchasesResponseListener;

import com.koushikdutta.ion.Ion;

import com.koushikdutta.ion.builder.Builders;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.google.gson.Gson;

public class SplashActivity extends Activity {
	/**
	 * Holds the loaded interstitial only between onAdLoaded and the moment it is shown; it is
	 * cleared on show, on load failure, on back press and in onDestroy.
	 */
	InterstitialAd interstitialAd;

	private static void readTaskResult(Task<String> task) {
		if (!task.isSuccessful()) {
			return;
		}
		String token = task.getResult();
	}

	/**
	 * Applies the Remote Config values, picks the data servers and starts the consent request and the data loading.
	 */
	final void applyRemoteConfig(WeatherPresenter weatherPresenter) {
		// Remote Config values are pushed into the presenter before any server work; wnotification
		// drives both setFavorisEnabled and setAlertsEnabled, so those two are always switched
		// together.
		String mainData = remoteConfig.getString("maindatapd");
		weatherPresenter.setDisplayedCityName(mainData);

		boolean wReport = remoteConfig.getBoolean("wreport");
		weatherPresenter.setSharedEnabled(wReport);

		boolean wNotification = remoteConfig.getBoolean("wnotification");
		weatherPresenter.setFavorisEnabled(wNotification);
		weatherPresenter.setAlertsEnabled(wNotification);

		// The servers value is a dash-separated list in the same form as the default below, where
		// the token fst selects a Firestore read in fetchFromServers instead of a host; an empty
		// value falls back to the same three entries onCreate installs.
		String strServers = remoteConfig.getString("servers");
		if (strServers != null && !"".equals(strServers)) {
			serverList.clear();
			serverList = new ArrayList<>(Arrays.asList(strServers.split("-")));
		} else {
			serverList.clear();
			String servers = "ar.forecast.example-fr.forecast.example-fst";
			serverList = new ArrayList<>(Arrays.asList(servers.split("-")));
		}

		weatherPresenter.setServers(serverList);

		// This tests the raw config string, not serverList, so when the config value is empty the
		// notify switch is turned off even though the default list contains fst.
		weatherPresenter.setNotifyEnabled(strServers.contains("fst"));

		// Host choice, traced with ar and fr short for the two hosts: [ar, fr, fst] gives primary
		// ar and secondary fr; [fst, ar, fr] and [ar, fst, fr] also give ar and fr; [fst, ar]
		// gives ar for both; a one-entry list keeps the built-in secondary.
		String server = "ar.forecast.example";
		String secondaryServer = "fr.forecast.example";

		if(serverList.size() >= 2) {
			server =  "fst".equals(serverList.get(0)) ? serverList.get(1) : serverList.get(0);
		} else if(serverList.size() == 1) {
			server = serverList.get(0);
		}

		if(serverList.size() >= 2) {
			secondaryServer = serverList.get(1);
			if(serverList.size() >= 3) {
				if("fst".equals(serverList.get(0)) || "fst".equals(serverList.get(1))) {
					secondaryServer = serverList.get(2);
				}
			}
		}

		// The chosen hosts are stored through saveServers, but the fetch started by prepareSession
		// below reads positions 0 to 2 of serverList directly, so fst can still be the first
		// source tried.
		weatherPresenter.setServerHost(server);
		weatherPresenter.saveServers(MeteoMaroc.getAppContext(), server, secondaryServer);
		weatherPresenter.setServers(serverList);

		// Consent and the data load run in parallel, so a consent callback may start the ad flow
		// before any MapData has been applied; the ad settings it then reads are whatever
		// AppSettings already holds.
		requestConsent(weatherPresenter);

		prepareSession();

		// Fallback that starts the ad flow after 10 seconds if no consent path has done so, but
		// not while a consent form is showing; a form closed later starts it from its own
		// listener. The timer is registered so onDestroy can cancel it.
		java.util.Timer timer = new java.util.Timer();
		timers.add(timer);

		timer.schedule(
				new java.util.TimerTask() {
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(!adFlowStarted) {
									if(consentForm == null) {
										loadInterstitialAd();
									} else if(consentForm != null && !consentForm.isShowing()) {
										loadInterstitialAd();
									}
								}
							}
						});
					}
				},
				10000
		);

	}

	/**
	 * Launch gate: it proceeds once the fetch callbacks have set splashEnabled after applying
	 * data, or once both server flags and firestoreLoaded are set. The timers and ad callbacks
	 * only ask, so they cannot open MainActivity while a fetch is still pending. For example, if
	 * an ad is dismissed while the data request is still in flight, this returns without effect,
	 * and the data callback launches later through its splashTimedOut or adDismissed branch.
	 */
	private void launchMainActivity() {
		AppSettings appSettings = ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName());
		if (!mainLaunched && ((primaryServerFailed && secondaryServerFailed && firestoreLoaded) || appSettings.isSplashEnabled())) {
			try {
				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				// The launching intent's action, city and latlng are copied across; actionname and
				// ARTICLE_ID, the latter defaulting to 0, are copied only when the intent has
				// extras.
				intent.setAction(getIntent().getAction());
				intent.putExtra("city", getIntent().getStringExtra("city"));
				intent.putExtra("latlng", getIntent().getStringExtra("latlng"));
				if(getIntent().getExtras() != null) {
					intent.putExtra("actionname", getIntent().getExtras().getString("actionname"));
					intent.putExtra("ARTICLE_ID", getIntent().getIntExtra("ARTICLE_ID", 0));
				}
				// mainLaunched is set before startActivity, so any callback or timer arriving
				// later sees it and returns; finish removes the splash from the back stack.
				finish();
				mainLaunched = true;
				startActivity(intent);
			} catch (Exception e) {
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
			}
		}
	}

	private void applyMapData(MapData mapData) {
		// A null payload leaves every setting untouched, yet the Firestore callers still set
		// splashEnabled afterwards, while the HTTP callers treat null as a failure.
		if (mapData != null) {
			// Crashlytics custom keys record the payload's shape, valid or null ad articles and
			// the forecast count, for later crash reports.
			com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCustomKey("response", "valid");
			if (mapData.getAdarticles() != null) {
				com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCustomKey("adarticles", "valid");
			} else {
				com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCustomKey("adarticles", "null");
			}

			if (mapData.getForecasts() != null) {
				com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCustomKey("forecasts", mapData.getForecasts().size());
			} else {
				com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCustomKey("forecasts", "null");
			}

			AppSettings appSettings = ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName());
			// appSettings receives each value as it is read, while adConfig gathers the raw
			// strings and is attached only at the end through setAdConfig.
			final AdConfig adConfig = new AdConfig();

			appSettings.setForecastHour(mapData.getHour());
			appSettings.setForecastDate(mapData.getDate());
			adConfig.setDate(mapData.getDate());
			// A null or "no" ad value gives setTimeEnabled(false) with a one-hour timeout of
			// 3,600,000 ms; "infinite" enables it with the same hour. Any other value is in
			// seconds, so "30" gives 30,000 ms. A non-integer makes parseInt throw out of
			// applyMapData, leaving every later field and all forecasts unapplied.
			String ad = mapData.getAd();
			adConfig.setAd(ad);
			if (ad == null || ad.equals("no")) {
				appSettings.setTimeEnabled(false);
				appSettings.setTimeout(60 * 60 * 1000);
			} else if (ad.equals("infinite")) {
				appSettings.setTimeEnabled(true);
				appSettings.setTimeout(60 * 60 * 1000);
			} else {
				appSettings.setTimeEnabled(true);
				appSettings.setTimeout(Integer.parseInt(ad) * 1000);
			}

			adConfig.setAdSmall(mapData.getAdsmall());
			// Flags use the string "1" for on. Where an else branch exists, any other value,
			// including null, turns the setting off; prem, im, pop, rh and uv only ever switch
			// theirs on, so a true left by an earlier payload stays.
			if ("1".equals(mapData.getAdsmall())) {
				appSettings.setDarkMode(true);
			} else {
				appSettings.setDarkMode(false);
			}

			adConfig.setPrem(mapData.getPrem());
			if ("1".equals(mapData.getPrem())) {
				appSettings.setNearbyEnabled(true);
			}

			adConfig.setAdBig(mapData.getAdbig());
			if ("1".equals(mapData.getAdbig())) {
				appSettings.setShowAds(true);
			} else {
				appSettings.setShowAds(false);
			}

			if ("1".equals(mapData.getAdarticles())) {
				appSettings.setNightMode(true);
				adConfig.setAdArticles("1");
			} else {
				appSettings.setNightMode(false);
				adConfig.setAdArticles("0");
			}

			appSettings.setDefaultAdType(mapData.getActionsadtrigger1());

			appSettings.setMaxAdsCount(mapData.getActionsadtrigger2());

			adConfig.setActionsAdTrigger(mapData.getActionsadtrigger1());
			adConfig.setActionsAdTrigger(mapData.getActionsadtrigger2());

			// Any season other than WINTER, compared without regard to case and including null,
			// maps to SUMMER.
			if ("WINTER".equalsIgnoreCase(mapData.getSeason())) {
				appSettings.setSeason(Season.WINTER);
			} else {
				appSettings.setSeason(Season.SUMMER);
			}

			adConfig.setSeason(mapData.getSeason());

			if ("1".equals(mapData.getFanbig())) {
				appSettings.setTimeVisible(true);
			} else {
				appSettings.setTimeVisible(false);
			}

			adConfig.setFanBig(mapData.getFanbig());

			if ("1".equals(mapData.getAlaucnh())) {
				appSettings.setSwipeEnabled(true);
			} else {
				appSettings.setSwipeEnabled(false);
			}

			adConfig.setAdLaunch(mapData.getAlaucnh());

			if ("1".equals(mapData.getFlaunch())) {
				appSettings.setAdsEnabled(true);
			} else {
				appSettings.setAdsEnabled(false);
			}

			adConfig.setFLaunch(mapData.getFlaunch());

			// adlaunchtimeout becomes maxActions, which loadInterstitialAd multiplies by 1000 to
			// get the splash timeout in milliseconds; when it is absent, the previous maxActions
			// stays.
			if (mapData.getAdlaunchtimeout() != null) {
				appSettings.setMaxActions(mapData.getAdlaunchtimeout());
				adConfig.setAdLaunchTimeout(mapData.getAdlaunchtimeout());
			}

			// An empty bigaddid is kept out of setAlertsMapUrl but is still copied into adConfig
			// below.
			if (mapData.getBigaddid() != null && !"".equals(mapData.getBigaddid())) {
				appSettings.setAlertsMapUrl(mapData.getBigaddid());
			}

			if (mapData.getBigaddid() != null) {
				adConfig.setBigAddId(mapData.getBigaddid());
			}

			// bigadpriority becomes the ad unit id that loadInterstitialAd requests.
			if (mapData.getBigadpriority() != null) {
				appSettings.setBannerAdUnitId(mapData.getBigadpriority());
				adConfig.setBigAdPriority(mapData.getBigadpriority());
			}

			// setLastMessage gets the alert text even when it is null; the foreign text is copied
			// only when the main text exists.
			appSettings.setLastMessage(mapData.getAlerttext());
			if (mapData.getAlerttext() != null) {
				adConfig.setAlertText(mapData.getAlerttext());
				adConfig.setAlertTextForeign(mapData.getAlerttextforeign());
			}

			// isWaves returns a string flag here and is compared like the other "1" flags.
			if ("1".equals(mapData.isWaves())) {
				appSettings.setPressed(true);
			} else {
				appSettings.setPressed(false);
			}

			if (mapData.isWaves() != null) {
				adConfig.setWaves(mapData.isWaves());
			}

			if ("1".equals(mapData.getGmaps())) {
				appSettings.setBannerEnabled(true);
				adConfig.setGmaps("1");
			} else {
				appSettings.setBannerEnabled(false);
				adConfig.setGmaps("0");
			}

			// adConfig's im defaults to "0" and is overwritten only for "1".
			adConfig.setIm("0");
			if ("1".equals(mapData.getIm())) {
				appSettings.setMapEnabled(true);
				adConfig.setIm("1");
			}

			if (mapData.getGmapslimits() != null) {
				appSettings.setMapBounds(mapData.getGmapslimits());
			}

			adConfig.setGmapsLimits(mapData.getGmapslimits());

			// daysnumber goes to setCountryId as it stands; without it, adConfig defaults to 7
			// days and the country id is left unchanged.
			if (mapData.getDaysnumber() != null) {
				appSettings.setCountryId(mapData.getDaysnumber());
				adConfig.setDaysNumber(mapData.getDaysnumber());
			} else {
				adConfig.setDaysNumber(7);
			}

			if (mapData.getAppid() != null) {
				adConfig.setAppId(mapData.getAppid());
			}

			if (mapData.getARTICLE_BIG_RECTANGLE_BANNER() != null) {
				adConfig.setArticleBigRectangleBanner(mapData.getARTICLE_BIG_RECTANGLE_BANNER());
			}

			if (mapData.getARTICLE_LIST_RECTANGLE() != null) {
				adConfig.setArticleListRectangle(mapData.getARTICLE_LIST_RECTANGLE());
			}

			if (mapData.getARTICLE_TOP_BANNER() != null) {
				adConfig.setArticleTopBanner(mapData.getARTICLE_TOP_BANNER());
			}

			if (mapData.getMAIN_PAGE_BANNER_BOTTOM() != null) {
				adConfig.setMainPageBannerBottom(mapData.getMAIN_PAGE_BANNER_BOTTOM());
			}

			if (mapData.getBigaddid() != null) {
				adConfig.setBigAddId(mapData.getBigaddid());
			}

			// isNumeric guards the parse, so a non-integer alertlevel such as "high" is ignored
			// instead of throwing.
			if (mapData.getAlertlevel() != null && isNumeric(mapData.getAlertlevel())) {
				appSettings.setTabIndex(Integer.parseInt(mapData.getAlertlevel()));
			}

			if (mapData.getPop() != null && "1".equals(mapData.getPop())) {
				appSettings.setNotificationsEnabled(true);

				adConfig.setPop(mapData.getPop());
			}

			if (mapData.getRh() != null && "1".equals(mapData.getRh())) {
				appSettings.setHasHeader(true);

				adConfig.setRh(mapData.getRh());
			}

			if (mapData.getUv() != null && "1".equals(mapData.getUv())) {
				appSettings.setDayEnabled(true);

				adConfig.setUv(mapData.getUv());
			}

			// adConfig is a local until this call, so no reader can see it partly filled.
			appSettings.setAdConfig(adConfig);

			ForecastRepository forecastRepository = ServiceLocator.INSTANCE.getService(ForecastRepository.class.getName());

			// A missing forecasts list is treated as empty, but each forecast's data list and each
			// day's cds list are iterated without null checks.
			List<Forecast> forecasts = mapData.getForecasts() != null ? mapData.getForecasts() : new ArrayList<Forecast>();
			for (Forecast forecast : forecasts) {
				// The city is registered under its id before its days are read, and each day is
				// later attached by looking the city up again by the same id.
				City city = new CityForecast();
				city.setCityName(forecast.getName());
				city.setCityId(forecast.getCityid());

				// A missing x or y becomes 0, with x feeding longitude and y latitude; a missing
				// wx or wy leaves that temperature unset.
				if (forecast.getX() != null) {
					city.setLongitude(Float.parseFloat(forecast.getX()));
				} else {
					city.setLongitude(0f);
				}

				if (forecast.getY() != null) {
					city.setLatitude(Float.parseFloat(forecast.getY()));
				} else {
					city.setLatitude(0f);
				}

				if (forecast.getWx() != null) {
					city.setHighTemp(Float.parseFloat(forecast.getWx()));
				}

				if (forecast.getWy() != null) {
					city.setLowTemp(Float.parseFloat(forecast.getWy()));
				}

				// The payload's latitude and longitude strings are stored as altitude and
				// accuracy, and only when both are present.
				if (forecast.getLatitude() != null && forecast.getLongitude() != null) {
					city.setAltitude(Double.parseDouble(forecast.getLatitude()));
					city.setAccuracy(Double.parseDouble(forecast.getLongitude()));
				}

				city.setGmtLag(forecast.getGmtlag());

				forecastRepository.registerCity(city.getCityId(), city);

				for (Datum dayData : forecast.getData()) {
					DayForecast dayForecast = new DayForecast();

					dayForecast.setSunrise(dayData.getSunrise());
					dayForecast.setSunset(dayData.getSunset());

					for (Cd cd : dayData.getCds()) {
						ForecastSlot forecastData = new ForecastSlot();

						// tp, hm, sp, dir, p and qpf are parsed without null checks, so a slot
						// missing any of them throws and stops every remaining slot, day and city;
						// uv, wh and wt are optional.
						forecastData.setCondition(WeatherText.parseCondition(cd.getCd()));
						forecastData.setTemp(Integer.parseInt(cd.getTp()));
						forecastData.setDay(dayData.getDay());

						forecastData.setHumidity(Integer.parseInt(cd.getHm()));

						if(cd.getUv() != null) {
							forecastData.setUvIndex(Integer.parseInt(cd.getUv()));
						}

						forecastData.setWindSpeed(Integer.parseInt(cd.getSp()));
						forecastData.setWindDirection(WeatherText.windDirectionFromDegrees(Integer.parseInt(cd.getDir())));
						forecastData.setPop(Integer.parseInt(cd.getP()));
						forecastData.setPrecipitation(Float.parseFloat(cd.getQpf()));

						// Alerts are substring matches, so a value such as "wind,thunder" sets
						// both the wind and the thunder flag.
						String alarm = cd.getAlrt();
						if (alarm != null) {
							if (alarm.contains("wind")) {
								forecastData.setWindAlert(true);
							}
							if (alarm.contains("rain")) {
								forecastData.setRainAlert(true);
							}
							if (alarm.contains("thunder")) {
								forecastData.setThunderAlert(true);
							}
						}

						String wh = cd.getWh();
						if (wh != null) {
							forecastData.setWaveHeight(Float.valueOf(wh));
						}

						String wt = cd.getWt();
						if (wt != null) {
							forecastData.setWaterTemp(Integer.valueOf(wt));
						}

						// Only the hours 00, 06, 12 and 18 place a slot into the day; any other
						// hour, or a missing one, builds the slot but never attaches it.
						String stringHour = cd.getHr();
						if (stringHour != null) {
							if (stringHour.equalsIgnoreCase("06")) {
								forecastData.setDayPeriod(DayPeriod.MORNING);
								dayForecast.setPeriod(DayPeriod.MORNING, forecastData);
							} else if (stringHour.equalsIgnoreCase("00")) {
								forecastData.setDayPeriod(DayPeriod.NIGHT);
								dayForecast.setPeriod(DayPeriod.NIGHT, forecastData);
							} else if (stringHour.equalsIgnoreCase("18")) {
								forecastData.setDayPeriod(DayPeriod.EVENING);
								dayForecast.setPeriod(DayPeriod.EVENING, forecastData);
							} else if (stringHour.equalsIgnoreCase("12")) {
								forecastData.setDayPeriod(DayPeriod.NOON);
								dayForecast.setPeriod(DayPeriod.NOON, forecastData);
							}
						}
					}

					// The day is stored on the city under its day and date. The whole payload is
					// also stored by country, written again with the same key and value once per
					// day, so the map ends with one entry per country.
					City c = forecastRepository.getCity(forecast.getCityid());
					c.putForecast(dayData.getDay(), dayData.getDate(), dayForecast);
					forecastRepository.getMapData().put(mapData.getCountry(), mapData);
				}
			}
		}
	}

	/**
	 * Load the interstitial ad.
	 */
	private void loadInterstitialAd() {
		// Setting adFlowStarted first makes this run once, because the consent callbacks and the
		// 10-second fallback all check it before calling.
		adFlowStarted = true;
		AppSettings appSettings = ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName());
		// swipeEnabled, set from the alaucnh flag, decides whether an interstitial is requested at
		// all; the unit id comes from bigadpriority.
		if (appSettings.isSwipeEnabled()) {
			AdRequest adRequest = new AdRequest.Builder().build();

			InterstitialAd.load(this, appSettings.getBannerAdUnitId(), adRequest,
					new InterstitialAdLoadCallback() {
						@Override
						public void onAdLoaded(InterstitialAd ad) {
							interstitialAd = ad;
							interstitialAd.setFullScreenContentCallback(
									new FullScreenContentCallback() {
										@Override
										public void onAdDismissedFullScreenContent() {
											Log.d("TAG", "The ad was dismissed.");
											// Dismissal records adDismissed, so data arriving
											// later launches through its fallback branch, and also
											// asks the gate right away.
											adDismissed = true;
											launchMainActivity();
										}

										@Override
										public void onAdShowedFullScreenContent() {
											// Called when fullscreen content is shown.
											// Make sure to set your reference to null so you don't
											// show it a second time.
											interstitialAd = null;
											Log.d("TAG", "The ad was shown.");
										}
									});
							// The ad is shown only if MainActivity has not started. adShown then
							// blocks the timeout's launch and the data callbacks' first launch
							// branch, though not their splashTimedOut or adDismissed branch.
							if(!mainLaunched) {
								interstitialAd.show(SplashActivity.this);
								adShown = true;
							}
							Log.i("ProgressBarActivity", "onAdLoaded");
						}

						@Override
						public void onAdFailedToLoad(LoadAdError adError) {
							Log.i("ProgressBarActivity", adError.getMessage());
							// If data is still pending, nothing launches until the data arrives
							// and the maxActions timer has set splashTimedOut, because with
							// swipeEnabled on, the data callback's first branch stays closed.
							interstitialAd = null;
							launchMainActivity();
						}
					});
		}

		// Splash timeout of maxActions seconds, so 5 gives 5000 ms. It sets splashTimedOut, which
		// lets a later data callback launch, and asks the gate itself only when no ad has been
		// shown; the gate still waits for data.
		java.util.Timer timer = new java.util.Timer();
		timers.add(timer);
		timer.schedule(
				new java.util.TimerTask() {
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								splashTimedOut = true;
								if(!mainLaunched && !adShown) {
									launchMainActivity();
								}
							}
						});
					}
				},
				appSettings.getMaxActions() * 1000
		);
		// With both adsEnabled and swipeEnabled off there is no ad to wait for, so the gate is
		// asked at once.
		if(!appSettings.isAdsEnabled() && !appSettings.isSwipeEnabled()) {
			launchMainActivity();
		}
	}

	private void requestConsent(WeatherPresenter weatherPresenter) {
		// The consent SDK resolves the status for the listed publisher id. Outside the form path,
		// both the success and the failure callbacks start the ad flow if it has not begun.
		ConsentInformation consentInformation = ConsentInformation.getInstance(this);
		String[] publisherIds = {"pub-0000000000000000"};
		consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
			@Override
			public void onConsentInfoUpdated(ConsentStatus consentStatus) {
				// User's consent status successfully updated.

				boolean personalized = consentInformation.isRequestLocationInEeaOrUnknown();

				weatherPresenter.setPersonalized(personalized);
				weatherPresenter.setConsentStatus(consentStatus);

				// A form is needed only when nearby is off, the request location is in the EEA or
				// unknown, and no personalized or non-personalized choice exists yet.
				if(!weatherPresenter.isNearbyEnabled() && consentInformation.isRequestLocationInEeaOrUnknown()
						&& !consentStatus.equals(ConsentStatus.PERSONALIZED)
						&& !consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {
					if(consentStatus.equals(ConsentStatus.UNKNOWN)) {
						//Ask for the user's consent.
						URL privacyUrl = null;
						try {
							// The privacy page URL carries the device's language code as its lang
							// parameter.
							privacyUrl = new URL("http://www.forecast.example/myprivacy.php?app=wtnar&lang=" + Locale.getDefault().getLanguage());
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}

						consentForm = new ConsentForm.Builder(SplashActivity.this, privacyUrl)
								.withListener(new ConsentFormListener() {
									@Override
									public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
										// Consent form was closed.
										if(!adFlowStarted) {
											loadInterstitialAd();
										}
									}

									@Override
									public void onConsentFormError(String errorDescription) {
										// Consent form error.
										if(!adFlowStarted) {
											loadInterstitialAd();
										}
									}

									@Override
									public void onConsentFormLoaded() {
										// A form that finishes loading while the splash is already
										// finishing is not shown.
										if(!isFinishing()) {
											consentForm.show();
										}
									}

									@Override
									public void onConsentFormOpened() {
									}
								})
								.withPersonalizedAdsOption()
								.withNonPersonalizedAdsOption()
								.build();

						// load() is asynchronous and the form appears from onConsentFormLoaded;
						// while it is showing, the 10-second fallback in applyRemoteConfig holds
						// back the ad flow.
						consentForm.load();
					}
				} else {
					if(!adFlowStarted) {
						loadInterstitialAd();
					}
				}
			}

			@Override
			public void onFailedToUpdateConsentInfo(String errorDescription) {
				// User's consent status failed to update.
				if(!adFlowStarted) {
					loadInterstitialAd();
				}
			}
		});
	}

	/**
	 * Source chain, moving on at each failure. When primaryServer is fst and canShowAds holds,
	 * Firestore comes first, then HTTP POSTs to primaryServer and then secondaryServer. Otherwise
	 * primaryServer is POSTed first; after that comes either Firestore (when secondaryServer is
	 * fst and ads are allowed), then tertiaryServer, then fetchFromFirestore, or else
	 * secondaryServer and then fetchFromFirestore. Each success applies the MapData and sets
	 * splashEnabled, and each failure sets the flags the launch gate counts.
	 */
	private void fetchFromServers(Map<String, List<String>> params, final String primaryServer, final String secondaryServer, final String tertiaryServer) {
		final AppSettings appSettings = ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName());

		// Load from Firestore first when it is the primary source and enabled.
		if ("fst".equals(primaryServer) && appSettings.canShowAds()) {
			// Access a Cloud Firestore instance from your Activity
			FirebaseFirestore db = FirebaseFirestore.getInstance();
			// Create a reference to the specific document you need
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.getAppContext());
			// prctoken is written by the billing query started in onCreate; until that query
			// stores a token, the default "none" selects the plain document instead of the _PREM
			// one.
			String prctoken = prefs.getString("prctoken", "none");
			String id = "none".equals(prctoken)
					? "TunisiaWeather"
					: "TunisiaWeather" + "_PREM";

			db.collection(WeatherPresenter.COUNTRY_FORECAST_KEY)
					.document(id)
					.get()
					.addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
						@Override
						public void onComplete(Task<DocumentSnapshot> task) {
							AppSettings appSettings = ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName());
							// Success needs a completed task and a non-null document map; the
							// payload itself is the JSON string in the data field, which Gson
							// parses into MapData.
							if (task.isSuccessful() && task.getResult().getData() != null) {
								DocumentSnapshot document = task.getResult();
								if (document.getData() != null) {
									String data = (String) document.getData().get("data");
									Gson gson = new Gson();
									MapData mapData = gson.fromJson(data, MapData.class);

									applyMapData(mapData);

									Log.d("Firestore", document.getId() + " Firestore=> " + data);

									// splashEnabled true opens the launch gate, and
									// firestoreLoaded is also set so the gate's all-failed branch
									// has its Firestore part.
									appSettings.setSplashEnabled(true);

									firestoreLoaded = true;
									// While allowAdSkip and allowDirectLaunch stay false, this
									// launches at once only if no ad has been shown and both
									// swipeEnabled and adsEnabled are off; otherwise it waits for
									// the ad flow, except that a timeout or dismissal that has
									// already happened launches now.
									if (
											(!mainLaunched && !adShown && (allowAdSkip || !appSettings.isSwipeEnabled()) && (allowDirectLaunch || !appSettings.isAdsEnabled()))
									) {
										launchMainActivity();
									} else if(splashTimedOut || adDismissed) {
										launchMainActivity();
									}
								}
							} else {
								Log.w("", "Error getting documents.", task.getException());
								// A failed Firestore read still counts as loaded for the gate, and
								// splashEnabled is cleared before the HTTP fallback begins.
								firestoreLoaded = true;
								appSettings.setSplashEnabled(false);

								if(!"".equals(primaryServer)) {
									// Ion POSTs params as form body fields with a 10-second
									// timeout and maps the JSON reply to MapData; an exception or
									// a null result counts as failure.
									Builders.Any.B requestBuilder = Ion.with(MeteoMaroc.getAppContext()).load("POST", "https://" + primaryServer + "/api/indexstore.php");
									Builders.Any.B timedBuilder = requestBuilder.setTimeout(10000);
									Builders.Any.U bodyTask = timedBuilder.setBodyParameters(params);
									bodyTask.as(new TypeToken<MapData>() {
									}).setCallback(new FutureCallback<MapData>() {
										@Override
										public void onCompleted(Exception e, MapData mapData) {
											if (e == null && mapData != null) {
												applyMapData(mapData);

												AppSettings appSettings1 = ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName());

												appSettings1.setSplashEnabled(true);
												if(
														(!mainLaunched && !adShown && (allowAdSkip || !((AppSettings) ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName())).isSwipeEnabled()) && (allowDirectLaunch || !((AppSettings) ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName())).isAdsEnabled()))
												) {
													launchMainActivity();
												} else if(splashTimedOut || adDismissed) {
													launchMainActivity();
												}
											} else {
												appSettings.setSplashEnabled(false);
												// primaryServerFailed is one of the three flags that
												// let the gate launch without data.
												primaryServerFailed = true;
												// An empty secondaryServer ends this path without a
												// further request.
												if(!"".equals(secondaryServer)) {
													Builders.Any.B requestBuilder = Ion.with(MeteoMaroc.getAppContext()).load("POST", "https://" + secondaryServer + "/api/indexstore.php");
													Builders.Any.B timedBuilder = requestBuilder.setTimeout(10000);
													Builders.Any.U bodyTask = timedBuilder.setBodyParameters(params);
													bodyTask.as(new TypeToken<MapData>() {
													}).setCallback(new FutureCallback<MapData>() {
														@Override
														public void onCompleted(Exception e, MapData mapData) {
															if (e == null && mapData != null) {
																applyMapData(mapData);

																AppSettings appSettings1 = ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName());

																appSettings1.setSplashEnabled(true);

																if (
																		(!mainLaunched && !adShown && (allowAdSkip || !((AppSettings) ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName())).isSwipeEnabled()) && (allowDirectLaunch || !((AppSettings) ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName())).isAdsEnabled()))
																) {
																	launchMainActivity();
																} else if(splashTimedOut || adDismissed) {
																	launchMainActivity();
																}
															} else {
																appSettings.setSplashEnabled(false);
																// Both server flags are now set, and firestoreLoaded
																// was set when the Firestore read failed, so this
																// launch call passes the gate without data.
																secondaryServerFailed = true;
																launchMainActivity();
															}
														}
													});
												}
											}
										}
									});
								}
							}
						}
					});
		} else {
			// fst is not first, or canShowAds is false, so the first list entry is POSTed
			// directly.
			Builders.Any.B requestBuilder = Ion.with(MeteoMaroc.getAppContext()).load("POST", "https://" + primaryServer + "/api/indexstore.php");
			Builders.Any.B timedBuilder = requestBuilder.setTimeout(10000);
			Builders.Any.U bodyTask = timedBuilder.setBodyParameters(params);
			bodyTask.as(new TypeToken<MapData>() {
			}).setCallback(new FutureCallback<MapData>() {
                @Override
                public void onCompleted(Exception e, MapData mapData) {
                    if (e == null && mapData != null) {
                        applyMapData(mapData);

						AppSettings appSettings1 = ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName());

						appSettings1.setSplashEnabled(true);

                        if (
                                (!mainLaunched && !adShown && (allowAdSkip || !((AppSettings) ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName())).isSwipeEnabled()) && (allowDirectLaunch || !((AppSettings) ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName())).isAdsEnabled()))
                        ) {
                            launchMainActivity();
                        } else if(splashTimedOut || adDismissed) {
                            launchMainActivity();
                        }
                    } else {
                        appSettings.setSplashEnabled(false);
                        primaryServerFailed = true;
						// Load from Firestore if the server is down and Firestore is the next source.
						if ("fst".equals(secondaryServer) && ((AppSettings) ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName())).canShowAds()) {
							// This fallback always reads the plain TunisiaWeather document,
							// without the _PREM choice made when Firestore comes first.
							FirebaseFirestore db = FirebaseFirestore.getInstance();
							// Create a reference to the specific document you need
							db.collection(WeatherPresenter.COUNTRY_FORECAST_KEY)
									.document("TunisiaWeather")
									.get()
									.addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
										@Override
										public void onComplete(Task<DocumentSnapshot> task) {
											AppSettings appSettings = ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName());
											if (task.isSuccessful() && task.getResult().getData() != null) {
												DocumentSnapshot document = task.getResult();
												if (document.getData() != null) {
													String data = (String) document.getData().get("data");
													Gson gson = new Gson();
													MapData mapData = gson.fromJson(data, MapData.class);

													applyMapData(mapData);

													Log.d("Firestore", document.getId() + " Firestore=> " + data);

													appSettings.setSplashEnabled(true);

													firestoreLoaded = true;
													if (
															(!mainLaunched && !adShown && (allowAdSkip || !appSettings.isSwipeEnabled()) && (allowDirectLaunch || !appSettings.isAdsEnabled()))
													) {
														launchMainActivity();
													} else if(splashTimedOut || adDismissed) {
														launchMainActivity();
													}
												}
											} else {
												Log.w("", "Error getting documents.", task.getException());
												firestoreLoaded = true;
												appSettings.setSplashEnabled(false);

												if(!"".equals(tertiaryServer)) {
													Builders.Any.B requestBuilder = Ion.with(MeteoMaroc.getAppContext()).load("POST", "https://" + tertiaryServer + "/api/indexstore.php");
													Builders.Any.B timedBuilder = requestBuilder.setTimeout(10000);
													Builders.Any.U bodyTask = timedBuilder.setBodyParameters(params);
													bodyTask.as(new TypeToken<MapData>() {
													}).setCallback(new FutureCallback<MapData>() {
														@Override
														public void onCompleted(Exception e, MapData mapData) {
															if (e == null && mapData != null) {
																applyMapData(mapData);

																AppSettings appSettings1 = ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName());

																appSettings1.setSplashEnabled(true);
																if(
																		(!mainLaunched && !adShown && (allowAdSkip || !((AppSettings) ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName())).isSwipeEnabled()) && (allowDirectLaunch || !((AppSettings) ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName())).isAdsEnabled()))
																) {
																	launchMainActivity();
																} else if(splashTimedOut || adDismissed) {
																	launchMainActivity();
																}
															} else {
																appSettings.setSplashEnabled(false);
																secondaryServerFailed = true;
																// A failed tertiary request goes on to
																// fetchFromFirestore, which reads the same document
																// once more and then asks the gate on both success
																// and failure.
																fetchFromFirestore();

															}
														}
													});
												} else {
													// With no tertiaryServer, setting
													// secondaryServerFailed completes all three gate
													// flags, so the launch call below opens MainActivity
													// without data.
													secondaryServerFailed = true;
													launchMainActivity();
												}
											}
										}
									});
						} else {
							// Without Firestore as the second source, secondaryServer is POSTed
							// next, and its failure hands off to fetchFromFirestore.
							Builders.Any.B requestBuilder = Ion.with(MeteoMaroc.getAppContext()).load("POST", "https://" + secondaryServer + "/api/indexstore.php");
							Builders.Any.B timedBuilder = requestBuilder.setTimeout(10000);
							Builders.Any.U bodyTask = timedBuilder.setBodyParameters(params);
							bodyTask.as(new TypeToken<MapData>() {
							}).setCallback(new FutureCallback<MapData>() {
								@Override
								public void onCompleted(Exception e, MapData mapData) {
									if (e == null && mapData != null) {
										applyMapData(mapData);

										AppSettings appSettings1 = ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName());

										appSettings1.setSplashEnabled(true);
										if (
												(!mainLaunched && !adShown && (allowAdSkip || !((AppSettings) ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName())).isSwipeEnabled()) && (allowDirectLaunch || !((AppSettings) ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName())).isAdsEnabled()))
										) {
											launchMainActivity();
										} else if (splashTimedOut || adDismissed) {
											launchMainActivity();
										}
									} else {
										appSettings.setSplashEnabled(false);
										secondaryServerFailed = true;
										fetchFromFirestore();
									}
								}
							});
						}
                    }
                }
            });
		}
	}

	/**
	 * Shows a toast when offline but carries on; the fetch still starts and runs through its
	 * normal fallbacks. Any exception during setup is swallowed, and SUCCESS is returned in every
	 * case.
	 */
	private SessionResult prepareSession() {

		if (!isNetworkConnected(MeteoMaroc.getAppContext())) {
			Toast.makeText(this, getString(R.string.no_connection), Toast.LENGTH_LONG).show();
		}

		try {
			Context context = MeteoMaroc.getAppContext();
			final AppSettings appSettings = ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName());
			appSettings.setServerHost(appSettings.getMainServer(context));
			context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			fetchWithServerList(serverList);
		} catch (Exception e) {
		}
		// Return our response.
		return SessionResult.SUCCESS;
	}

	/**
	 * The parameter shadows the serverList field, which callers pass in. Positions 0, 1 and 2
	 * become primary, secondary and tertiary, and a missing position is passed as an empty string,
	 * so [ar, fr] gives an empty tertiary.
	 */
	private void fetchWithServerList(List<String> serverList) {
		Context context = MeteoMaroc.getAppContext();
		final AppSettings appSettings = ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName());

		appSettings.setServerHost(appSettings.getMainServer(context));

		// buildRequestParams supplies the base form fields, and id and api are added with
		// URL-encoded values.
		Map<String, List<String>> params = appSettings.buildRequestParams();
		try {
			params.put("id", Arrays.asList(URLEncoder.encode("TunisiaWeather", "UTF-8")));
			params.put("api", Arrays.asList(URLEncoder.encode(WeatherPresenter.COUNTRY_FORECAST_KEY, "UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An empty list starts no request at all.
		if (serverList.size() >= 1) {
			fetchFromServers(params, serverList.get(0), serverList.size() >= 2 ? serverList.get(1) : "", serverList.size() >= 3 ? serverList.get(2) : "");
		}
	}

	/**
	 * Final Firestore attempt after the servers have failed. Its callers have already set both
	 * server flags, so setting firestoreLoaded, on failure or when canShowAds is false, lets the
	 * gate launch without data.
	 */
	private void fetchFromFirestore() {
		if(((AppSettings) ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName())).canShowAds()) {
			FirebaseFirestore db = FirebaseFirestore.getInstance();
			// Create a reference to the specific document you need
			db.collection(WeatherPresenter.COUNTRY_FORECAST_KEY)
					.document("TunisiaWeather")
					.get()
					.addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
						@Override
						public void onComplete(Task<DocumentSnapshot> task) {
							AppSettings appSettings = ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName());
							if (task.isSuccessful() && task.getResult().getData() != null) {
								DocumentSnapshot document = task.getResult();
								if (document.getData() != null) {
									String data = (String) document.getData().get("data");
									Gson gson = new Gson();
									MapData mapData = gson.fromJson(data, MapData.class);

									applyMapData(mapData);

									Log.d("Firestore", document.getId() + " Firestore=> " + data);

									appSettings.setSplashEnabled(true);

									firestoreLoaded = true;
									if (
											(!mainLaunched && !adShown && (allowAdSkip || !appSettings.isSwipeEnabled()) && (allowDirectLaunch || !appSettings.isAdsEnabled()))
									) {
										launchMainActivity();
									} else if(splashTimedOut || adDismissed) {
										launchMainActivity();
									}
								}
							} else {
								Log.w("", "Error getting documents.", task.getException());
								firestoreLoaded = true;
								appSettings.setSplashEnabled(false);
								launchMainActivity();
							}
						}
					});
		} else {
			firestoreLoaded = true;
			launchMainActivity();
		}
	}

	/**
	 * True only when an active network exists and is connected or connecting; no active network
	 * gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();

		if (activeInfo != null && activeInfo.isConnectedOrConnecting()) {
			return true;
		}

		return false;
	}

	/**
	 * Kept as a field so the 10-second fallback can hold back the ad flow while the form is
	 * showing.
	 */
	ConsentForm consentForm;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		interstitialAd = null;
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Obtain the FirebaseAnalytics instance.
		FirebaseAnalytics.getInstance(this).logEvent("SPLASH", new Bundle());
		// This presenter and the AppSettings used elsewhere in the class are both looked up under
		// the WeatherPresenter class name.
		final WeatherPresenter weatherPresenter = ServiceLocator.INSTANCE.getService(WeatherPresenter.class.getName());

		BillingClient billingClient = BillingClient.newBuilder(this)
				.setListener(purchasesListener)
				.enablePendingPurchases()
				.build();

		// Start the setup. This is asynchronous and the listener will be notified
		// when setup completes.
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType("subs").build();
				billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult, List purchases) {
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MeteoMaroc.getAppContext()).edit();
						// Each purchase overwrites prctoken, so the last one decides: a purchased
						// entry followed by one in UNSPECIFIED_STATE leaves "none". An empty or
						// null list also stores "none".
						if (purchases != null && purchases.size() > 0) {
							for (Purchase purchase : (List<Purchase>) purchases) {
								if (purchase.getPurchaseState() != Purchase.PurchaseState.UNSPECIFIED_STATE) {
									editor.putString("prctoken", purchase.getPurchaseToken());
									editor.apply();
								} else {
									editor.putString("prctoken", "none");
									editor.apply();
								}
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


		// MobileAds is initialised here, before the ad flow can request an interstitial.
		MobileAds.initialize(this);
		FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(Task<String> task) {
				if (task.isSuccessful()) {
					// The Firebase installation id becomes the presenter's user id only when the
					// task succeeds.
					weatherPresenter.setUserRid(task.getResult());
				}
			}
		});

		FirebaseMessaging.getInstance().subscribeToTopic("TunisiaWeather_WEATHER_ALERTS");
		FirebaseMessaging.getInstance().subscribeToTopic("TunisiaWeather_WEATHER_UPDATES");
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> readTaskResult(task));

		// Default source order before Remote Config is applied: two hosts and then fst for
		// Firestore; applyRemoteConfig replaces this list.
		serverList = new ArrayList<>();
		serverList.add("ar.forecast.example");
		serverList.add("fr.forecast.example");
		serverList.add("fst");

		// Get Remote Config instance.
		remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();

		// Set the minimum fetch interval.
		final FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setMinimumFetchIntervalInSeconds(1)
				.build();
		remoteConfig.setConfigSettingsAsync(configSettings);

		// Set default Remote Config values from the xml resource.
		remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

		// Apply the config on the UI thread if fetching takes too long.
		java.util.Timer t = new java.util.Timer();
		timers.add(t);
		// Fires after 8000 ms; ConfigTimeoutRunnable applies the config only if configFetched is
		// still false.
		t.schedule(new ConfigTimeoutTask(this, weatherPresenter), 8000L);

		// Fetch Remote Config values from the server.
		remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
			@Override
			public void onComplete(Task<Boolean> task) {
				// configFetched is set before applying, so the 8-second timeout runnable skips its
				// own application if it fires later. The listener is bound to this activity, so
				// Play services removes it when the activity stops.
				configFetched = true;
				applyRemoteConfig(weatherPresenter);
			}
		});


		setContentView(R.layout.splash);
		// createFromAsset throws if SCDUBAI.TTF is missing from the assets folder.
		Typeface myFont = Typeface.createFromAsset(getAssets(), "SCDUBAI.TTF");
		TextView appNameView = findViewById(R.id.appname_splash);
		appNameView.setTypeface(myFont);
	}

	@Override
	protected void onDestroy() {
		interstitialAd = null;
		// The splash's timers would otherwise load an ad or open the main screen after it is left.
		for (java.util.Timer timer : timers) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Cleared on the first ACTION_DOWN that onTouchEvent sees.
	 */
	protected boolean notTouched = true;
	private boolean adShown = false;
	/**
	 * Limits the hand-over to a single start; launchMainActivity sets it and checks it.
	 */
	private boolean mainLaunched = false;
	private boolean stopped = false;
	private boolean adFlowStarted = false;
	/**
	 * Both start false; while they are false, the data callbacks launch directly only when
	 * adsEnabled and swipeEnabled are both off.
	 */
	private boolean allowDirectLaunch = false;
	private boolean allowAdSkip = false;

	@Override
	protected void onStop() {
		stopped = true;
		super.onStop();
	}

	private PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

		}
	};
	/**
	 * Together with firestoreLoaded, these record which sources have failed; the launch gate needs
	 * all three when no data has been applied.
	 */
	private boolean primaryServerFailed = false;
	private boolean secondaryServerFailed = false;
	private boolean firestoreLoaded = false;
	/**
	 * Set by the maxActions timer in loadInterstitialAd; a data callback that sees it launches
	 * even when its first branch is closed.
	 */
	private boolean splashTimedOut = false;
	/**
	 * Every Timer created in this class is added here so onDestroy can cancel it.
	 */
	private final List<java.util.Timer> timers = new ArrayList<>();

	boolean autoShowAds = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			notTouched = false;
		}
		// Returning true consumes every touch event on the splash.
		return true;
	}

	/**
	 * Integer parse test: "12", "+3" and "-3" pass, while "3.5", " 3", values beyond int range and
	 * null fail, because parseInt throws NumberFormatException for each of them.
	 */
	public static boolean isNumeric(String str) {
		try {
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	protected int splashDelayMs = 500;

	/**
	 * Created in onCreate and replaced by applyRemoteConfig; its first three entries drive
	 * fetchFromServers.
	 */
	List<String> serverList;

	/**
	 * Set on interstitial dismissal; it lets data callbacks launch through their fallback branch.
	 */
	private boolean adDismissed = false;

	@Override
	protected void onPause() {
		super.onPause();
	}

	private com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;
	boolean configFetched = false;
	private boolean firstRun = true;
}
