// Stand-in for Firebase Authentication's FirebaseAuth (com.google.firebase:firebase-auth): an
// anonymous sign-in that makes a user id once and keeps it on the device; no sign-in service.
package com.google.firebase.auth;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseAuth {
    private static final String PREFS = "com.google.firebase.auth.stub";
    private static final String KEY_UID = "uid";
    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    private SharedPreferences prefs() {
        return FirebaseApp.getInstance().getApplicationContext().getSharedPreferences(PREFS, 0);
    }

    /**
     * The returned task has already completed here, whereas the real anonymous sign-in completes
     * later, after a network call.
     */
    public Task<AuthResult> signInAnonymously() {
        SharedPreferences prefs = prefs();
        if (prefs.getString(KEY_UID, null) == null) {
            prefs.edit().putString(KEY_UID, UUID.randomUUID().toString().replace("-", "").substring(0, 28)).apply();
        }
        final FirebaseUser user = getCurrentUser();
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public FirebaseUser getCurrentUser() {
        String uid = getUid();
        return uid == null ? null : new FirebaseUser(uid);
    }

    public String getUid() {
        return prefs().getString(KEY_UID, null);
    }
}
