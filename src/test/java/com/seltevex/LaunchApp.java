package com.seltevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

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
    Application app = RuntimeEnvironment.getApplication();
    Intent main = AppStart.launcherIntent();
    System.out.println("[launch] application " + app.getClass().getName() + ", activity "
        + main.getComponent().getClassName());
    ActivityController<? extends Activity> c = AppStart.start(main);
    // run the main looper in step with real time (network callbacks, postDelayed), and follow
    // each activity of the app that the one shown asks to start (the splash opens MainActivity)
    for (int hop = 0; hop < 3; hop++) {
      // Each hop settles for launch.settle.ms, 3000 ms by default.
      MainLooperWait.runFor(Long.getLong("launch.settle.ms", 3000));
      Intent next = shadowOf(c.get()).getNextStartedActivity();
      // Intents without a component, or for another package, end the walk: start builds only the
      // class the intent names.
      if (next == null || next.getComponent() == null
          || !app.getPackageName().equals(next.getComponent().getPackageName())) {
        break;
      }
      System.out.println("[launch] the activity started " + next.getComponent().getClassName());
      c = AppStart.start(next);
    }
    View root = c.get().getWindow().getDecorView();
    dump(root, "");
    screenshot(root, new File(System.getProperty("launch.png", "target/launch.png")));
  }

  private static void dump(View v, String indent) {
    // Views that are not shown are skipped, together with all their children.
    if (!v.isShown()) {
      return;
    }
    String id = "";
    if (v.getId() != View.NO_ID) {
      try {
        // Ids made at run time have no resource entry. They throw Resources.NotFoundException and
        // are printed in hex.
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
    // The root must already be laid out: a width or height of 0 makes createBitmap throw
    // IllegalArgumentException.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // A relative path such as "launch.png" has no parent until made absolute, and getParentFile
    // would return null.
    out.getAbsoluteFile().getParentFile().mkdirs();
    try (FileOutputStream os = new FileOutputStream(out)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
    }
    System.out.println("[launch] screenshot " + out.getPath() + " " + root.getWidth() + "x" + root.getHeight());
  }
}
