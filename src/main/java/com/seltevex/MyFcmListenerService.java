/*
 * Turns Firebase Cloud Messaging data pushes into Android notifications and keeps the device's
 * messaging token registered with a server. onMessageReceived reads the data map. For type "ALERT"
 * it decodes one WeatherAlert per hazard with Gson, matches each against the cities saved in
 * "notificationprefs", and posts either one notification per city and hazard pair or a single
 * grouped notification. For type "ARTICLE" it posts a picture notification that opens an article.
 * Hazard keys ("wind", "rain", …) and level keys ("level1" to "level3") are plain strings passed
 * between the matching, grouping, text and icon helpers. onNewToken posts a changed token to the
 * server and saves it in "generalprefs" only after an HTTP 200 reply.
 */
package com.seltevex;

import app.weather.CityAlert;
import app.weather.WeatherAlertType;
import app.weather.WeatherPresenter;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.apps.alerts.AlertsSet;
import com.apps.alerts.WeatherAlert;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.seltevex.meteotunisiearabic.R;

import com.koushikdutta.async.future.FutureCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.core.registry.BitmapLoader;
import app.core.registry.ServiceLocator;

import com.koushikdutta.ion.Ion;

import com.google.gson.Gson;

import com.koushikdutta.ion.builder.Builders;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Fixed id used only by sendNotification, so each call there replaces the notification it
     * posted before; every other path draws a random id.
     */
    public static final int NOTIFICATION_ID = 1;
    /**
     * Assigned by onMessageReceived and sendNotification, but every method that posts a
     * notification fetches its own manager or uses NotificationManagerCompat instead.
     */
    private NotificationManager mNotificationManager;

    /**
     * For each city it writes a header "<pending_alert text> <name>:", then one tab-indented line
     * per level listing the localized hazard names, and ends with a blank line. For example, a
     * city with {wind,level2}, {rain,level2} and {heat,level1} gets a level2 line "…: wind, rain."
     * and a level1 line "…: heat.". Cities and levels come out in HashMap order, which is not
     * sorted. Hazards within a level keep the order of the input list.
     */
    private String formatAlertTypesAndLevelsForCities(Map<CityAlert, List<String[]>> cityAlerts) {
        StringBuilder message = new StringBuilder();

        for (Map.Entry<CityAlert, List<String[]>> entry : cityAlerts.entrySet()) {
            CityAlert city = entry.getKey();
            List<String[]> alerts = entry.getValue();
            String cityStr = city.getName();
            message.append(getString(R.string.pending_alert) + " " + cityStr).append(":\n");
            Map<String, List<String>> groupedByLevel = groupAlertsByLevel(alerts);

            for (String level : groupedByLevel.keySet()) {
                List<String> alertTypes = groupedByLevel.get(level);
                message.append("\t").append(getLevel(level)).append(": ");

                int alertTypesCount = alertTypes.size();
                for (int i = 0; i < alertTypesCount; i++) {
                    message.append(getAlert(alertTypes.get(i)));

                    // Every name except the last is followed by ", ", and the last is followed by
                    // "." so each level line reads as one sentence.
                    if (i < alertTypesCount - 1) {
                        message.append(", ");
                    } else {
                        message.append(".");
                    }
                }

                message.append("\n");
            }

            message.append("\n");
        }

        return message.toString();
    }

    /**
     * Maps a hazard key to its localized label. Any other key gives an empty string, so that
     * hazard adds no visible text.
     */
    private String getAlert(String alert) {
        switch (alert) {
            case "wind":
                return getString(R.string.alert_wind);
            case "storms":
                return getString(R.string.alert_storms);
            case "rain":
                return getString(R.string.alert_rain);
            case "heat":
                return getString(R.string.alert_heat);
            case "cold":
                return getString(R.string.alert_cold);
            case "snow":
                return getString(R.string.alert_snow);
            default:
                return "";
        }
    }

    /**
     * Checks level1, then level2, then level3, and returns the first that matches. A level matches
     * only when the city has that colour enabled (yellow, orange or red) and the level's entry
     * contains the city's name or its key. If the alert is null or no level matches, the result is
     * null, and callers read null as no alert for the city. A city that appears under several
     * levels of one alert therefore reports the lowest enabled one.
     */
    private String getAlertLevelForCity(WeatherAlert alert, CityAlert city) {
        if (alert == null) {
            return null;
        }

        if (alert.getLevel1() != null && city.isYellowAlert()
                && (alert.getLevel1().contains(city.getName()) || alert.getLevel1().contains(city.getKey()))) {
            return "level1";
        }

        if (alert.getLevel2() != null && city.isOrangeAlert()
                && (alert.getLevel2().contains(city.getName()) || alert.getLevel2().contains(city.getKey()))) {
            return "level2";
        }

        if (alert.getLevel3() != null && city.isRedAlert()
                && (alert.getLevel3().contains(city.getName()) || alert.getLevel3().contains(city.getKey()))) {
            return "level3";
        }

        return null;
    }

    /**
     * Any key not listed falls back to WIND, so getAlertDrawable always receives one of the six
     * mapped types.
     */
    private WeatherAlertType getAlertTypeFromString(String alertTypeString) {
        switch (alertTypeString) {
            case "wind":
                return WeatherAlertType.WIND;
            case "storms":
                return WeatherAlertType.STORMS;
            case "rain":
                return WeatherAlertType.RAIN;
            case "heat":
                return WeatherAlertType.HEAT;
            case "cold":
                return WeatherAlertType.COLD;
            case "snow":
                return WeatherAlertType.SNOW;
            default:
                return WeatherAlertType.WIND;
        }
    }

    /**
     * Queries the five hazards in the fixed order wind, rain, storms, heat, cold, and adds a
     * {type, level} pair for each one that matches. The list is never null and is empty when
     * nothing matched. Its order sets the order of the individual notifications and of the names
     * in the grouped text. For example, wind at level1 plus cold at level3 gives
     * [{"wind","level1"}, {"cold","level3"}].
     */
    private List<String[]> getAlertTypesAndLevelsForCity(AlertsSet alertSet, CityAlert city) {
        List<String[]> result = new ArrayList<>();
        String level;

        level = getAlertLevelForCity(alertSet.getWind(), city);
        if (level != null) {
            result.add(new String[]{"wind", level});
        }

        level = getAlertLevelForCity(alertSet.getRain(), city);
        if (level != null) {
            result.add(new String[]{"rain", level});
        }

        level = getAlertLevelForCity(alertSet.getStorms(), city);
        if (level != null) {
            result.add(new String[]{"storms", level});
        }

        level = getAlertLevelForCity(alertSet.getHeat(), city);
        if (level != null) {
            result.add(new String[]{"heat", level});
        }

        level = getAlertLevelForCity(alertSet.getCold(), city);
        if (level != null) {
            result.add(new String[]{"cold", level});
        }

        return result;
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn at its intrinsic
     * size onto a new ARGB_8888 bitmap. Bitmap.createBitmap throws for a width or height of zero
     * or less, so the drawable must report a positive intrinsic size.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        // A drawable paints only inside its bounds, so without this step the canvas would stay
        // blank.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Fetches and decodes the image synchronously, blocking the calling thread until the download
     * ends. An IOException gives null, and BitmapFactory.decodeStream also returns null when the
     * bytes are not a decodable image.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Asynchronous counterpart using Ion: the listener is called later with either the bitmap or
     * the exception.
     */
    private void getBitmapFromUrl(String url, final FutureCallback<Bitmap> listener) {
        Builders.Any.B request = Ion.with(this).load(url);
        request.asBitmap().setCallback(listener);
    }

    /**
     * Reads "fcm_token" from the preferences file named after MainActivity, which is the file
     * storeRegistrationId writes; it returns "" when the key is absent. This is a different file
     * from "generalprefs", where onNewToken keeps its copy.
     */
    private String getFCMToken(Context context) {
        final SharedPreferences prefs = getFCMPreferences(context);
        return prefs.getString("fcm_token", "");
    }

    /**
     * Unknown level keys fall back to the level1 label, matching the fallback in
     * getAlertLevelFromString.
     */
    private String getLevel(String level) {
        switch (level) {
            case "level1":
                return getString(R.string.alert_level1);
            case "level2":
                return getString(R.string.alert_level2);
            case "level3":
                return getString(R.string.alert_level3);
            default:
                return getString(R.string.alert_level1);
        }
    }

    /**
     * Arrays shorter than two elements are skipped, and elements after the second are ignored. For
     * example, [{"wind","level2"}, {"rain","level2"}, {"heat","level1"}] becomes {level2=[wind,
     * rain], level1=[heat]}. The result is a HashMap, so the order of its keys is not defined.
     */
    public static Map<String, List<String>> groupAlertsByLevel(List<String[]> alerts) {
        Map<String, List<String>> groupedAlerts = new HashMap<>();

        for (String[] alert : alerts) {
            if (alert.length >= 2) {
                String alertType = alert[0];
                String level = alert[1];

                if (groupedAlerts.containsKey(level)) {
                    groupedAlerts.get(level).add(alertType);
                } else {
                    List<String> alertList = new ArrayList<>();
                    alertList.add(alertType);
                    groupedAlerts.put(level, alertList);
                }
            }
        }

        return groupedAlerts;
    }

    /**
     * True only when both the stored date and the stored id equal the arguments. It reads the two
     * keys that storelastmessagedisplayed writes to the default preferences; note that the two
     * methods take date and id in opposite order.
     */
    private boolean isMessageAlreadyDisplayed(Context context, String lastMessageDate, String lastmessageId) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        String message_date = sp.getString("message_date", "");
        String message_id = sp.getString("message_id", "");

        return (message_date.equals(lastMessageDate) && (message_id.equals(lastmessageId)));
    }

    /**
     * Parses the JSON array of CityAlert stored under "cityList" in "notificationprefs". A missing
     * or empty value gives an empty list. The copy into an ArrayList is needed because
     * Arrays.asList returns a fixed-size list.
     */
    private List<CityAlert> loadCityListFromSharedPreferences() {
        List<CityAlert> cityList = new ArrayList<>();
        Context context = MeteoMaroc.getAppContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("notificationprefs", Context.MODE_PRIVATE);
        String cityListJson = sharedPreferences.getString("cityList", "");
        if (!cityListJson.isEmpty()) {
            Gson parser = new Gson();
            CityAlert[] cities = parser.fromJson(cityListJson, CityAlert[].class);
            List<CityAlert> list = Arrays.asList(cities);
            cityList = new ArrayList<>(list);
        }

        return cityList;
    }

    /**
     * Builds the large icon by tinting layer 0 of custom_circle_with_image with the level colour
     * and putting the hazard icon in the image_layer_id layer, then drawing the result to a
     * bitmap. It always posts on WEATHER_SECOND_CHANNEL, whatever the sender, with the text "name,
     * displayName : hazard label".
     */
    private void sendIndividualNotification(String title, CityAlert city, String alertType, String level, String actionname) {
        Context context = MeteoMaroc.getAppContext();
        LayerDrawable layerDrawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.custom_circle_with_image);
        GradientDrawable background = (GradientDrawable) layerDrawable.getDrawable(0);
        // The level key becomes 1 to 3 and then a colour; for example "level2" gives 2, which
        // gives rgb(255,165,0).
        int alertLevel = getAlertLevelFromString(level);
        background.setColor(getAlertColor(alertLevel));
        int resourceId = getAlertDrawable(getAlertTypeFromString(alertType));
        Drawable imageDrawable = ContextCompat.getDrawable(context, resourceId);

        layerDrawable.setDrawableByLayerId(R.id.image_layer_id, imageDrawable);

        Bitmap largeBitmap = getBitmapFromDrawable(layerDrawable);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "WEATHER_SECOND_CHANNEL")
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(largeBitmap)
                .setContentTitle(title)
                .setContentText(city.getName() + ", " + city.getDisplayName() + " : " + getAlert(alertType))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        // The intent action follows actionname; a null or unrecognised value becomes
        // DEFAULT_NOTIFICATION_INTENT.
        Intent mainIntent = new Intent(this, SplashActivity.class);

        if ("OPEN_ALERT_FRAGMENT_ACTION".equals(actionname)) {
            mainIntent.setAction("OPEN_ALERT_FRAGMENT_ACTION");
        } else if ("OPEN_DETAILED_FORECAST_FRAGMENT_ACTION".equals(actionname)) {
            mainIntent.setAction("OPEN_DETAILED_FORECAST_FRAGMENT_ACTION");
        } else if ("OPEN_LOCAL_NEWS_FRAGMENT_ACTION".equals(actionname)) {
            mainIntent.setAction("OPEN_LOCAL_NEWS_FRAGMENT_ACTION");
        } else if ("OPEN_MAIN_ACTION".equals(actionname)) {
            mainIntent.setAction("OPEN_MAIN_ACTION");
        } else {
            mainIntent.setAction("DEFAULT_NOTIFICATION_INTENT");
        }

        // The city's name and key travel as the "city" and "latlng" extras. The "actionname" extra
        // is always OPEN_ALERT_FRAGMENT_ACTION, whatever action was chosen above.
        mainIntent.putExtra("city", city.getName());
        mainIntent.putExtra("latlng", city.getKey());
        mainIntent.putExtra("actionname", "OPEN_ALERT_FRAGMENT_ACTION");

        if (mainIntent.getExtras() != null) {
            mainIntent.getExtras().putString("actionname", "OPEN_ALERT_FRAGMENT_ACTION");
        }

        // SplashActivity's declared parent activities are placed below the intent, so back
        // navigation from the opened screen goes through them.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(mainIntent);

        // The request code comes from the clock, cast to int. Notifications built in different
        // milliseconds therefore get separate PendingIntents, each keeping its own city extras,
        // instead of reusing an earlier matching one.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        (int) System.currentTimeMillis(),
                        PendingIntent.FLAG_IMMUTABLE
                );
        builder.setContentIntent(resultPendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is drawn from 0 to 59999, so several alerts usually stay visible side by side. If
        // two calls draw the same id, the later notification replaces the earlier one.
        Random generator = new Random();
        int id = generator.nextInt(60000);
        notificationManager.notify(id, builder.build());
    }

    /**
     * Posts a big-text notification under the fixed NOTIFICATION_ID, so it replaces whatever that
     * id showed before. Tapping it opens SplashActivity with the action chosen from actionname,
     * using the same mapping as the other builders.
     */
    private void sendNotification(String text, String title, String actionname, String content) {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.ic_action_weather)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentText(text);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class), 0);
        notificationBuilder.setAutoCancel(true);

        Intent i = new Intent(this, com.seltevex.SplashActivity.class);

        if ("OPEN_ALERT_FRAGMENT_ACTION".equals(actionname)) {
            i.setAction("OPEN_ALERT_FRAGMENT_ACTION");
        } else if ("OPEN_DETAILED_FORECAST_FRAGMENT_ACTION".equals(actionname)) {
            i.setAction("OPEN_DETAILED_FORECAST_FRAGMENT_ACTION");
        } else if ("OPEN_LOCAL_NEWS_FRAGMENT_ACTION".equals(actionname)) {
            i.setAction("OPEN_LOCAL_NEWS_FRAGMENT_ACTION");
        } else if ("OPEN_MAIN_ACTION".equals(actionname)) {
            i.setAction("OPEN_MAIN_ACTION");
        } else {
            i.setAction("DEFAULT_NOTIFICATION_INTENT");
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(i);

        // Request code 0 is fixed, so an intent that matches an earlier one gets back the existing
        // PendingIntent.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_IMMUTABLE
                );

        notificationBuilder.setContentIntent(resultPendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
    }

    /**
     * Loads the image with BitmapLoader.loadFromUrl. If that gives a bitmap, the notification uses
     * big-picture style and also uses the image as its large icon. Otherwise the same title, text
     * and tap action are posted without a picture. Both branches post on WEATHER_MAIN_CHANNEL and
     * open SplashActivity with OPEN_ARTICLE_ACTION and the ARTICLE_ID extra.
     */
    private void showBigPictureNotification(String title, String message, String imageUrl, int articleId) {
        Bitmap bitmap = BitmapLoader.loadFromUrl(imageUrl);
        if (bitmap != null) {

            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .setBigContentTitle(title)
                    .setSummaryText(message);

            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            intent.setAction("OPEN_ARTICLE_ACTION");
            intent.putExtra("ARTICLE_ID", articleId);

            // A clock-based request code keeps each article's PendingIntent separate, so a later
            // article cannot end up with an earlier ARTICLE_ID.
            int requestCode = (int) System.currentTimeMillis();
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    getApplicationContext(),
                    requestCode,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "WEATHER_MAIN_CHANNEL")
                    .setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(bitmap)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setStyle(bigPictureStyle)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true);

            Random generator = new Random();
            int id = generator.nextInt(60000);

            NotificationManagerCompat.from(getApplicationContext()).notify(id, notificationBuilder.build());
        } else {
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            intent.setAction("OPEN_ARTICLE_ACTION");
            intent.putExtra("ARTICLE_ID", articleId);

            int requestCode = (int) System.currentTimeMillis();
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    getApplicationContext(),
                    requestCode,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "WEATHER_MAIN_CHANNEL")
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true);

            Random generator = new Random();
            int id = generator.nextInt(60000);

            NotificationManagerCompat.from(getApplicationContext()).notify(id, notificationBuilder.build());
        }


    }

    /**
     * Writes the token with commit, which saves synchronously, into the MainActivity-named file
     * that getFCMToken and getFCMPreferences read.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = context.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("fcm_token", regId);
        editor.commit();
    }

    /**
     * Saves the id and date that isMessageAlreadyDisplayed compares against, under "message_id"
     * and "message_date" in the default preferences.
     */
    private void storelastmessagedisplayed(Context context, String lastmessageid, String lastMessageDate) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        prefsEditor.putString("message_date", lastMessageDate);
        prefsEditor.putString("message_id", lastmessageid);
        prefsEditor.commit();
    }

    /**
     * A linear scan that keeps the alert with the largest getMaxAlertLevel. The strict comparison
     * keeps the first alert of a tie, so levels [2, 3, 3] pick the first 3. Starting at
     * Integer.MIN_VALUE means the first alert is always taken, and an empty list gives null.
     */
    public WeatherAlert getHighestLevelAlert(List<WeatherAlert> alerts) {
        int highestLevel = Integer.MIN_VALUE;
        WeatherAlert highestAlert = null;

        for (WeatherAlert alert : alerts) {
            int currentMaxLevel = alert.getMaxAlertLevel();

            if (currentMaxLevel > highestLevel) {
                highestLevel = currentMaxLevel;
                highestAlert = alert;
            }
        }

        return highestAlert;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Every value comes from the data payload, and any absent key gives null.
        String from = message.getFrom();
        Map<String, String> data = message.getData();
        String messageText = data.get("message");
        String actionname = data.get("actionname");
        String title = data.get("title");
        String id = data.get("id");
        String smessagedate = data.get("date");
        String imageurl = data.get("imageurl");
        String notificationType = data.get("type");
        String grouped = data.get("grouped");

        Gson gson = new Gson();
        AlertsSet alertsSet = new AlertsSet();

        if ("ALERT".equals(notificationType)) {

            String windAlerts = data.get("wind");
            String rainAlerts = data.get("rain");
            String stormsAlerts = data.get("storms");
            String heatAlerts = data.get("heat");
            String coldAlerts = data.get("cold");


            // Gson returns null for null JSON, so a hazard missing from the payload stays null,
            // and getAlertLevelForCity then treats it as no alert.
            alertsSet.setWind(gson.fromJson(windAlerts, WeatherAlert.class));
            alertsSet.setRain(gson.fromJson(rainAlerts, WeatherAlert.class));
            alertsSet.setStorms(gson.fromJson(stormsAlerts, WeatherAlert.class));
            alertsSet.setHeat(gson.fromJson(heatAlerts, WeatherAlert.class));
            alertsSet.setCold(gson.fromJson(coldAlerts, WeatherAlert.class));

            List<CityAlert> cityList = loadCityListFromSharedPreferences();

            Map<CityAlert, List<String[]>> alertTypesAndLevelsMap = new HashMap<>();

            // Only cities with at least one matched hazard go into the map, so an empty map means
            // nothing is posted.
            for (CityAlert city : cityList) {
                List<String[]> alertTypesAndLevels = getAlertTypesAndLevelsForCity(alertsSet, city);

                if (alertTypesAndLevels != null && alertTypesAndLevels.size() > 0) {
                    alertTypesAndLevelsMap.put(city, alertTypesAndLevels);
                }
            }

            // The grouped branch uses these alerts to choose the icon and colour of its single
            // notification.
            List<WeatherAlert> allalerts = alertsSet.getAlertsForCities(cityList);

            if (alertTypesAndLevelsMap.keySet().size() > 0) {

                // The main channel is used when the sender is null or contains "WEATHER_ALERTS";
                // any other sender goes to the second channel.
                String channelid = "WEATHER_MAIN_CHANNEL";
                if ((from != null) && !from.contains("WEATHER_ALERTS")) {
                    channelid = "WEATHER_SECOND_CHANNEL";
                }

                String alertText = formatAlertTypesAndLevelsForCities(alertTypesAndLevelsMap);

                try {
                    // Encoding the title as ISO-8859-1 and decoding it as UTF-8 rebuilds
                    // characters whose UTF-8 bytes had been read as separate Latin-1 characters.
                    // Java guarantees both charsets, so the catch below is not expected to run.
                    title = new String(title.getBytes("ISO-8859-1"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Grouping happens only when "grouped" is exactly "true". Any other value, or
                // none, gives one notification per pair; for example, cities with two and one
                // matches give three notifications.
                if (!"true".equals(grouped)) {

                    for (CityAlert city : alertTypesAndLevelsMap.keySet()) {

                        List<String[]> alertsForCity = alertTypesAndLevelsMap.get(city);
                        for (int i = 0; i < alertsForCity.size(); i++) {
                            sendIndividualNotification(title, city, alertsForCity.get(i)[0], alertsForCity.get(i)[1], actionname);
                        }
                    }
                } else {

                    // single grouped notification styled after the highest-level alert

                    Context context = MeteoMaroc.getAppContext();
                    LayerDrawable layerDrawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.custom_circle_with_image);
                    GradientDrawable background = (GradientDrawable) layerDrawable.getDrawable(0);

                    // The alert with the highest level decides the circle colour, through its
                    // maximum level, and the icon, through its type.
                    WeatherAlert priorityAlert = getHighestLevelAlert(allalerts);

                    background.setColor(getAlertColor(priorityAlert.getMaxAlertLevel()));

                    int resourceId = getAlertDrawable(priorityAlert.getAlertType());

                    Drawable imageDrawable = ContextCompat.getDrawable(context, resourceId);
                    layerDrawable.setDrawableByLayerId(R.id.image_layer_id, imageDrawable);

                    Bitmap largeBitmap = getBitmapFromDrawable(layerDrawable);

                    NotificationCompat.Builder priorityNotificationBuilder = new NotificationCompat.Builder(this, channelid)
                            .setSmallIcon(R.drawable.notification_icon)
                            .setContentTitle(title)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(alertText))
                            .setLargeIcon(largeBitmap)
                            .setContentText(alertText)
                            .setDefaults(NotificationCompat.DEFAULT_ALL)
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_HIGH);


                    if ((imageurl != null) && (!imageurl.equals("")) && (!imageurl.equals("NONE"))) {
                        Bitmap bitmap = getBitmapFromURL(imageurl);

                        NotificationCompat.Builder priorityNotificationBuilder2 = new NotificationCompat.Builder(this, channelid)
                                .setLargeIcon(bitmap)
                                .setContentTitle(" ALERT SECOND")
                                .setStyle(new NotificationCompat.BigPictureStyle()
                                        .bigPicture(bitmap))
                                .setContentText(alertText)
                                .setDefaults(NotificationCompat.DEFAULT_ALL)
                                .setAutoCancel(true)
                                .setPriority(NotificationCompat.PRIORITY_HIGH);

                    }

                    // The custom layout shows the title, the full multi-line alert text and the
                    // drawn circle icon. DecoratedCustomViewStyle keeps the system header and
                    // frame around the custom content.
                    RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
                    remoteViews.setTextViewText(R.id.notification_title, title);
                    remoteViews.setTextViewText(R.id.notification_content, alertText);
                    remoteViews.setImageViewBitmap(R.id.notification_icon, largeBitmap);

                    // This builder is the one that gets posted, so its content intent and channel
                    // are set below.
                    NotificationCompat.Builder priorityNotificationBuilder2 = new NotificationCompat.Builder(this, channelid)
                            .setSmallIcon(R.drawable.notification_icon)
                            .setCustomContentView(remoteViews)
                            .setStyle(new NotificationCompat.DecoratedCustomViewStyle());

                    Intent mainIntent = new Intent(this, SplashActivity.class);

                    if ("OPEN_ALERT_FRAGMENT_ACTION".equals(actionname)) {
                        mainIntent.setAction("OPEN_ALERT_FRAGMENT_ACTION");
                    } else if ("OPEN_DETAILED_FORECAST_FRAGMENT_ACTION".equals(actionname)) {
                        mainIntent.setAction("OPEN_DETAILED_FORECAST_FRAGMENT_ACTION");
                    } else if ("OPEN_LOCAL_NEWS_FRAGMENT_ACTION".equals(actionname)) {
                        mainIntent.setAction("OPEN_LOCAL_NEWS_FRAGMENT_ACTION");
                    } else if ("OPEN_MAIN_ACTION".equals(actionname)) {
                        mainIntent.setAction("OPEN_MAIN_ACTION");
                    } else {
                        mainIntent.setAction("DEFAULT_NOTIFICATION_INTENT");
                    }

                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    stackBuilder.addParentStack(SplashActivity.class);
                    stackBuilder.addNextIntent(mainIntent);

                    // Request code 0 is fixed here too, so matching intents share one
                    // PendingIntent.
                    PendingIntent resultPendingIntent =
                            stackBuilder.getPendingIntent(
                                    0,
                                    PendingIntent.FLAG_IMMUTABLE
                            );
                    priorityNotificationBuilder2.setContentIntent(resultPendingIntent);
                    priorityNotificationBuilder2.setChannelId(channelid);

                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    Random generator = new Random();

                    // A random id below 60000, as for individual alerts, so successive grouped
                    // notifications do not usually replace one another.
                    int id_ = generator.nextInt(60000);
                    notificationManager.notify(id_, priorityNotificationBuilder2.build());
                }
            }
        } else if ("ARTICLE".equals(notificationType)) {
            // "articleid" must be a decimal integer: Integer.parseInt throws NumberFormatException
            // for a missing or non-numeric value. Payload types other than ALERT and ARTICLE post
            // nothing.
            int articleId = Integer.parseInt(data.get("articleid"));
            showBigPictureNotification(title, messageText, imageurl, articleId);
        }

    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        // Without an application context, nothing is sent or saved.
        Context context = MeteoMaroc.getAppContext();

        if (context != null) {

            final SharedPreferences prefs = context.getSharedPreferences("generalprefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            // The stored token defaults to "", so the first token a device receives is always
            // sent.
            String actualToken = prefs.getString("fcm_token", "");

            // The server is contacted only when the token differs from the one saved, and the
            // token is saved once the server has taken it, so a failed request is sent again.
            if ((actualToken != null && !actualToken.equals(s))) {

                ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
                // The registration endpoint is built from the mapBaseUrl of the WeatherPresenter
                // held by ServiceLocator.
                WeatherPresenter presenter = (WeatherPresenter) ServiceLocator.get(WeatherPresenter.class.getName());

                String registrationUrl = presenter.mapBaseUrl
                        + "/registrarapp.php";

                FirebaseAuth auth = FirebaseAuth.getInstance();
                FirebaseUser user = auth.getCurrentUser();
                // With no signed-in Firebase user, the user_id parameter is sent as null.
                String id = null;

                if (user != null) {
                    id = user.getUid();
                }

                Builders.Any.B request = Ion.with(context).load("POST", registrationUrl);

                (request.setBodyParameter("user_id", id)
                        .setBodyParameter("fcm_token", s)
                        .setBodyParameter("app", "TunisiaWeather"))
                        .asString()
                        .withResponse()
                        .setCallback((e, r) -> {
                            // Only a reply with no exception and status 200 records the refresh
                            // time and the new token, saved asynchronously through apply.
                            if (e == null && r.getHeaders().code() == 200) {
                                editor.putLong("last_token_refresh", System.currentTimeMillis());
                                editor.putString("fcm_token", s);
                                editor.apply();
                            }
                        });
            }
        }
    }

    /**
     * Level 1 gives yellow, 2 gives orange rgb(255,165,0), and 3 gives red; any other value falls
     * back to yellow.
     */
    private int getAlertColor(int alertLevel) {
        switch (alertLevel) {
            case 1:
                return Color.YELLOW;
            case 2:
                return Color.rgb(255, 165, 0);
            case 3:
                return Color.RED;
            default:
                return Color.YELLOW;
        }
    }

    /**
     * Maps each of the six hazard types to its icon resource; any other value gives -256.
     */
    private int getAlertDrawable(WeatherAlertType alertType) {
        switch (alertType) {
            case WIND:
                return R.drawable.wind;
            case STORMS:
                return R.drawable.thunder;
            case RAIN:
                return R.drawable.rainalert;
            case HEAT:
                return R.drawable.hightemp;
            case COLD:
                return R.drawable.templow;
            case SNOW:
                return R.drawable.snowalert;
            default:
                return -256;
        }
    }

    /**
     * Converts "level1" to "level3" into 1 to 3 for getAlertColor. Any other key gives 1, the same
     * fallback that getLevel uses.
     */
    private int getAlertLevelFromString(String level) {
        switch (level) {
            case "level1":
                return 1;
            case "level2":
                return 2;
            case "level3":
                return 3;
            default:
                return 1;
        }
    }

    /**
     * Opens the MainActivity-named private preferences through this service's own context, which
     * is the file storeRegistrationId writes to.
     */
    private SharedPreferences getFCMPreferences(Context context) {
        return getSharedPreferences(MainActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }
}
