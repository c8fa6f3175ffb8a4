package com.apps.alerts;

import static com.apps.alerts.AlertJobsTest.answered;
import static com.apps.alerts.AlertJobsTest.choose;
import static com.apps.alerts.AlertJobsTest.citiesTab;
import static com.apps.alerts.AlertJobsTest.find;
import static com.apps.alerts.AlertJobsTest.follow;
import static com.apps.alerts.AlertJobsTest.followed;
import static com.apps.alerts.AlertJobsTest.notifications;
import static com.apps.alerts.AlertJobsTest.openApp;
import static com.apps.alerts.AlertJobsTest.presenter;
import static com.apps.alerts.AlertJobsTest.push;
import static com.apps.alerts.AlertJobsTest.shown;
import static com.apps.alerts.AlertJobsTest.tapped;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Notification;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import app.weather.CityAlert;
import app.weather.detail.ForecastDetailFragment;
import com.seltevex.AppTestRunner;
import com.seltevex.MainActivity;
import com.seltevex.MainLooperWait;
import com.seltevex.meteotunisiearabic.R;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** The rules the alert jobs rest on: levels, grouping, the city limit, short searches. */
@RunWith(AppTestRunner.class)
public class AlertRulesTest {

  /**
   * Three clicks in this order leave no level followed, so the alert naming the city at levels 1
   * and 3 must notify nothing.
   */
  @Test
  public void aSwitchedOnLevelTurnsOnTheHigherOnesAndOnlyFollowedLevelsNotify() throws Exception {
    ListView list = follow(citiesTab(), "Gab", "Gabes").findViewById(R.id.listView);
    View row = list.getAdapter().getView(0, null, list);
    // The level-3 entry names the city by coordinates rather than by name. The single notification
    // after only orange and red are on shows that this form matches the followed city.
    String wind = "{\"level1\":[\"قابس\"],\"level3\":[\"33.8815;10.0982\"]}";
    row.findViewById(R.id.imageViewCircle1).performClick();
    row.findViewById(R.id.imageViewCircle2).performClick();
    row.findViewById(R.id.imageViewCircle3).performClick();
    push("type", "ALERT", "title", "t", "wind", wind);
    assertTrue(notifications().isEmpty());

    // Switching on the middle level also switches on the top one but not the lowest. Only the
    // level-3 entry then notifies.
    row.findViewById(R.id.imageViewCircle2).performClick();
    CityAlert gabes = followed()[0];
    assertTrue(!gabes.isYellowAlert() && gabes.isOrangeAlert() && gabes.isRedAlert());
    push("type", "ALERT", "title", "t", "wind", wind);
    assertEquals(1, notifications().size());
    row.findViewById(R.id.imageViewCircle2).performClick();
    row.findViewById(R.id.imageViewCircle3).performClick();
    // Clicking the lowest level last turns every level back on.
    row.findViewById(R.id.imageViewCircle1).performClick();
    gabes = followed()[0];
    assertTrue(gabes.isYellowAlert() && gabes.isOrangeAlert() && gabes.isRedAlert());
  }

  @Test
  public void aGroupedAlertMessageGivesOneNotificationWhoseTapOpensThePayloadsScreen() throws Exception {
    follow(citiesTab(), "Sfa", "Sfax", "Tun", "Tunis");
    // Two followed cities and two hazards, yet "grouped" makes one notification with a custom
    // content view.
    push("type", "ALERT", "title", "t", "grouped", "true", "actionname", "OPEN_DETAILED_FORECAST_FRAGMENT_ACTION",
        "wind", "{\"level1\":[\"صفاقس\",\"تونس\"]}", "heat", "{\"level3\":[\"تونس\"]}");

    List<Notification> shown = notifications();
    assertEquals(1, shown.size());
    assertNotNull(shown.get(0).contentView);
    assertEquals("OPEN_DETAILED_FORECAST_FRAGMENT_ACTION", tapped(shown.get(0)).getAction());
    MainActivity main = openApp(tapped(shown.get(0)));
    // Gives the main activity time to show the screen the action names before the check.
    MainLooperWait.runFor(300);
    assertTrue(shown(main) instanceof ForecastDetailFragment);
  }

  @Test
  public void atTheCityLimitTheDialogSaysSoAndNothingIsLookedUpOrAdded() throws Exception {
    // Each city takes two strings: the search text, then the suggestion to choose. The array holds
    // 11 pairs and one pair past max is used, so max must be at most 10.
    int max = presenter().getMaxCities();
    String[] cities = {"Tun", "Tunis", "Biz", "Bizerte", "Sou", "Sousse", "Sfa", "Sfax", "Gab", "Gabes", "Toz", "Tozeur",
        "Djer", "Djerba", "Ari", "Ariana", "Nab", "Nabeul", "Mon", "Monastir", "Kai", "Kairouan"};
    MainActivity main = follow(citiesTab(), Arrays.copyOf(cities, 2 * max));
    List<String> requests = answered(main);
    AutoCompleteTextView search = main.findViewById(R.id.autoCompleteTextView);

    choose(search, cities[2 * max], cities[2 * max + 1]);
    MainLooperWait.runFor(500);
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals(main.getString(R.string.max_notifications_reached),
        ((TextView) dialog.findViewById(R.id.alertwindowtext)).getText().toString());
    // The extra city triggers no lookup request, and the search box is emptied.
    assertNull(find(requests, "locatorapi"));
    assertEquals(max, followed().length);
    assertEquals("", search.getText().toString());
  }

  @Test
  public void searchesWaitForAPauseAndSuggestionsForThreeLetters() throws Exception {
    MainActivity main = citiesTab();
    List<String> requests = answered(main);
    AutoCompleteTextView search = main.findViewById(R.id.autoCompleteTextView);
    search.setText("S");
    search.setText("Sf");
    // Two letters are below the filter threshold; three reach it.
    assertFalse(search.enoughToFilter());
    search.setText("Sfa");
    assertTrue(search.enoughToFilter());
    MainLooperWait.runUntil(() -> search.getAdapter().getCount() > 0, 10_000);
    // Extra time lets a late or duplicate request arrive before the requests are counted.
    MainLooperWait.runFor(300);
    requests.removeIf(r -> !r.contains("geocoding.weatherservice.example"));
    assertEquals(1, requests.size());
    // Exactly one geocoding request, carrying the three-letter text, so the one- and two-letter
    // values sent nothing.
    assertTrue(requests.get(0), requests.get(0).contains("/search?name=Sfa&"));
  }
}
