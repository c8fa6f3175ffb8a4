/*
 * Sets up the app process: it signs in anonymously with Firebase, keeps a static application
 * context, and on Android 8.0 or later registers two notification channels. At each start a stored
 * timestamp decides whether to fetch the Firebase messaging token again. A fetched token is sent
 * to the server returned by the located WeatherPresenter, and it is stored locally only after an
 * HTTP 200 reply. The preferences file "generalprefs" holds the refresh timestamp and the last
 * registered token.
 */
package com.seltevex;

import app.weather.WeatherPresenter;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;
import com.seltevex.meteotunisiearabic.R;

import app.core.registry.ServiceLocator;

import com.koushikdutta.ion.Ion;

import support.BaseView;

public class MeteoMaroc extends Application{

    /**
     * Stays null until onCreate runs; registerFcmToken reads it through getAppContext to build the
     * Ion request.
     */
    private static Context appContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This receives the raw base context, before onCreate and before appContext is set.
        BaseView.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before refreshTokenIfStale so that a later token callback finds a non-null
        // context for Ion.
        appContext = getApplicationContext();

        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        if (mAuth != null) {
            mAuth.signInAnonymously();
        }

        // Get current user (may be null if not logged in)
        FirebaseUser currentUser = mAuth.getCurrentUser();

        // Runs on every process start; the check itself decides whether any network work happens.
        refreshTokenIfStale();

        // NotificationChannel only exists from API 26, so older devices skip channel creation
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels();
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    private void refreshTokenIfStale() {
        // Fourteen days in milliseconds: 14 × 24 × 60 × 60 × 1000 = 1,209,600,000.
        long refreshInterval = 14L * 24 * 60 * 60 * 1000;
        long currentTimestamp = System.currentTimeMillis();
        SharedPreferences prefs = getSharedPreferences("generalprefs", MODE_PRIVATE);
        // With the default of 0, the difference equals the current epoch time, which is far above
        // the interval, so the token is fetched on a first launch.
        long lastRefreshed = prefs.getLong("last_token_refresh", 0);

        // For example, if the last refresh was 15 days ago, the elapsed time is about
        // 1,296,000,000 ms, which is at least the interval, so a fetch starts.
        if ((currentTimestamp - lastRefreshed) >= refreshInterval) {
            requestFcmToken(); // Fetch and register the current token
        }
    }

    private void requestFcmToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    // Only a successful task with a non-null result reaches registration and is
                    // stored as the last refresh; after a failure the next start fetches again.
                    if (task.isSuccessful() && task.getResult() != null) {
                        getSharedPreferences("generalprefs", MODE_PRIVATE).edit()
                                .putLong("last_token_refresh", System.currentTimeMillis()).apply();
                        registerFcmToken(task);
                    }
                });
    }

    private static void onRegisterResponse(Exception error, String rawResponse) {

    }

    private void registerFcmToken(Task<String> task) {
        String token = task.getResult();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The cast assumes that an object of this type was registered under its class name; its
        // mapBaseUrl forms the endpoint.
        WeatherPresenter presenter = (WeatherPresenter) ServiceLocator.get(WeatherPresenter.class.getName());

        SharedPreferences prefs = getSharedPreferences("generalprefs", MODE_PRIVATE);
        String currentToken = prefs.getString("fcm_token", "");

        // An unchanged token sends no request, so repeated refreshes do not re-register the same
        // token.
        if (token == null || token.equals(currentToken)) return;

        String apiUrl = presenter.mapBaseUrl + "/registrarapp.php";

        // This is null when no user is signed in, for example if the anonymous sign-in from
        // onCreate has not completed.
        String userId = user != null ? user.getUid() : null;

        Ion.with(MeteoMaroc.getAppContext())
                .load("POST", apiUrl)
                .setBodyParameter("user_id", userId)
                .setBodyParameter("fcm_token", token)
                .setBodyParameter("app", "TunisiaWeather")
                .asString()
                .withResponse()
                .setCallback((e, response) -> {
                    // The token is saved only once the server has taken it, so a failed request is
                    // sent again at the next refresh.
                    if (e == null && response.getHeaders().code() == 200) {
                        prefs.edit().putString("fcm_token", token).apply();
                    }
                    // This is called on both success and failure; the result is passed as null
                    // when there is no response object.
                    onRegisterResponse(e, response != null ? response.getResult() : null);
                });
    }

    /**
     * Both channels share the same settings and differ only in their ids and text resources.
     */
    private void createNotificationChannels() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // ==== Channel 1 ====
        String mainName = getResources().getString(R.string.main_channel_name);
        String mainDescription = getResources().getString(R.string.main_channel_description);
        NotificationChannel mainChannel = new NotificationChannel(
                "WEATHER_MAIN_CHANNEL",
                mainName,
                NotificationManager.IMPORTANCE_HIGH
        );
        mainChannel.setDescription(mainDescription);
        mainChannel.enableLights(true);
        mainChannel.setLightColor(Color.RED);
        mainChannel.enableVibration(true);

        // Creating a channel whose id already exists does not reset its lights or vibration;
        // Android updates only its name and description.
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(mainChannel);
        }

        // ==== Channel 2 ====
        String secondName = getResources().getString(R.string.second_channel_name);
        String secondDescription = getResources().getString(R.string.second_channel_description);
        NotificationChannel secondChannel = new NotificationChannel(
                "WEATHER_SECOND_CHANNEL",
                secondName,
                NotificationManager.IMPORTANCE_HIGH
        );
        secondChannel.setDescription(secondDescription);
        secondChannel.enableLights(true);
        secondChannel.setLightColor(Color.RED);
        secondChannel.enableVibration(true);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(secondChannel);
        }
    }

}
