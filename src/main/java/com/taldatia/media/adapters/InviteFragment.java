/*
 * A fragment whose one action, inviteFriends, records an event through UtilsWithContext and then
 * starts the share intent that helper builds, waiting for a result.
 */
package com.taldatia.media.adapters;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.taldatia.media.utils.Log;
import com.taldatia.media.utils.UtilsWithContext;

public class InviteFragment extends Fragment {

    private static final String TAG = "InviteFragment";


    public InviteFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Invite fragment created");
    }

    public void inviteFriends() {
        Log.d(TAG, "inviteFriends: clicked");
        UtilsWithContext.firebaseEvent(null, null, null, null, "inviteFriends");
        Intent shareIntent = UtilsWithContext.getShareIntent();
        // The share screen is started for a result, so its outcome is delivered back to this
        // fragment under request code 435.
        startActivityForResult(shareIntent, 435);
    }

}
