/*
 * Entry screen that decides whether the app needs an initial network load before opening
 * MainActivity_. On each create it requests a fixed list of remote config keys, routes the user,
 * and reads any pending Firebase dynamic link. It also enqueues a one-off BookMarkSyncWorker when
 * SharedPreferenceManager reports that a bookmark sync is needed. A zero last_updated preference
 * counts as first launch and runs KnappsNetworkLoader through the loader callbacks, moving on once
 * it finishes, while later launches go straight to the main screen. A Branch session starts on
 * every onStart using the current intent's data.
 */
package com.taldatia.media;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.taldatia.media.WorkManager.BookMarkSyncWorker;
import com.taldatia.media.loaders.KnappsNetworkLoader;
import com.taldatia.media.pojo.Knapp;
import com.taldatia.media.utils.Log;
import com.taldatia.media.utils.SharedPreferenceManager;
import com.taldatia.media.utils.UtilsWithContext;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.List;

import org.json.JSONObject;

public class IntroScreenActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<Knapp>> {
    private static final String TAG = IntroScreenActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFirebaseRemoteConfigValues();
        // startNetworkOperation may call finish(), but the steps after it in this onCreate still
        // run.
        startNetworkOperation();
        initAppInviteGoogleApi();
        // Bookmarks whose last push failed are pushed again.
        if (new SharedPreferenceManager(this).isBookmarkSyncNeeded()) {
            WorkManager.getInstance(this).enqueue(new OneTimeWorkRequest.Builder(BookMarkSyncWorker.class).build());
        }
    }

    void getFirebaseRemoteConfigValues(){
        UtilsWithContext.getValuesFromFirebase(new String[]{"topicswithimages", "topics", "topics", "subCategories",
                "tags", "show_news_feed", "app_download_url", "interstitial_ad", "donation_details"}, this);
    }

    void startNetworkOperation(){
        Window window = this.getWindow();
        // setStatusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= 21) window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        long lastUpdated = prefs.getLong("last_updated", 0);
        // 0 is the default for a missing key, so a never-set last_updated counts as first launch.
        // In that case intro_first_time is recorded and the loader with id 76 is restarted, which
        // discards any earlier loader under that id.
        if (lastUpdated == 0) {
            prefs.edit().putBoolean("intro_first_time", true).apply();
            getSupportLoaderManager().restartLoader(76, null, this);
        } else {
            MainActivity_.intent(this).start();
            finish();
        }
    }

    @Override
    public Loader<List<Knapp>> onCreateLoader(int id, Bundle args) {
        Log.d(TAG, "onCreateLoader: %d", id);
        // Every id gets the same loader type, and only id 76 is requested in this class.
        return new KnappsNetworkLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<List<Knapp>> loader, List<Knapp> data) {
        // Opens the main screen whatever the loader delivered, including an empty or null list. It
        // then closes this screen so that back does not return to it.
        MainActivity_.intent(this).start();
        finish();
    }

    @Override
    public void onLoaderReset(Loader<List<Knapp>> loader) {

    }

    @Override
    public void onStart() {
        super.onStart();

        // getInstance can return null, so the session starts only when a Branch instance exists.
        // Init errors are logged, and referringParams are not read here.
        Branch branch = Branch.getInstance();
        if (branch != null) {
            branch.initSession(new Branch.BranchReferralInitListener(){
                @Override
                public void onInitFinished(JSONObject referringParams, BranchError error) {
                    if (error != null) {
                        Log.i("MyApp", error.getMessage());
                    }
                }
            }, this.getIntent().getData(), this);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent() calls see the newest launch data,
        // such as the Branch session in onStart.
        this.setIntent(intent);
    }

    public void initAppInviteGoogleApi(){
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData data) {
                        // Data is null if no link is found
                        if (data != null) {
                            data.getLink();
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TAG, "getDynamicLink:onFailure", e);
                    }
                });
    }

}
