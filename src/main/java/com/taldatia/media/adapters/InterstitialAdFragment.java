/*
 * Shows an interstitial ad built from a Knapp item. Its image is loaded into adImage, a tap opens
 * the item's article URL in a Custom Tab, and the share action launches a share intent.
 * setCustomTabs binds to the Custom Tabs service so the tab can be warmed up and tied to a
 * session, and onDestroyView releases that binding. The subclass InterstitialAdFragment_ fills
 * adImage and knapp and decides when these methods run.
 */
package com.taldatia.media.adapters;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.taldatia.media.MainActivity;
import com.taldatia.media.R;
import com.taldatia.media.pojo.Knapp;
import com.taldatia.media.utils.Log;
import com.taldatia.media.utils.UtilsWithContext;

public class InterstitialAdFragment extends Fragment {

    private static final String TAG = InviteFragment.class.getSimpleName();
    /**
     * If no service from this package connects, mCustomTabsSession stays null and goToActionUrl
     * builds the tab without a session.
     */
    private static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";

    ImageView adImage;
    Knapp knapp;

    CustomTabsServiceConnection mCustomTabsServiceConnection;
    CustomTabsClient mClient;
    CustomTabsSession mCustomTabsSession;

    public void setCustomTabs() {
        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                //Pre-warming
                mClient = client;
                // Warming up lets the browser prepare before the click. The session created next
                // is the one goToActionUrl passes to the intent builder.
                mClient.warmup(0);
                //initialize a CustomTabsSession
                mCustomTabsSession = mClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the client is cleared. The session field keeps its last value.
                mClient = null;
            }
        };

        CustomTabsClient.bindCustomTabsService(getActivity(), CUSTOM_TAB_PACKAGE_NAME,
                mCustomTabsServiceConnection);
    }

    /**
     * Releases the binding made by setCustomTabs for this view; the next view binds again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check plus reset means a second call finds no connection and does not unbind
        // again.
        if (mCustomTabsServiceConnection != null) {
            getActivity().unbindService(mCustomTabsServiceConnection);
            mCustomTabsServiceConnection = null;
        }
    }

    public void hideToolBar(){
        if(getActivity() !=  null){
            ((MainActivity)getActivity()).hideToolbar();
        }
    }

    public void setValues(){
        Log.d(TAG, "Interstitial Ad: Setting values for:: ", knapp.title);
        Glide.with(getActivity())
                .load(knapp.imageUrl)
                .apply(RequestOptions.fitCenterTransform())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .fitCenter())
                .into(adImage);
    }

    public void goToActionUrl(){
        Log.d(TAG, "Interstitial Ad: clicked");
        // The ad_conversion event is sent before the tab opens, whether or not the launch then
        // succeeds.
        UtilsWithContext.firebaseEvent(null, null, "Interstitial Ad", knapp.title, "ad_conversion");
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession)
                .setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary))
                .setShowTitle(true)
                .build();
        customTabsIntent.launchUrl(getActivity(), Uri.parse(knapp.articleUrl));
    }

    public void share(){
        Log.d(TAG, "Interstitial Ad Share: clicked");
        UtilsWithContext.firebaseEvent(null, null, "Interstitial Ad", knapp.title, "share");
        Intent shareIntent = UtilsWithContext.getShareIntentForAd(knapp.summary, knapp.articleUrl);
        startActivity(shareIntent);
    }
}
