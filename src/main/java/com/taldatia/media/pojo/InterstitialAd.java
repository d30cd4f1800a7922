package com.taldatia.media.pojo;

/**
 * The feed's ads, read with Gson from the "interstitial_ad" preference, e.g.
 * {"ads": [{"position": 5, "title": "...", "imageUrl": "...", "actionUrl": "...", "shareText": "..."}]}.
 */
public class InterstitialAd {
    public Ad[] ads;

    /**
     * position is the index in the feed before which the ad page is put.
     */
    public static class Ad {
        public int position;
        public String title;
        public String imageUrl;
        public String actionUrl;
        public String shareText;
    }
}
