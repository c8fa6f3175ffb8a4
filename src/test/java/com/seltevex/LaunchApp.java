package com.seltevex;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import server.StubServer;

/**
 * "Starts the app" the way a launcher does: the MAIN/LAUNCHER activity named in the manifest,
 * under Robolectric, with the stub server up. Prints the shown views and their texts and saves
 * a PNG. Run through {@link Launcher} (mvn -q test-compile exec:java) or mvn test -Dtest=LaunchApp.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels for the screenshot (tests keep LEGACY)
public class LaunchApp {

  @Test
  public void launch() throws Exception {
    StubServer.ensureStarted();
    Application app = RuntimeEnvironment.getApplication();
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(app.getPackageName());
    List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
    assertFalse("no MAIN/LAUNCHER activity in the manifest", found.isEmpty());
    String name = found.get(0).activityInfo.name;
    System.out.println("[launch] application " + app.getClass().getName() + ", activity " + name);
    main.setClassName(app.getPackageName(), name);
    Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
    try (ActivityController<? extends Activity> c =
        Robolectric.buildActivity(cls, main).setup().visible()) {
      // run the main looper for a while in step with real time (network callbacks, postDelayed)
      MainLooperWait.runFor(Long.getLong("launch.settle.ms", 2000));
      View root = c.get().getWindow().getDecorView();
      dump(root, "");
      screenshot(root, new File(System.getProperty("launch.png", "target/launch.png")));
      Intent next = shadowOf(c.get()).peekNextStartedActivity();
      if (next != null) {
        System.out.println("[launch] the activity asked to start: " + next);
      }
    }
  }

  private static void dump(View v, String indent) {
    if (!v.isShown()) {
      return;
    }
    String id = "";
    if (v.getId() != View.NO_ID) {
      try {
        id = " @" + v.getResources().getResourceEntryName(v.getId());
      } catch (RuntimeException e) {
        id = " #" + Integer.toHexString(v.getId());
      }
    }
    String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
    System.out.println("[launch] " + indent + v.getClass().getSimpleName() + id + text);
    if (v instanceof ViewGroup) {
      ViewGroup g = (ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        dump(g.getChildAt(i), indent + "  ");
      }
    }
  }

  private static void screenshot(View root, File out) throws Exception {
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    out.getAbsoluteFile().getParentFile().mkdirs();
    try (FileOutputStream os = new FileOutputStream(out)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
    }
    System.out.println("[launch] screenshot " + out.getPath() + " " + root.getWidth() + "x" + root.getHeight());
  }
}
