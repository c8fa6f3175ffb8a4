package citysearch;

import static citysearch.CityJobsTest.open;
import static citysearch.CityJobsTest.openSubscription;
import static citysearch.CityJobsTest.goldText;
import static citysearch.CityJobsTest.prefs;
import static citysearch.CityJobsTest.presenter;
import static citysearch.CityJobsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.maps.MapView;
import com.seltevex.AppStart;
import com.seltevex.AppTestRunner;
import com.seltevex.MainActivity;
import com.seltevex.MainLooperWait;
import com.seltevex.meteotunisiearabic.R;
import java.util.Collections;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The rules the city choice and the subscription rest on. */
@RunWith(AppTestRunner.class)
public class CityRulesTest {

  @Test
  public void mapCityIdHasTwoDecimalsAndAPointWhateverTheLocale() throws Exception {
    // Written synchronously before the app starts, so the picker opens on this city.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString("TunisiaCityIdString", "36.8065;10.1815").commit();
    MainActivity main = AppStart.main().get();
    AppStart.remoteValue("searchfunction", "google");
    Locale before = Locale.getDefault();
    Locale.setDefault(Locale.FRANCE);
    try {
      CitySelectFragment picker = (CitySelectFragment) open(main, R.id.drawer_options_city);
      MainLooperWait.runUntil(() -> picker.marker != null, 15_000);
      MapView map = picker.getView().findViewById(R.id.mapview);
      touch(map, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f);
      touch(map, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f);
      MainLooperWait.runFor(300);
    } finally {
      // The default locale is restored even on failure, so later tests do not run in French.
      Locale.setDefault(before);
    }
    // "36.8065;10.1815" rounded to two decimals is "36.81;10.18"; under the French locale a
    // default format would write "36,81", so the point shows the id does not follow the locale.
    assertEquals("36.81;10.18", prefs().getString("TunisiaCityIdString", null));
    assertEquals("36.81;10.18", presenter().getCityId());
  }

  @Test
  public void aPendingPurchaseGivesNoPremium() throws Exception {
    MainActivity main = AppStart.main().get();
    // Purchase state 2 is PENDING in the billing library; a pending purchase must leave the free
    // state in place.
    BillingClient.setPurchasesForTest(main, Collections.singletonList(
        new Purchase("{\"purchaseToken\":\"tok-8\",\"purchaseState\":2,\"acknowledged\":false}", "")));
    TextView button = openSubscription(main, R.id.appheadermain);
    assertFalse(presenter().isNearbyEnabled());
    assertEquals(main.getString(R.string.subscribe_string), button.getText().toString());
    assertNotEquals(main.getString(R.string.subscribed_title), goldText(main));
  }
}
