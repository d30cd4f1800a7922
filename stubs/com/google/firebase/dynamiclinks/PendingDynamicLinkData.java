// Stand-in for PendingDynamicLinkData of Firebase Dynamic Links
// (com.google.firebase:firebase-dynamic-links), which is not served here. FirebaseDynamicLinks
// never hands one out, since no link is ever pending.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * The deep link a dynamic link carried.
 */
public class PendingDynamicLinkData {

    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
