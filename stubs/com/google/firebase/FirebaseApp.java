// Stand-in for Firebase's FirebaseApp (com.google.firebase:firebase-common): holds the application
// context the other Firebase stand-ins use. It takes the running application, as Firebase's own
// start-up provider would.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) instance = new FirebaseApp(app);
        return instance;
    }

    /** The app of the running application (a new one when the application changed, as between tests). */
    public static synchronized FirebaseApp getInstance() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) return initializeApp(app);
        } catch (ReflectiveOperationException e) {
            // falls through
        }
        if (instance == null) throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
