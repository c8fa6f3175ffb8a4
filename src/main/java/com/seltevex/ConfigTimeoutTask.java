/*
 * A timer task whose two constructors each set exactly one of activity or deep, plus the
 * presenter; SplashActivity.onCreate schedules it as the Remote Config timeout.
 */
package com.seltevex;

import app.weather.WeatherPresenter;

import java.util.TimerTask;

class ConfigTimeoutTask extends TimerTask {
    final SplashActivity activity;
    final WeatherPresenter presenter;
    final SplashDeep deep;

    ConfigTimeoutTask(SplashActivity activity, WeatherPresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
        this.deep = null;
    }

    ConfigTimeoutTask(SplashDeep deep, WeatherPresenter presenter) {
        this.activity = null;
        this.presenter = presenter;
        this.deep = deep;
    }

    /**
     * Timer threads are not the UI thread, so the work is posted to the non-null screen's
     * runOnUiThread.
     */
    @Override
    public void run() {
        (deep != null ? deep : activity).runOnUiThread(new ConfigTimeoutRunnable(this));
    }
}
