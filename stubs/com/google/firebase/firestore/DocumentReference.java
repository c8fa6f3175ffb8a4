// Stand-in for Cloud Firestore's DocumentReference (com.google.firebase:firebase-firestore): get()
// reads the document from the local replacement server on a background thread; 404 means no document.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class DocumentReference {
    private final String collection;
    private final String id;

    DocumentReference(String collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    public Task<DocumentSnapshot> get() {
        final TaskCompletionSource<DocumentSnapshot> source = new TaskCompletionSource<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(new DocumentSnapshot(id, read()));
                } catch (Exception e) {
                    source.setException(e);
                }
            }
        }, "firestore-get").start();
        return source.getTask();
    }

    private Map<String, Object> read() throws IOException {
        URL url = new URL(FirebaseFirestore.BASE_URL + URLEncoder.encode(collection, "UTF-8") + "/" + URLEncoder.encode(id, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) return null;
            // Failures surface here as IOException, whereas the real get() fails with
            // FirebaseFirestoreException.
            if (code != HttpURLConnection.HTTP_OK) throw new IOException("Firestore read failed: HTTP " + code);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
            return new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson(body.toString(StandardCharsets.UTF_8.name()), new TypeToken<Map<String, Object>>() {}.getType());
        } finally {
            connection.disconnect();
        }
    }
}
