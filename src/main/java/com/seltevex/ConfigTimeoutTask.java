package com.seltevex;

import app.weather.WeatherPresenter;

import java.util.TimerTask;

class ConfigTimeoutTask extends TimerTask {
    final SplashActivity activity;
    final WeatherPresenter presenter;

    ConfigTimeoutTask(SplashActivity activity, WeatherPresenter presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new ConfigTimeoutRunnable(this));
    }
}
