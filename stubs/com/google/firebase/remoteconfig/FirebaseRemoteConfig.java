// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (com.google.firebase:firebase-config):
// defaults come from the XML resource given (<entry><key>..</key><value>..</value></entry>);
// fetchAndActivate reads the remote values from the local replacement server,
// GET http://firebase.stub.example/remoteconfig (a JSON object key -> string value).
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {
    static final String URL_REMOTE = "http://firebase.stub.example/remoteconfig";
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new ConcurrentHashMap<>();
    private final Map<String, String> activated = new ConcurrentHashMap<>();
    private volatile FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private volatile long lastFetchMillis;

    private final FirebaseApp app;

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) instance = new FirebaseRemoteConfig(app);
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        try (XmlResourceParser parser = app.getApplicationContext().getResources().getXml(resourceId)) {
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if ("entry".equals(parser.getName())) {
                        key = null;
                        value = null;
                    } else if ("key".equals(parser.getName())) {
                        key = parser.nextText();
                    } else if ("value".equals(parser.getName())) {
                        value = parser.nextText();
                    }
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName()) && key != null) {
                    defaults.put(key, value == null ? "" : value);
                }
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Completes with true when fetched values were activated, false when the last fetch is still fresh. */
    public Task<Boolean> fetchAndActivate() {
        final TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        if (lastFetchMillis != 0
                && System.currentTimeMillis() - lastFetchMillis < settings.getMinimumFetchIntervalInSeconds() * 1000L) {
            source.setResult(false);
            return source.getTask();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JsonObject values = JsonParser.parseString(read()).getAsJsonObject();
                    activated.clear();
                    for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
                        if (!entry.getValue().isJsonNull()) activated.put(entry.getKey(), entry.getValue().getAsString());
                    }
                    lastFetchMillis = System.currentTimeMillis();
                    source.setResult(true);
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        }, "remoteconfig-fetch").start();
        return source.getTask();
    }

    private static String read() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(URL_REMOTE).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("Remote Config fetch failed: HTTP " + code);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
            return body.toString(StandardCharsets.UTF_8.name());
        } finally {
            connection.disconnect();
        }
    }

    public String getString(String key) {
        String value = activated.get(key);
        if (value == null) value = defaults.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        String value = getString(key).trim().toLowerCase(java.util.Locale.ROOT);
        // Unlike the real getBoolean, this stub reads "t" as false.
        return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("y") || value.equals("on");
    }
}
