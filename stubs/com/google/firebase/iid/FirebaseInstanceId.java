// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), which is not served here.
// The id is a random one made on first use and stored in the app's private preferences, so it
// stays the same for the life of the install.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * One instance per process. The id needs the default FirebaseApp for its storage; before
 * FirebaseApp.initializeApp has run it is kept for the process only.
 */
public class FirebaseInstanceId {

    private static final String PREFS_NAME = "stub_firebase_instance_id";
    private static final String KEY_ID = "id";
    private static FirebaseInstanceId instance;

    private String id;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getId() {
        if (id != null) {
            return id;
        }
        Context context = null;
        try {
            context = FirebaseApp.getInstance().getApplicationContext();
        } catch (IllegalStateException e) {
            // No default app yet: the id lives only in this process.
        }
        if (context == null) {
            return id = newId();
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_ID, null);
        if (stored == null) {
            stored = newId();
            prefs.edit().putString(KEY_ID, stored).apply();
        }
        return id = stored;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 22);
    }
}
