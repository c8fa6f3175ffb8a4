package com.seltevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import app.core.registry.ServiceLocator;
import app.weather.WeatherPresenter;
import com.koushikdutta.async.http.AsyncHttpClientMiddleware;
import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;
import com.seltevex.meteotunisiearabic.R;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import server.StubServer;

/** Application start and splash, from the launcher to MainActivity, against the local server. */
@RunWith(AppTestRunner.class)
public class StartJobsTest {
  /** "POST url" of each request the app's Ion client starts, "POST url code" of each answer. */
  static final List<String> requests = new CopyOnWriteArrayList<>();
  /**
   * Each request is logged twice, once when it starts and once when it completes. A failed answer,
   * or one with no response, is logged with code -1, so "url 200" appears only for a successful
   * answer.
   */
  static final SimpleMiddleware recorder = new SimpleMiddleware() {
    @Override
    public void onRequest(AsyncHttpClientMiddleware.OnRequestData d) {
      requests.add(d.request.getMethod() + " " + d.request.getUri());
    }

    @Override
    public void onResponseComplete(AsyncHttpClientMiddleware.OnResponseCompleteData d) {
      requests.add(d.request.getMethod() + " " + d.request.getUri() + " "
          + (d.exception == null && d.response != null ? d.response.code() : -1));
    }
  };

  private Context app;

  @Before
  public void record() throws Exception {
    StubServer.ensureStarted();
    app = RuntimeEnvironment.getApplication();
    // a new process starts with no data applied (the presenter outlives each test here)
    ((WeatherPresenter) ServiceLocator.get(WeatherPresenter.class.getName())).setSplashEnabled(false);
    // Cleared before recording starts, so entries from an earlier test cannot match here.
    requests.clear();
    Ion.getDefault(app).getHttpClient().insertMiddleware(recorder);
  }

  @After
  public void stopRecording() {
    // Ion's default client outlives the test, so the recorder is removed to stop recorders piling
    // up across tests.
    Ion.getDefault(app).getHttpClient().getMiddleware().remove(recorder);
  }

  static boolean requested(String what) {
    // This is a substring match, so a bare url matches both the start and the answer entries.
    return requests.stream().anyMatch(r -> r.contains(what));
  }

  @Test
  public void startCreatesChannelsAndRegistersTheTokenOnceAndOnChange() throws Exception {
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    assertNotNull(nm.getNotificationChannel("WEATHER_MAIN_CHANNEL"));
    assertNotNull(nm.getNotificationChannel("WEATHER_SECOND_CHANNEL"));

    // the token is kept once the server has answered
    String registration = "POST https://ifr.weatherhost.example/registrarapp.php";
    // The token is kept only after the server has answered, so the test waits for the 200 before
    // reading it.
    MainLooperWait.runUntil(() -> requests.contains(registration + " 200"), 10_000);
    SharedPreferences general = app.getSharedPreferences("generalprefs", Context.MODE_PRIVATE);
    String token = general.getString("fcm_token", "");
    assertFalse(token.isEmpty());

    // a second start within 14 days sends nothing; a new token is registered again
    requests.clear();
    ((MeteoMaroc) app).onCreate();
    MainLooperWait.runFor(500);
    // An exact match on the request-start entry: no registration was even attempted.
    assertFalse(requests.toString(), requests.contains(registration));
    Robolectric.setupService(MyFcmListenerService.class).onNewToken("changed-token");
    MainLooperWait.runUntil(() -> requests.contains(registration + " 200"), 10_000);
    assertEquals("changed-token", general.getString("fcm_token", ""));
  }

  @Test
  public void aTokenTheServerDidNotTakeIsNotKeptAsRegistered() throws Exception {
    String down = "POST https://down.forecast.example/registrarapp.php";
    WeatherPresenter presenter = ServiceLocator.get(WeatherPresenter.class.getName());
    String base = presenter.mapBaseUrl;
    SharedPreferences general = app.getSharedPreferences("generalprefs", Context.MODE_PRIVATE);
    // Waits for the start's own registration answer, so it cannot arrive after the clear and write
    // a token.
    MainLooperWait.runUntil(() -> requested("/registrarapp.php "), 10_000); // the start's own answer
    // After this clear, any stored token can only come from a registration made after it.
    general.edit().clear().commit();
    presenter.mapBaseUrl = "https://down.forecast.example";
    try {
      ((MeteoMaroc) app).onCreate();
      Robolectric.setupService(MyFcmListenerService.class).onNewToken("changed-token");
      // Equality matches only start entries, and the two expected come from onCreate and
      // onNewToken.
      MainLooperWait.runUntil(() -> requests.stream().filter(down::equals).count() == 2, 10_000);
      // Gives any late answer time to write the preferences before the check.
      MainLooperWait.runFor(500);
      assertEquals("", general.getString("fcm_token", ""));
    } finally {
      // The presenter is shared, so its base url is put back even if an assertion fails.
      presenter.mapBaseUrl = base;
    }
  }

  @Test
  public void splashFallsBackToTheNextServerThenOpensTheMap() throws Exception {
    // The servers value is a list split by '-'. Here, down must be tried before fr, and the answer
    // from fr ends the fallback.
    AppStart.remoteValue("servers", "down.forecast.example-fr.forecast.example-fst");
    ActivityController<? extends Activity> splash = AppStart.start(AppStart.launcherIntent());
    Intent next = AppStart.next(splash.get(), 20_000);

    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    String down = "POST https://down.forecast.example/api/indexstore.php";
    String fr = "POST https://fr.forecast.example/api/indexstore.php";
    assertTrue(requests.toString(), requests.indexOf(down) >= 0 && requests.indexOf(down) < requests.indexOf(fr));
    assertFalse(requests.toString(), requested(down + " 200"));
    assertTrue(requests.toString(), requested(fr + " 200"));
    assertFalse(requests.toString(), requested("ar.forecast.example"));
    assertEquals("none", PreferenceManager.getDefaultSharedPreferences(app).getString("prctoken", ""));
  }

  @Test
  public void splashWithEverySourceFailingAndNoConnectionStillOpensTheMap() throws Exception {
    // A null active network means no connection, which is why the splash shows the no-connection
    // toast.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    AppStart.remoteValue("servers", "down1.forecast.example-down2.forecast.example");
    ActivityController<? extends Activity> splash = AppStart.start(AppStart.launcherIntent());

    assertEquals(app.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
    Intent next = AppStart.next(splash.get(), 20_000);
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(requests.toString(), requests.contains("POST https://down1.forecast.example/api/indexstore.php"));
    assertTrue(requests.toString(), requests.contains("POST https://down2.forecast.example/api/indexstore.php"));
  }

  @Test
  public void articleLinkWithEveryServerFailingAndNoNumberOpensTheDefaultArticle() throws Exception {
    AppStart.remoteValue("servers", "down1.forecast.example-down2.forecast.example");
    // The link's last segment, "storm", carries no number.
    Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://android.forecasthost.example/ar/news/world/articles/storm"))
        .setClassName(app, SplashDeep.class.getName());
    Intent next = AppStart.next(AppStart.start(link).get(), 20_000);
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(11342, next.getIntExtra("ARTICLE_ID", 0));
  }

  @Test
  public void firestoreIsReadWhereServersNameItFst() throws Exception {
    // With fst first, no indexstore request is made at all.
    AppStart.remoteValue("servers", "fst-down.forecast.example");
    Intent next = AppStart.next(AppStart.start(AppStart.launcherIntent()).get(), 20_000);
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertFalse(requests.toString(), requested("indexstore.php"));

    requests.clear();
    ((WeatherPresenter) ServiceLocator.get(WeatherPresenter.class.getName())).setSplashEnabled(false);
    AppStart.remoteValue("servers", "down.forecast.example-fst");
    next = AppStart.next(AppStart.start(AppStart.launcherIntent()).get(), 20_000);
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    // With down first, only one indexstore request is made, and it fails over to fst rather than
    // to another server.
    assertEquals(requests.toString(), List.of("POST https://down.forecast.example/api/indexstore.php"),
        requests.stream().filter(r -> r.contains("indexstore")).collect(java.util.stream.Collectors.toList()));
  }
}
