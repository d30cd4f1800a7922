/*
 * Robolectric tests for the extra pages the feed places among the knapp cards (rate, invite and ad
 * pages), plus RateActivity, the AppRater dialog and the delete action of KnappIntentService. Most
 * tests open the feed with openFeed, move to a pager position with show, which idles the main
 * looper so that position's fragment becomes current, and then click views and read the intents
 * that Robolectric's shadows recorded. Positions count the extra pages as well as cards, so a
 * card's position moves by one when a page before it appears or disappears. Settings are read
 * through prefs(), where "rate_never" records that the rate page should no longer appear.
 */
package com.taldatia.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.taldatia.media.adapters.InterstitialAdFragment;
import com.taldatia.media.adapters.InviteFragment;
import com.taldatia.media.adapters.RateFragment;
import com.taldatia.media.db.ArticleDatabaseHelper;
import com.taldatia.media.extras.AppRater;
import com.taldatia.media.pojo.Knapp;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    private static final String RATE_PROMPT = "How do you like the app? Pick a face.";
    private static final String FEEDBACK = "Give us your feedback to serve you better";
    /**
     * The milliseconds in one day: 24 * 60 * 60 = 86,400, and multiplying by the long 1000L gives
     * 86,400,000 as a long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Set in setUp before each test.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        Screens.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void ratePageComesBeforeThe16thKnappAndInvitePageBeforeThe21st() {
        MainActivity main = openFeed();
        // The remote config's ad sits before the 9th knapp, one page ahead of the others.
        assertTrue(texts(show(main, 15)).contains("Teenage spinner named in the test squad"));
        // Position 16 is the rate page, sitting between the cards at 15 and 17.
        Fragment rate = show(main, 16);
        assertTrue(rate instanceof RateFragment);
        assertTrue(texts(rate).contains(RATE_PROMPT));
        assertTrue(texts(show(main, 17)).contains("Lunar lander test fires its engine"));
        assertTrue(texts(show(main, 21)).contains("Battery recycler opens its first plant"));
        // Position 22 is the invite page, sitting between the cards at 21 and 23.
        assertTrue(show(main, 22) instanceof InviteFragment);
        assertTrue(texts(show(main, 23)).contains("Women's league to go fully professional"));

        // One article in place of the list leaves no markers to subtract; a null entry, shown as a
        // rate page, is left out of the list handed on.
        Knapp first = main.adapter.knapps.get(0);
        // setKnapp replaces the list with a single article.
        main.adapter.setKnapp(first.articleId);
        assertEquals(1, main.adapter.getKnappsCount());
        main.adapter.setKnapps(main, Arrays.asList(null, first), null);
        assertEquals(Arrays.asList(first), main.adapter.getKnapps());
    }

    @Test
    public void aLowFaceAsksForAnEmailAndItsButtonOpensTheFeedbackEmail() {
        MainActivity main = openFeed();
        View page = show(main, 16).getView();
        // "Bad" is a low face, so the page asks for feedback instead of sending the user to the
        // store.
        face(page, "Bad");
        TextView button = page.findViewById(R.id.rate_later);
        assertTrue(Screens.texts(page).contains(FEEDBACK));
        assertTrue(button.isShown());
        assertEquals("Send an email", button.getText().toString());
        button.performClick();
        Intent email = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertArrayEquals(new String[]{"feedback@mail.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // A low face leaves rate_never unset, so the rate page can still appear later.
        assertFalse(prefs().getBoolean("rate_never", false));
    }

    @Test
    public void aHighFaceOpensTheStorePageAndTheRatePageShowsNoMore() {
        MainActivity main = openFeed();
        face(show(main, 16).getView(), "Great");
        // The store page is started through the application's shadow, not through the activity's.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.taldatia.media&hl=en", store.getDataString());
        assertTrue(prefs().getBoolean("rate_never", false));

        main.finish();
        MainActivity again = openFeed();
        // With rate_never set, the rate page is gone, so the card that was at 17 now sits at 16.
        assertTrue(texts(show(again, 16)).contains("Lunar lander test fires its engine"));
    }

    @Test
    public void theInviteButtonOpensTheShareChooserWithTheInvitation() {
        MainActivity main = openFeed();
        show(main, 22).getView().findViewById(R.id.btn_invite).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the invitation message, a space, and the download link.
        assertEquals(app.getString(R.string.invitation_message) + " https://app.example/download",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theAdPageShowsAtItsPositionItsImageOpensTheActionUrlAndShareOpensAChooser() {
        // Robolectric will refuse binds to this custom tabs action.
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        MainActivity main = openFeed();
        // Position 9 holds a card, because the ad page takes position 8.
        assertTrue(texts(show(main, 9)).contains("Late header sends Rovers top of the table"));
        Fragment ad = show(main, 8);
        assertTrue(ad instanceof InterstitialAdFragment);
        View page = ad.getView();
        // The toolbar is hidden while the ad page is current.
        assertFalse(main.toolbar.isShown());
        page.findViewById(R.id.imageView).performClick();
        Intent action = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, action.getAction());
        assertEquals("https://app.example/quiz", action.getDataString());

        page.findViewById(R.id.textViewShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Try the daily news quiz https://app.example/quiz", share.getStringExtra(Intent.EXTRA_TEXT));

        // Once the page is dropped, the custom tab service it bound is released.
        main.viewPager.setCurrentItem(12, false);
        // Idling lets the pager drop the ad page's fragment before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one service connection has been unbound.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void rateActivityShowsTheRatePage() {
        // setup() takes the activity through create, start and resume, so its views and action bar
        // exist.
        RateActivity rate = Robolectric.buildActivity(RateActivity_.class, RateActivity_.intent(app).get()).setup().get();
        assertEquals("Rate us", rate.getSupportActionBar().getTitle());
        View root = rate.findViewById(R.id.rate_container);
        assertTrue(Screens.texts(root).contains(RATE_PROMPT));
        // "Terrible" is a low face, so the feedback prompt appears.
        face(root, "Terrible");
        assertTrue(Screens.texts(root).contains(FEEDBACK));
    }

    @Test
    public void appRaterShowsItsDialogAfterEnoughLaunches() {
        MainActivity main = openFeed();
        // The first return comes before the reference launch date is moved back.
        returnFromDetails(main);
        // Two days pass after the first launch.
        prefs().edit().putLong("date_referenceLaunch", prefs().getLong("date_referenceLaunch", 0) - 2 * DAY).commit();
        // Three more returns, four in all, without a dialog; the fifth return at 455 is the first
        // to show one.
        for (int i = 2; i <= 4; i++) {
            returnFromDetails(main);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        returnFromDetails(main);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("If you enjoy using"));
        // The negative button hides the dialog and sets rate_never.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(prefs().getBoolean("rate_never", false));

        // On a phone with no app store, Rate opens the store's web page in a browser.
        String web = "https://play.google.com/store/apps/details?id=com.taldatia.media";
        // With activity checking on, starting an intent that no activity resolves fails. The
        // market link finds no app, while the web URL resolves to the registered browser.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        AppRater.showRateDialog(main, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(web, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void deleteOlderDeletesKnappsOlderThanAWeek() {
        Screens.launch();
        SQLiteDatabase db = ArticleDatabaseHelper.getInstance(app).getWritableDatabase();
        long now = System.currentTimeMillis();
        // One knapp is made 8 days old and the other 6 days old; only the 8-day-old one is past a
        // week.
        db.execSQL("UPDATE table_knapps SET created_date = ? WHERE article_id = '64b7f0c2a1d3e5f7a9000024'", new Object[]{now - 8 * DAY});
        db.execSQL("UPDATE table_knapps SET created_date = ? WHERE article_id = '64b7f0c2a1d3e5f7a9000025'", new Object[]{now - 6 * DAY});

        Intent intent = new Intent(KnappIntentService.ACTION_DELETE).setClass(app, KnappIntentService.class);
        Robolectric.buildIntentService(KnappIntentService.class, intent).create().handleIntent();
        // Polls until the 8-day-old row is gone, then checks that the 6-day-old row is still
        // there.
        Screens.waitUntil(() -> count(db, "64b7f0c2a1d3e5f7a9000024") == 0);
        assertEquals(1, count(db, "64b7f0c2a1d3e5f7a9000025"));
    }

    private static long count(SQLiteDatabase db, String articleId) {
        // Counts the rows with this article_id, which is 0 or 1 in these tests.
        return DatabaseUtils.queryNumEntries(db, "table_knapps", "article_id = ?", new String[]{articleId});
    }

    private MainActivity openFeed() {
        MainActivity main = Screens.follow(Screens.launch());
        // Waits only until knapps is loaded, not for a bound card.
        Screens.waitUntil(() -> main.adapter.knapps != null);
        return main;
    }

    /** Swipes the feed to the page and returns it. */
    private static Fragment show(MainActivity main, int position) {
        // Smooth-scrolls to the position; idling the main looper lets the scroll and the fragment
        // changes run.
        main.viewPager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        // This can be any page type, not only a card.
        return main.adapter.mCurrentFragment;
    }

    private static List<String> texts(Fragment page) {
        return Screens.texts(page.getView());
    }

    private static void face(View page, String name) {
        ViewGroup faces = page.findViewById(R.id.smiley_rating);
        // Uses the index of the name among the faces' texts as the child index. This relies on
        // each child giving one text, in the same order as the children.
        faces.getChildAt(Screens.texts(faces).indexOf(name)).performClick();
    }

    /** Opens the current card's details and comes back from them. */
    private static void returnFromDetails(MainActivity main) {
        // Clicks the title of the current page, so the current page must be a card.
        main.adapter.mCurrentFragment.getView().findViewById(R.id.titleView).performClick();
        Intent details = shadowOf(main).getNextStartedActivityForResult().intent;
        // Returns RESULT_CANCELED. In FeedTest, RESULT_OK moved the feed to the next card.
        shadowOf(main).receiveResult(details, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }
}
