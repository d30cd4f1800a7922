// Stand-in for the Branch deep-linking SDK's Branch (io.branch.sdk.android:library), which is not
// served here. There is no link service: a session always starts with empty referring params and
// no error.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

/**
 * One instance per process, made by getAutoInstance. getInstance returns null before that.
 */
public class Branch {

    private static final String TAG = "Branch";
    private static Branch instance;

    /**
     * Told once a session has started.
     */
    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private Branch() {
    }

    public static synchronized Branch getAutoInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
            Log.d(TAG, "getAutoInstance: instance created");
        }
        return instance;
    }

    public static synchronized Branch getInstance() {
        return instance;
    }

    /**
     * The listener is called later on the main thread, as a real session start would answer,
     * with empty params and no error. Returns true: the session start was accepted.
     */
    public boolean initSession(final BranchReferralInitListener callback, Uri data, Activity activity) {
        Log.d(TAG, "initSession: data " + data);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onInitFinished(new JSONObject(), null);
                }
            });
        }
        return true;
    }
}
