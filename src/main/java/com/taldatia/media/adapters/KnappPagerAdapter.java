/*
 * Turns a list of Knapp articles into pager fragments. It mixes in marker entries for rate,
 * invite, interstitial ad and quiz pages, and always adds one loading page at the end. setKnapps,
 * setKnapp and addKnapps fill the knapps list, and getItem maps each position to a fragment based
 * on that entry's articleId. Because getItemPosition returns POSITION_NONE, every
 * notifyDataSetChanged rebuilds all pages. The state field carries the loading page's status from
 * loadingComplete or loadError to loading pages built or made primary later. setQuizzes has to run
 * before setKnapps, because quiz markers are only inserted while quizzes is already set.
 */
package com.taldatia.media.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.taldatia.media.LoadingFragment;
import com.taldatia.media.SummaryFragment;
import com.taldatia.media.SummaryFragment_;
import com.taldatia.media.db.ArticleDatabaseHelper;
import com.taldatia.media.pojo.InterstitialAd;
import com.taldatia.media.pojo.Knapp;
import com.taldatia.media.pojo.Quiz;
import com.taldatia.media.quizmodule.QuizFragment_;
import com.taldatia.media.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Single Adapter for managing the Loading screen, wrapping the Summary screen and also taking care of the Quiz
 */

public class KnappPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "KnappPagerAdapter";
    /**
     * Entries in pager order, markers included; null until data arrives and again after setKnapps
     * gets an empty list.
     */
    public List<Knapp> knapps;
    public List<Quiz> quizzes;
    /**
     * The page last made primary; setPrimaryItem compares it by reference.
     */
    public Fragment mCurrentFragment;
    public String currentArticleId;
    /**
     * Status handed to each loading page; setKnapps and setKnapp reset it to LOADING_STATE.
     */
    private int state = LoadingFragment.LOADING_STATE;
    /**
     * One-shot flag, cleared by the next summary page that getItem builds.
     */
    private boolean showTutorial = false;
    /**
     * Set by setQuizzes and setKnapps; while it is null, getItem skips the tag lookup.
     */
    private Context mContext = null;
    /**
     * Number of markers inserted by setKnapps; addKnapps leaves it unchanged.
     */
    private int otherFragmentsCount = 0;

    public KnappPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        // Any position past the list, including the extra one added by getCount, gets a new
        // LoadingFragment with the current state.
        if ((knapps == null) || (i >= knapps.size())) {
            Log.d(TAG, "getItem: showing loading fragment with state %d", state);
            LoadingFragment loadingFragment = new LoadingFragment();
            loadingFragment.setState(state);
            return loadingFragment;
        }

        Knapp knapp = knapps.get(i);
        // A null entry is shown as a rate page.
        if (knapp == null) {
            return RateFragment_.builder().build();
        } else if ("Rate".equals(knapp.articleId)) {
            return RateFragment_.builder().build();
        } else if ("Invite".equals(knapp.articleId)) {
            return InviteFragment_.builder().build();
        } else if (knapp.articleId.contains("Quiz")) {
            // Quiz markers are "Quiz" followed by an index, so substring(4) recovers that index;
            // for example "Quiz2" selects quizzes.get(2). This relies on the id having exactly
            // that form, since anything else fails in parseInt.
            int quizNumber = Integer.parseInt(knapp.articleId.substring(4, knapp.articleId.length()));
            return QuizFragment_.builder().quiz(quizzes.get(quizNumber)).build();
        } else if (knapp.articleId.contains("Interstitial")) {// adding the interstitialAd view
            return InterstitialAdFragment_.builder().knapp(knapp).build();
        } else {
            // Tags are reloaded from the database each time the page is built, replacing
            // knapp.tags. If any step fails, for example a missing tag_name column, the stack
            // trace is printed and the knapp keeps the tags added up to that point.
            if (mContext != null && !TextUtils.isEmpty(knapp.articleId)) {
                knapp.tags = new ArrayList<>();
                try (Cursor tagCursor = ArticleDatabaseHelper.getInstance(mContext).getTags(knapp.articleId)) {
                    if (tagCursor.moveToFirst()) {
                        do {
                            String tagName = tagCursor.getString(
                                    tagCursor.getColumnIndexOrThrow(
                                            "tag_name"
                                    )
                            );
                            knapp.tags.add(tagName);
                            Log.d(TAG, "Added knapp tags %s %s", knapp.articleId, tagName);
                        }
                        while (tagCursor.moveToNext());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            SummaryFragment fragment;
            // Without a title, the page gets only the article id; otherwise it gets the whole
            // knapp.
            if (TextUtils.isEmpty(knapp.title)) {
                Log.d(TAG, "getItem: title is empty setting article id");

                fragment = SummaryFragment_.builder()
                        .articleId(knapp.articleId)
                        .showTutorial(showTutorial && i == 0)
                        .build();
            } else {
                fragment = SummaryFragment_.builder()
                        .knapp(knapp)
                        .showTutorial(showTutorial && i == 0)
                        .build();
            }
            // the tutorial is shown only once
            showTutorial = false;
            return fragment;
        }


    }

    @Override
    public int getCount() {

        // For example, 10 entries give 11 pages.
        int knappsCount = (knapps != null) ? knapps.size() : 0;
        return knappsCount + 1; // 1 more than the knapps as the last one is the loading fragment
    }

    public int getKnappsCount() {
        if (knapps != null) {
            // Subtracts the markers from the entry count; for example, 30 entries with 2 markers
            // give 28. Knapps appended by addKnapps are counted in full.
            return knapps.size() - otherFragmentsCount;
        }
        return 0;
    }

    /**
     * Returns a copy without Rate and Invite markers or null entries; Quiz and Interstitial markers
     * stay in.
     * Returns null before a list is set.
     */
    public ArrayList<Knapp> getKnapps() {
        if (knapps == null) {
            return null;
        }

        ArrayList<Knapp> filteredKnapps = new ArrayList<>(knapps);
        filteredKnapps = removeRateAndInvite(filteredKnapps);

        return filteredKnapps;
    }

    private ArrayList<Knapp> removeRateAndInvite(ArrayList<Knapp> allKnapps) {
        ArrayList<Knapp> filteredKnapps = new ArrayList<>();
        for (int i = 0; i < allKnapps.size(); i++) {
            // A null entry is shown as a rate page, so it is left out with them.
            if (allKnapps.get(i) != null && !"Rate".equals(allKnapps.get(i).articleId) && !"Invite".equals(allKnapps.get(i).articleId)) {
                filteredKnapps.add(allKnapps.get(i));
            }
        }

        return filteredKnapps;
    }

    public void setQuizzes(Context baseActivity, List<Quiz> quizzes) {
        this.mContext = baseActivity;
        this.quizzes = quizzes;

        // Pages are rebuilt, but quiz markers only appear on the next setKnapps call.
        notifyDataSetChanged();
    }

    public void setKnapps(Context baseActivity, List<Knapp> newKnapps, String searchQuery) {
        this.mContext = baseActivity;
        Log.d(TAG, "setKnapps");
        // A null or empty list clears the data, leaving only the loading page.
        if (newKnapps == null || newKnapps.size() == 0) {
            Log.d(TAG, "setKnapps: no knapps are sent ignoring");
            this.knapps = null;
            otherFragmentsCount = 0;
            notifyDataSetChanged();
            return;
        }

        state = LoadingFragment.LOADING_STATE;
        int size = newKnapps.size();
        Log.d(TAG, "setKnapps: %d knapps sent", size);
        this.knapps = new ArrayList<>();
        otherFragmentsCount = 0;

        // Ads are taken in array order, one at a time, so their positions must be ascending. An ad
        // whose position has already been passed holds back every ad after it.
        InterstitialAd.Ad[] ads = getInterstitialAds();
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(baseActivity);
        boolean rateNever = sharedPreferences.getBoolean("rate_never", false);
        int numberOfTimesShown = sharedPreferences.getInt("number_of_times_shown", 0);
        int quizCount = 0;
        int adsCount = 0;

        // Markers for the same input index are added in the order rate, invite, interstitial,
        // quiz, all before that input knapp.
        for (int i = 0; i < size; i++) {

            // The rate page is inserted once, before input index 15, unless the user opted out or
            // it has already been shown 20 or more times.
            if (!rateNever && numberOfTimesShown < 20 && 15 == i) { // show rate app at index 15
                Knapp rateKnapp = new Knapp();
                rateKnapp.articleId = "Rate";
                knapps.add(rateKnapp);
                otherFragmentsCount++;
            }

            // Together with i % 20 == 0, this places invites before inputs 20, 40, 60 and so on;
            // the i > 1 test only rules out index 0.
            if (i > 1) {    // show Invite fragment each 20 knapps excluding first 20 knapps
                if ((i % 20) == 0) {
                    Knapp invite = new Knapp();
                    invite.articleId = "Invite";
                    knapps.add(invite);
                    otherFragmentsCount++;
                }
            }

            if (ads != null && adsCount < ads.length) {
                InterstitialAd.Ad ad = ads[adsCount];
                // The ad position is compared with the input index i, not the pager position, so
                // markers added earlier push the ad further down.
                if (ad.position == i) {
                    Knapp interstitialAd = new Knapp();
                    interstitialAd.articleId = "Interstitial";
                    interstitialAd.title = ad.title;
                    interstitialAd.imageUrl = ad.imageUrl;
                    interstitialAd.articleUrl = ad.actionUrl;
                    interstitialAd.summary = ad.shareText;
                    knapps.add(interstitialAd);
                    otherFragmentsCount++;
                    adsCount++;
                }
            }

            Knapp aKnapp = newKnapps.get(i);

            String preferenceQuery = sharedPreferences.getString("topic", "");

            // Quizzes are only added to the unfiltered feed: no topic preference or "All Knapps",
            // and no search query. Each input knapp can pull in at most one quiz, and quizzes are
            // taken in order.
            if (aKnapp != null && quizzes != null && quizCount < quizzes.size() && (TextUtils.isEmpty(preferenceQuery) || preferenceQuery.contentEquals("All Knapps")) && TextUtils.isEmpty(searchQuery)) {
                Quiz quiz = quizzes.get(quizCount);
                // A quiz goes just before the first knapp created no later than that quiz. For
                // example, knapps dated 500, 400 and 300 with a quiz dated 450 put "Quiz0" before
                // the 400 knapp. A createdDate of 0 never triggers a quiz.
                if (aKnapp.createdDate != 0 && aKnapp.createdDate <= quiz.createdDate) {
                    Knapp quizKnapp = new Knapp();
                    // The index suffix is what getItem parses back to find the quiz.
                    quizKnapp.articleId = "Quiz" + quizCount;
                    knapps.add(quizKnapp);

                    quizCount++;
                    otherFragmentsCount++;
                }
            }

            knapps.add(aKnapp);
        }

        notifyDataSetChanged();
    }

    public int findKnappPosition(String articleId) {
        Log.d(TAG, "trying to find the position of the article %s", articleId);
        if (knapps == null || TextUtils.isEmpty(articleId)) {
            return -1;
        }

        for (int i = 0; i < knapps.size(); i++) {
            // Matches either the exact id or any article URL that contains the id, and the first
            // match wins. The result is a pager position, counting markers.
            if (knapps.get(i) != null && (articleId.equals(knapps.get(i).articleId) || (knapps.get(i).articleUrl != null && knapps.get(i).articleUrl.contains(articleId)))) {
                Log.d(TAG, "findKnappPosition: found %d", i);
                return i;
            }
        }

        return -1;
    }

    public void updateKnapp(Knapp anotherKnapp, int position) {
        if (anotherKnapp == null) {
            return;
        }
        Log.d(TAG, "trying to update the knapp %s at the position %d", anotherKnapp.articleId, position);

        // The position counts markers. Pages are not rebuilt, so a page that is already built
        // keeps showing the old knapp until the next notifyDataSetChanged.
        knapps.set(position, anotherKnapp);
    }

    public void addKnapps(List<Knapp> moreKnapps) {
        Log.d(TAG, "adding knapps");
        if (moreKnapps == null || moreKnapps.size() <= 0) {
            return;
        }

        // When no list exists yet, the caller's own list is kept, so later changes on either side
        // are shared. Appended knapps get no markers.
        if (knapps == null) {
            knapps = moreKnapps;
        } else {
            knapps.addAll(moreKnapps);
        }

        notifyDataSetChanged();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Only reacts when the primary page changes. A loading page gets the current state and
        // updateImage(null) each time it becomes primary, so a page built earlier still shows a
        // later change of state.
        if (mCurrentFragment != object) {
            Log.d(TAG, "setting the current fragment");
            mCurrentFragment = (Fragment) object;
            if (mCurrentFragment instanceof SummaryFragment) {
                // When a non-summary page becomes primary, currentArticleId keeps its previous
                // value.
                currentArticleId = ((SummaryFragment) mCurrentFragment).articleId;
            } else if (mCurrentFragment instanceof LoadingFragment) {
                ((LoadingFragment) mCurrentFragment).setState(state);
                ((LoadingFragment) mCurrentFragment).updateImage(null);
            } else {
                Log.d(TAG, "setPrimaryItem: Skipping article id");
            }
        }

        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes each notifyDataSetChanged destroy and rebuild all
        // pages, so getItem runs again against the current list and state.
        return POSITION_NONE;
    }

    public void loadingComplete() {
        Log.d(TAG, "loadingComplete: changing the state");
        // state becomes DONE_STATE in both branches; a loading page that is primary is also told
        // directly.
        if (mCurrentFragment instanceof LoadingFragment) {
            state = LoadingFragment.DONE_STATE;
            ((LoadingFragment) mCurrentFragment).loadComplete();
        } else {
            Log.d(TAG, "loadingComplete: current fragment is not loading fragment");
            state = LoadingFragment.DONE_STATE;
        }

    }

    public void loadError() {
        Log.d(TAG, "loadError: changing the state");
        if (mCurrentFragment instanceof LoadingFragment) {
            ((LoadingFragment) mCurrentFragment).loadError();
        } else {
            Log.d(TAG, "loadingComplete: current fragment is not loading fragment");
            state = LoadingFragment.ERROR_STATE;
        }
    }

    public void toggleBookmark(int position, boolean bookmarked) {
        Log.d(TAG, "toggleBookmark: changing the status");
        // The position counts markers; the flag is stored as byte 1 or 0 without rebuilding pages.
        knapps.get(position).bookmarked = (byte) (bookmarked ? 1 : 0);
    }

    /**
     * Replaces the whole list with one knapp carrying only articleId, and no markers.
     */
    public void setKnapp(String articleId) {
        Log.d(TAG, "setKnapp");

        state = LoadingFragment.LOADING_STATE;
        otherFragmentsCount = 0;
        if (knapps == null) {
            this.knapps = new ArrayList<Knapp>(1);
        } else {
            knapps.clear();
        }

        Knapp aKnapp = new Knapp();
        aKnapp.articleId = articleId;
        knapps.add(aKnapp);

        notifyDataSetChanged();
    }

    public void showTutorial() {
        // Takes effect on the next summary page built, and only if that page is at position 0.
        this.showTutorial = true;
    }

    public InterstitialAd.Ad[] getInterstitialAds() {

        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(mContext);

        // The interstitial_ad preference holds an InterstitialAd as JSON. A missing or empty
        // string, or JSON without ads, gives null, which setKnapps treats as no ads.
        String interstitialAdJsonString = sharedPreferences.getString("interstitial_ad", null);

        if (TextUtils.isEmpty(interstitialAdJsonString)) {
            return null;
        } else {
            Gson gson = new Gson();
            InterstitialAd ads = gson
                    .fromJson(interstitialAdJsonString, InterstitialAd.class);

            if (ads.ads == null || ads.ads.length == 0) {
                return null;
            }
            return ads.ads;
        }
    }

}
