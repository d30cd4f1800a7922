// Stand-in for the Firebase core library's FirebaseApp (com.google.firebase:firebase-common),
// which is not served here. It only keeps the application context that initializeApp is given.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

/**
 * The default app of this process. initializeApp creates it; a later call returns the same
 * instance, unless it comes from another Application (a fresh one under a test runner), which
 * then replaces it.
 */
public class FirebaseApp {

    private static final String TAG = "FirebaseApp";
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        if (defaultApp == null || defaultApp.applicationContext != appContext) {
            defaultApp = new FirebaseApp(appContext);
            Log.d(TAG, "initializeApp: default app created");
        }
        return defaultApp;
    }

    /**
     * Throws IllegalStateException when initializeApp has not run in this process.
     */
    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
