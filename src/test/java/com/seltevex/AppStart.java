package com.seltevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import server.StubServer;

/**
 * Starts the app as a launcher does, with the local server up: the manifest's MAIN/LAUNCHER
 * activity, then each activity of this app that it asks to start, until MainActivity runs.
 */
public final class AppStart {
  private AppStart() {}

  /** The launcher intent of the manifest, resolved to its activity. */
  public static Intent launcherIntent() throws Exception {
    StubServer.ensureStarted();
    Application app = RuntimeEnvironment.getApplication();
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(app.getPackageName());
    List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
    // The first match is taken. A manifest with no launcher activity throws here.
    return main.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
  }

  /** From the launcher to MainActivity, shown, with the main looper settled. */
  @SuppressWarnings("unchecked")
  public static ActivityController<MainActivity> main() throws Exception {
    ActivityController<? extends Activity> c = start(launcherIntent());
    // At most three hops. The cast below is unchecked, so a chain that never reaches MainActivity
    // fails only where the result is used as one.
    for (int hop = 0; hop < 3 && !(c.get() instanceof MainActivity); hop++) {
      c = start(next(c.get(), 60_000));
    }
    return (ActivityController<MainActivity>) c;
  }

  /** Builds and shows the activity the intent names, and lets it settle. */
  public static ActivityController<? extends Activity> start(Intent intent) throws Exception {
    Class<? extends Activity> cls =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup().visible();
    // 300 ms of real time with the clock moving, so work the activity posted while starting runs
    // before the caller looks.
    MainLooperWait.runFor(300);
    return c;
  }

  /** Waits, with the clock moving, until the activity asks to start another one, and returns that intent. */
  public static Intent next(Activity from, long timeoutMs) {
    ShadowActivity shadow = shadowOf(from);
    // peek leaves the intent queued. get then takes it off, so the next call sees the one after
    // it.
    MainLooperWait.runUntil(() -> shadow.peekNextStartedActivity() != null, timeoutMs);
    return shadow.getNextStartedActivity();
  }

  /** A remote config value, as a fetch that is still fresh leaves it activated. */
  public static void remoteValue(String key, String value) throws Exception {
    FirebaseRemoteConfig rc = FirebaseRemoteConfig.getInstance();
    // Private fields read by name: if the library renames them, this throws NoSuchFieldException.
    Field activated = FirebaseRemoteConfig.class.getDeclaredField("activated");
    activated.setAccessible(true);
    @SuppressWarnings("unchecked")
    Map<String, String> values = (Map<String, String>) activated.get(rc);
    values.put(key, value);
    Field last = FirebaseRemoteConfig.class.getDeclaredField("lastFetchMillis");
    last.setAccessible(true);
    // A last fetch at Long.MAX_VALUE is never older than any cache limit, so the values set here
    // count as fresh.
    last.setLong(rc, Long.MAX_VALUE);
  }
}
