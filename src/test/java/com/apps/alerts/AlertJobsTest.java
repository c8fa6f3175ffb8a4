package com.apps.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;
import app.core.registry.ServiceLocator;
import app.weather.CityAlert;
import app.weather.WeatherPresenter;
import com.apps.articles.ArticleWebView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.koushikdutta.async.http.AsyncHttpClientMiddleware;
import com.koushikdutta.async.http.SimpleMiddleware;
import com.koushikdutta.ion.Ion;
import com.seltevex.AppStart;
import com.seltevex.AppTestRunner;
import com.seltevex.PostingWebView;
import com.seltevex.MainActivity;
import com.seltevex.MainLooperWait;
import com.seltevex.MyFcmListenerService;
import com.seltevex.SplashActivity;
import com.seltevex.meteotunisiearabic.R;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import server.StubServer;

/** The alert jobs, from the running app to their result, against the local replacement server. */
@RunWith(AppTestRunner.class)
@Config(shadows = PostingWebView.class)
public class AlertJobsTest {

  private static List<String> answered;

  /** "METHOD url {form}" of each request the app's Ion client has finished with a 200 answer from now on. */
  static List<String> answered(Context context) {
    // The middleware is inserted once; later calls only empty the list, so recorders never stack
    // up and record twice.
    if (answered == null) {
      answered = Collections.synchronizedList(new ArrayList<>());
      Ion.getDefault(context).getHttpClient().insertMiddleware(new SimpleMiddleware() {
        @Override
        public void onResponseComplete(AsyncHttpClientMiddleware.OnResponseCompleteData d) {
          if (d.response != null && d.response.code() == 200) {
            // Each entry reads "METHOD url" and, for a request with a body, the body after a
            // space.
            answered.add(d.request.getMethod() + " " + d.request.getUri()
                + (d.request.getBody() == null ? "" : " " + d.request.getBody().get()));
          }
        }
      });
    }
    answered.clear();
    return answered;
  }

  static String find(List<String> seen, String part) {
    // A synchronized list has to be locked by hand while it is iterated, as the middleware may add
    // to it meanwhile.
    synchronized (seen) {
      for (String s : seen) {
        if (s.contains(part)) {
          return s;
        }
      }
    }
    return null;
  }

  /** Starts the intent's activity and follows the activities it asks for up to MainActivity. */
  static MainActivity openApp(Intent intent) throws Exception {
    StubServer.ensureStarted();
    ActivityController<? extends Activity> c = AppStart.start(intent);
    // At most three hops, each waiting up to 30 s for the next started activity; the cast fails if
    // MainActivity was not reached.
    for (int hop = 0; hop < 3 && !(c.get() instanceof MainActivity); hop++) {
      c = AppStart.start(AppStart.next(c.get(), 30_000));
    }
    return (MainActivity) c.get();
  }

  static Fragment shown(MainActivity main) {
    return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
  }

  static CityAlert[] followed() {
    String json = RuntimeEnvironment.getApplication().getSharedPreferences("notificationprefs", Context.MODE_PRIVATE)
        .getString("cityList", "[]");
    return new Gson().fromJson(json, CityAlert[].class);
  }

  static WeatherPresenter presenter() {
    return ServiceLocator.get(WeatherPresenter.class.getName());
  }

  @Test
  public void alertsScreenIsTheTabsWhenTheRemoteValueSaysSoElseTheMapAlone() throws Exception {
    MainActivity main = AppStart.main().get();
    NavigationView drawer = main.findViewById(R.id.nav_view);
    drawer.getMenu().performIdentifierAction(R.id.drawer_alert, 0);
    MainLooperWait.runFor(300);

    Fragment tabs = shown(main);
    assertTrue(tabs instanceof AlertsTabsFragment);
    TabLayout tabLayout = tabs.getView().findViewById(R.id.childTabLayout);
    assertEquals(2, tabLayout.getTabCount());
    assertEquals(main.getString(R.string.weather_notification_alertmap_tab),
        ((TextView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tabTitle)).getText());
    assertEquals(main.getString(R.string.weather_notification_cities_tab),
        ((TextView) tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tabTitle)).getText());
    assertTrue(tabs.getChildFragmentManager().getFragments().get(0) instanceof AlertWebFragment);
    tabLayout.getTabAt(1).select();
    MainLooperWait.runFor(300);
    ViewPager2 pager = tabs.getView().findViewById(R.id.childViewPager);
    assertEquals(1, pager.getCurrentItem());
    assertNotNull(main.findViewById(R.id.autoCompleteTextView));

    AppStart.remoteValue("wnotification", "false");
    // The remote value takes effect in a freshly started MainActivity, where alerts open from the
    // toolbar menu as the map alone.
    main = AppStart.main().get();
    Menu options = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    assertTrue(options.findItem(R.id.alertmenu).isVisible());
    options.performIdentifierAction(R.id.alertmenu, 0);
    MainLooperWait.runFor(300);
    assertTrue(shown(main) instanceof AlertWebFragment);
  }

  @Test
  public void alertMapPostsTheAppParamsTheFollowedCitiesAndTheGivenCityToTheAmurlPage() throws Exception {
    follow(citiesTab(), "Sfa", "Sfax", "Tun", "Tunis");
    Intent tap = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
        .setAction("OPEN_ALERT_FRAGMENT_ACTION").putExtra("city", "صفاقس").putExtra("latlng", "34.7406;10.7603")
        .putExtra("actionname", "OPEN_ALERT_FRAGMENT_ACTION");
    MainActivity main = openApp(tap);
    MainLooperWait.runFor(300);

    assertTrue(shown(main) instanceof AlertsTabsFragment);
    PostingWebView web = Shadow.extract(main.findViewById(R.id.alertwebview));
    FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
    assertEquals(config.getString("amurl"), web.postedUrl);
    assertTrue(web.postedUrl.startsWith("http"));
    Map<String, List<String>> params = presenter().buildRequestParams();
    for (Map.Entry<String, List<String>> e : params.entrySet()) {
      // Each app parameter is posted with its first value.
      assertTrue(e.getKey(), web.postedForm.contains(e.getKey() + "=" + e.getValue().get(0)));
    }
    assertTrue(web.postedForm.contains("&mtk=" + config.getString("mtk") + "&"));
    // The followed cities go as their keys joined by "|", in the order they were followed.
    assertTrue(web.postedForm, web.postedForm.contains("&cities=34.7406;10.7603|36.8065;10.1815&"));
    // The city and position from the tapped intent end the form.
    assertTrue(web.postedForm.endsWith("&city=صفاقس&latlng=34.7406;10.7603"));
  }

  @Test
  public void alertMapIsNotDebuggableAndAGoneRendererTakesItsWebViewAway() throws Exception {
    MainActivity main = AppStart.main().get();
    ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_alert, 0);
    MainLooperWait.runFor(300);
    WebView web = main.findViewById(R.id.alertwebview);
    assertFalse(PostingWebView.debugging);

    // Returning true tells the system the app dealt with the lost renderer; with false the system
    // ends the app.
    assertTrue(shadowOf(web).getWebViewClient().onRenderProcessGone(web, CRASHED));
    // A web view whose renderer is gone cannot be used again, so it is taken out of the layout and
    // destroyed.
    assertNull(web.getParent());
    assertTrue(shadowOf(web).wasDestroyCalled());
  }

  /** A renderer that crashed, as the system reports it to a web view's client. */
  public static final RenderProcessGoneDetail CRASHED = new RenderProcessGoneDetail() {
    @Override
    public boolean didCrash() {
      return true;
    }

    @Override
    public int rendererPriorityAtExit() {
      return 0;
    }
  };

  /** Opens the cities tab of the alerts screen from the drawer. */
  static MainActivity citiesTab() throws Exception {
    MainActivity main = AppStart.main().get();
    NavigationView drawer = main.findViewById(R.id.nav_view);
    drawer.getMenu().performIdentifierAction(R.id.drawer_alert, 0);
    MainLooperWait.runFor(300);
    ((TabLayout) main.findViewById(R.id.childTabLayout)).getTabAt(1).select();
    MainLooperWait.runFor(300);
    return main;
  }

  /** Follows cities in the cities tab, as a user does: pairs of the typed text and a part of the chosen suggestion. */
  static MainActivity follow(MainActivity main, String... typedAndChosen) {
    AutoCompleteTextView search = main.findViewById(R.id.autoCompleteTextView);
    for (int i = 0; i < typedAndChosen.length; i += 2) {
      // Held in a local so the wait below compares against the count before this choice.
      int before = followed().length;
      choose(search, typedAndChosen[i], typedAndChosen[i + 1]);
      // Waits until the choice has been stored.
      MainLooperWait.runUntil(() -> followed().length > before, 10_000);
    }
    return main;
  }

  /** Types the text and chooses the suggestion that holds the label part, as a tap in the list does. */
  static void choose(AutoCompleteTextView search, String text, String labelPart) {
    search.setText(text);
    // A one-element array, since the lambda cannot assign a local.
    int[] at = {-1};
    MainLooperWait.runUntil(() -> {
      for (int i = 0; i < search.getAdapter().getCount() && at[0] < 0; i++) {
        if (search.getAdapter().getItem(i).toString().contains(labelPart)) {
          at[0] = i;
        }
      }
      return at[0] >= 0;
    }, 10_000);
    // The listener is called with no parent or view, so it must go by the position alone.
    search.getOnItemClickListener().onItemClick(null, null, at[0], at[0]);
  }

  @Test
  public void citiesAreFoundAddedKeptToldToTheServerSwitchedAndDeleted() throws Exception {
    MainActivity main = citiesTab();
    List<String> requests = answered(main);
    AutoCompleteTextView search = main.findViewById(R.id.autoCompleteTextView);
    ListView list = main.findViewById(R.id.listView);

    choose(search, "Sfa", "Sfax");
    MainLooperWait.runUntil(() -> find(requests, "notifycities.php") != null, 10_000);
    // The chosen suggestion's position is looked up before the city is stored.
    assertNotNull(find(requests, "GET http://locatorapi.weatherservice.example/search?lat=34.7406&lon=10.7603"));
    assertEquals(1, list.getAdapter().getCount());
    // The search field is emptied after a choice.
    assertEquals("", search.getText().toString());
    CityAlert sfax = followed()[0];
    assertEquals("صفاقس", sfax.getName());
    assertEquals("Sfax", sfax.getDisplayName());
    assertEquals("34.7406;10.7603", sfax.getKey());
    // A new city starts with all three levels on.
    assertTrue(sfax.isYellowAlert() && sfax.isOrangeAlert() && sfax.isRedAlert());
    String told = find(requests, "notifycities.php");
    assertTrue(told, told.contains("\"dname\":\"Sfax\"") && told.contains("countries=[[\"34.7406;10.7603\"]]"));
    assertTrue(told, told.contains("uid=[" + FirebaseAuth.getInstance().getUid() + "]"));

    View row = list.getAdapter().getView(0, null, list);
    // Circles 1 and 3 switch yellow and red off, leaving orange.
    row.findViewById(R.id.imageViewCircle1).performClick();
    row.findViewById(R.id.imageViewCircle3).performClick();
    sfax = followed()[0];
    assertFalse(sfax.isYellowAlert());
    assertTrue(sfax.isOrangeAlert());
    assertFalse(sfax.isRedAlert());

    // Emptied so the check after deleting sees only new requests.
    requests.clear();
    choose(search, "Tun", "Tunis");
    MainLooperWait.runUntil(() -> list.getAdapter().getCount() == 2, 10_000);
    // Checking row 0, Sfax, brings up the delete action in the window's decor view.
    list.setItemChecked(0, true);
    MainLooperWait.runFor(100);
    main.getWindow().getDecorView().findViewById(R.id.action_delete).performClick();
    // After deleting, the server is sent the cities still followed, here Tunis alone.
    MainLooperWait.runUntil(() -> find(requests, "cities=[[{\"name\":\"تونس\"") != null, 10_000);
    assertEquals(1, list.getAdapter().getCount());
    assertEquals(1, followed().length);
    assertEquals("Tunis", followed()[0].getDisplayName());
  }

  /** The service as the platform runs it, handed a push message made of these data pairs. */
  static void push(String... data) {
    Bundle extras = new Bundle();
    // Alert messages come from the weather alerts topic.
    extras.putString("from", "/topics/WEATHER_ALERTS");
    for (int i = 0; i < data.length; i += 2) {
      extras.putString(data[i], data[i + 1]);
    }
    Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(extras));
  }

  static List<Notification> notifications() {
    NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    return shadowOf(nm).getAllNotifications();
  }

  static Intent tapped(Notification n) {
    Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
    // The last saved intent is the one the tap brings to the front.
    return intents[intents.length - 1];
  }

  @Test
  public void alertMessageNotifiesEachFollowedCityAndTypeAtItsLevelsAndTheTapOpensItsAlerts() throws Exception {
    ListView list = follow(citiesTab(), "Sfa", "Sfax", "Tun", "Tunis").findViewById(R.id.listView);
    list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewCircle1).performClick(); // Sfax: no yellow
    // The title comes as the alert server sends it: UTF-8 bytes read as ISO-8859-1.
    push("type", "ALERT", "title", new String("تنبيه".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1), "actionname", "OPEN_ALERT_FRAGMENT_ACTION",
        "wind", "{\"level1\":[\"صفاقس\",\"36.8065;10.1815\"]}", "rain", "{\"level2\":[\"صفاقس\"]}");

    List<Notification> shown = notifications();
    // Sfax's wind is at level1, which its yellow being off drops; Tunis is matched for wind by its
    // key; Sfax's level2 rain stays, making two.
    assertEquals(2, shown.size());
    Notification sfaxRain = null;
    List<String> texts = new ArrayList<>();
    for (Notification n : shown) {
      String text = n.extras.getString(Notification.EXTRA_TEXT);
      texts.add(text);
      if (text.startsWith("صفاقس")) {
        sfaxRain = n;
      }
    }
    assertTrue(texts.toString(), texts.contains("صفاقس, Sfax : " + RuntimeEnvironment.getApplication().getString(R.string.alert_rain)));
    assertTrue(texts.toString(), texts.contains("تونس, Tunis : " + RuntimeEnvironment.getApplication().getString(R.string.alert_wind)));
    // The service turns the title back into the Arabic text, so it reads the ISO-8859-1 characters
    // as UTF-8 bytes.
    assertEquals("تنبيه", sfaxRain.extras.getString(Notification.EXTRA_TITLE));

    MainActivity main = openApp(tapped(sfaxRain));
    MainLooperWait.runFor(300);
    Fragment alerts = shown(main);
    assertTrue(alerts instanceof AlertsTabsFragment);
    assertEquals("صفاقس", alerts.getArguments().getString("city"));
    assertEquals("34.7406;10.7603", alerts.getArguments().getString("latlng"));
  }

  @Test
  public void articleMessageShowsItsPictureAndTheTapOpensTheArticle() throws Exception {
    push("type", "ARTICLE", "title", "مقال", "message", "نص قصير", "articleid", "102",
        "imageurl", "http://ar.weatherhost.example/images/push102.png");

    Notification n = notifications().get(0);
    assertEquals("مقال", n.extras.getString(Notification.EXTRA_TITLE));
    // The picture is loaded from imageurl before the notification is shown.
    assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
    Intent tap = tapped(n);
    assertEquals("OPEN_ARTICLE_ACTION", tap.getAction());

    MainActivity main = openApp(tap);
    MainLooperWait.runFor(300);
    Intent article = shadowOf(main).getNextStartedActivity();
    assertEquals(ArticleWebView.class.getName(), article.getComponent().getClassName());
    // The article id comes as the string "102" and is passed on as an int.
    assertEquals(102, article.getIntExtra("ARTICLE_ID", 0));
  }

  @Test
  public void newTokenIsRegisteredWithTheServerAndKept() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    StubServer.ensureStarted();
    List<String> requests = answered(app);
    Robolectric.buildService(MyFcmListenerService.class).create().get().onNewToken("new-token-11");
    // The token is sent to the server in the background; this waits up to 10 s for the request.
    MainLooperWait.runUntil(() -> find(requests, "fcm_token=[new-token-11]") != null, 10_000);
    String sent = find(requests, "fcm_token=[new-token-11]");
    assertTrue(sent, sent.startsWith("POST https://ifr.weatherhost.example/registrarapp.php"));
    assertTrue(sent, sent.contains("app=[TunisiaWeather]"));
    // The token is also kept locally, in generalprefs.
    assertEquals("new-token-11", app.getSharedPreferences("generalprefs", Context.MODE_PRIVATE).getString("fcm_token", ""));
  }
}
