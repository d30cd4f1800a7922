// Stand-in for the Facebook SDK's FacebookSdk (com.facebook.android:facebook-core), which is not
// served here. It only hands out the application context, which FacebookInitProvider registers
// through sdkInitialize at process start.
package com.facebook;

import android.content.Context;

/**
 * Holds the application context for the process.
 */
public final class FacebookSdk {

    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    /**
     * Keeps the application context of the given one; later calls replace it.
     */
    public static synchronized void sdkInitialize(Context context) {
        Context appContext = context.getApplicationContext();
        applicationContext = appContext != null ? appContext : context;
    }

    /**
     * Throws IllegalStateException when sdkInitialize has not run in this process.
     */
    public static Context getApplicationContext() {
        Context context = applicationContext;
        if (context == null) {
            throw new IllegalStateException("FacebookSdk.sdkInitialize(Context) has not been called");
        }
        return context;
    }
}
