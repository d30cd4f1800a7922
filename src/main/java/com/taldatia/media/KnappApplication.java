/*
 * Process-wide state holder and startup hook. onCreate saves the application context and
 * initializes Joda time, Branch and Firebase. It then subscribes to or unsubscribes from the news
 * topic based on the receiveNotifications preference. The static flags are read and written
 * directly by callers, and getDefaultTracker relies on context, so it works only after onCreate
 * has run.
 */
package com.taldatia.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import io.branch.referral.Branch;

import net.danlew.android.joda.JodaTimeAndroid;

public class KnappApplication extends MultiDexApplication implements LifecycleObserver {

    public static boolean mLoadingStatus = false;
    public static boolean recreateMainActivity = false;
    public static boolean recreateCategoryActivity = false;
    public static boolean isTopicChanged = false;
    public static Context context;
    public static boolean isBackgroundLoadingCompleted = false;
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static final String TAG = KnappApplication.class.getSimpleName();

    public static void watch(Object object, Context context){
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering with ProcessLifecycleOwner makes the annotated onStart and onStop run when
        // the app as a whole enters or leaves the foreground, not per activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        context = getApplicationContext();
        JodaTimeAndroid.init(this);
        Branch.getAutoInstance(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        FirebaseApp.initializeApp(this);
        // The preference defaults to true, so users who never changed it are subscribed.
        if(prefs.getBoolean("receiveNotifications", true)){
            FirebaseMessaging.getInstance().subscribeToTopic("/topics/news");
        }else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("/topics/news");
        }
    }


    public static void setLoadingNeededState(boolean loadingState) {
        KnappApplication.mLoadingStatus = loadingState;
    }

    /**
     * The instance is created lazily on the first call and then reused, and synchronization means
     * concurrent first calls build only one. The version user properties are set once, to an empty
     * name and -1.
     */
    synchronized public static FirebaseAnalytics getDefaultTracker() {

        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.setUserProperty("version_name", "");
            mFirebaseAnalytics.setUserProperty("version_code", String.valueOf(-1));
        }

        return mFirebaseAnalytics;

    }

    public static boolean isLoadingNeeded() {
        return mLoadingStatus;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public static void onStop(){
        Log.d(TAG, "onStop: ");
        // Clearing the flag each time the app goes to the background means background loading
        // counts as not done when the app returns.
        KnappApplication.isBackgroundLoadingCompleted = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public static void onStart(){
        Log.d(TAG, "onStart: ");
    }
}
