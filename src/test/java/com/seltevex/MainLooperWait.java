package com.seltevex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowLooper;

/**
 * Robolectric (PAUSED looper) runs the test on the main thread and runs main-looper messages only
 * when told to. Background work that posts back to the main thread (Ion callbacks, Tasks
 * listeners, Handler.post) is seen only if the waiting code keeps draining the looper. Never block
 * the test thread on a latch that only a main-thread callback counts down.
 */
public final class MainLooperWait {
  private MainLooperWait() {}

  /** Drains the main looper until cond holds, with short real-time sleeps in between. */
  public static void until(BooleanSupplier cond, long timeoutMs) {
    ShadowLooper main = shadowOf(Looper.getMainLooper());
    long deadline = System.nanoTime() + Duration.ofMillis(timeoutMs).toNanos();
    while (true) {
      // idle runs only messages already due: the fake clock stays still, so postDelayed work never
      // fires in this method.
      main.idle();
      if (cond.getAsBoolean()) {
        // Run once more, so work queued by the callbacks that made cond true also runs.
        main.idle();
        return;
      }
      // The deadline is checked after cond, so a cond that holds at the deadline still passes.
      if (System.nanoTime() > deadline) {
        throw new AssertionError("timed out after " + timeoutMs + " ms waiting on the main looper");
      }
      sleep(10);
    }
  }

  public static void await(CountDownLatch done, long timeoutMs) {
    until(() -> done.getCount() == 0, timeoutMs);
  }

  /**
   * Lets realMs of real time pass while moving Robolectric's fake clock along with it, so that
   * postDelayed work and SystemClock-based timeouts (AndroidAsync's) fire as on a device.
   */
  public static void runFor(long realMs) {
    ShadowLooper main = shadowOf(Looper.getMainLooper());
    long end = System.nanoTime() + Duration.ofMillis(realMs).toNanos();
    while (System.nanoTime() < end) {
      // Each step moves the fake clock 20 ms and sleeps 20 ms, so the fake clock never runs ahead
      // of real time. runFor(300) moves it at most about 300 ms.
      main.idleFor(Duration.ofMillis(20));
      sleep(20);
    }
    // Runs whatever became due in the last step.
    main.idle();
  }

  /** Like {@link #runFor} (the fake clock moves with real time), but only until cond holds. */
  public static void runUntil(BooleanSupplier cond, long timeoutMs) {
    ShadowLooper main = shadowOf(Looper.getMainLooper());
    long deadline = System.nanoTime() + Duration.ofMillis(timeoutMs).toNanos();
    // cond is checked before any step. If it already holds, only the final idle runs.
    while (!cond.getAsBoolean()) {
      if (System.nanoTime() > deadline) {
        throw new AssertionError("timed out after " + timeoutMs + " ms waiting on the main looper");
      }
      main.idleFor(Duration.ofMillis(20));
      sleep(20);
    }
    main.idle();
  }

  private static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      // The interrupt flag is restored before failing, so the thread's state is kept.
      Thread.currentThread().interrupt();
      throw new AssertionError(e);
    }
  }
}
