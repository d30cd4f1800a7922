/*
 * Robolectric tests that start the app from its launcher intent, follow it into the swipeable
 * feed, and check what the feed shows against the knapps in the bundled knapps.json resource. Each
 * test waits on the UI before it reads anything: launch and showing poll until the current page is
 * a card with a bound title, and swipeTo polls until the current fragment has a view. Expected
 * titles and ids are read from backendKnapps, which is sorted newest first, so index 0 is the card
 * the feed opens on. endPage moves to the last pager position and asserts that it holds the
 * LoadingFragment before returning its view.
 */
package com.taldatia.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.preference.PreferenceManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.taldatia.media.pojo.Knapp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCloseGuard;

import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Before
    public void setUp() throws Exception {
        // Every test depends on Screens.setUp having run first.
        Screens.setUp();
    }

    /** The stub backend's knapps, newest first, read from its data file. */
    private static List<JsonElement> backendKnapps() throws Exception {
        try (InputStreamReader in = new InputStreamReader(
                FeedTest.class.getResourceAsStream("/backend/knapps.json"), StandardCharsets.UTF_8)) {
            // Each createdDate is parsed to an Instant, so knapps are ordered by time rather than
            // by string, and reversed() puts the newest first. A missing or non-ISO-8601 date
            // throws and fails the test. Knapps with equal times keep their file order, because
            // sorting an ordered stream is stable.
            return StreamSupport.stream(new JsonParser().parse(in).getAsJsonArray().spliterator(), false)
                    .sorted(Comparator.comparing((JsonElement k) -> Instant.parse(field(k, "createdDate"))).reversed())
                    .collect(Collectors.toList());
        }
    }

    private static String field(JsonElement knapp, String name) {
        // A missing field makes get return null, so the call fails with a NullPointerException
        // instead of returning a value.
        return knapp.getAsJsonObject().get(name).getAsString();
    }

    /** Starts the app from its launcher intent and follows it to the feed showing a card. */
    private static MainActivity launch() {
        // Screens.launch opens the intro screen, and follow moves on to the activity it starts,
        // which is cast to MainActivity here.
        return showing(Screens.follow(Screens.launch()));
    }

    /** Waits until the feed's current page is a card with its title bound. */
    private static MainActivity showing(MainActivity main) {
        // card(main) is re-evaluated on every poll. It stays null until the current page is a
        // SummaryFragment, and the length check waits for the title text to be bound, not only for
        // the view to exist.
        Screens.waitUntil(() -> card(main) != null && card(main).titleView != null
                && card(main).titleView.getText().length() > 0);
        return main;
    }

    private static SummaryFragment card(MainActivity main) {
        // Returns null whenever the current page is a different fragment type, such as the loading
        // page at the end of the feed.
        return main.adapter.mCurrentFragment instanceof SummaryFragment
                ? (SummaryFragment) main.adapter.mCurrentFragment : null;
    }

    private static String title(MainActivity main) {
        // Only valid after showing has returned, because it dereferences card(main) and titleView
        // without checking them.
        return card(main).titleView.getText().toString();
    }

    /** Swipes to the position and lets the pager settle and the loaders answer. */
    private static void swipeTo(MainActivity main, int position) {
        // Passing false switches to the page at once, with no smooth-scroll animation to wait for.
        main.viewPager.setCurrentItem(position, false);
        // Waits only for a view, not for bound text, so callers that read a title call showing
        // afterwards.
        Screens.waitUntil(() -> main.adapter.mCurrentFragment != null && main.adapter.mCurrentFragment.getView() != null);
    }

    /** The loading page at the end of the feed, once it is current. */
    private static View endPage(MainActivity main) {
        // getCount() - 1 is the last pager position, which is where the loading page sits.
        swipeTo(main, main.adapter.getCount() - 1);
        assertTrue(main.adapter.mCurrentFragment instanceof LoadingFragment);
        return main.adapter.mCurrentFragment.getView();
    }

    @Test
    public void firstStartLoadsKnappsAndOpensTheFeedOnTheNewest() throws Exception {
        MainActivity main = launch();
        // The newest knapp in the data file is the first card shown.
        assertEquals(field(backendKnapps().get(0), "title"), title(main));
        assertTrue(Screens.texts(card(main).getView()).contains(title(main)));
        // last_updated defaults to 0 here, so a positive value shows that the load stored a time.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getLong("last_updated", 0) > 0);
        // Building the cards closed the tag cursors they read.
        assertFalse(ShadowCloseGuard.getErrors().stream()
                .anyMatch(open -> Arrays.toString(open.getStackTrace()).contains("KnappPagerAdapter")));
    }

    @Test
    public void secondStartGoesStraightToTheFeed() throws Exception {
        launch();
        // The first run finished in launch() above, so this is a second start within the same
        // test.
        IntroScreenActivity intro = Screens.launch();
        assertNull(LoaderManager.getInstance(intro).getLoader(76));
        MainActivity main = showing(Screens.follow(intro));
        assertEquals(field(backendKnapps().get(0), "title"), title(main));
    }

    @Test
    public void pagingToTheEndLoadsTheNextPageThenShowsNoMore() throws Exception {
        MainActivity main = launch();
        int firstPage = main.adapter.getKnappsCount();
        // The first page loaded holds exactly 25 knapps.
        assertEquals(25, firstPage);
        // Three pages before the loading page is near enough to ask for the next page.
        swipeTo(main, main.adapter.getCount() - 4);
        // Polls until the next page has been appended to the adapter.
        Screens.waitUntil(() -> main.adapter.getKnappsCount() > firstPage);
        List<JsonElement> all = backendKnapps();
        // After one extra page the adapter holds every knapp in the data file, so the file fits in
        // two pages.
        assertEquals(all.size(), main.adapter.getKnappsCount());
        // The adapter's last knapp is the oldest in the file, which shows that order is kept
        // across pages.
        assertEquals(field(all.get(all.size() - 1), "title"), main.adapter.knapps.get(main.adapter.knapps.size() - 1).title);

        View end = endPage(main);
        // When no more knapps come back, the end page shows no_more_knapps rather than the loading
        // view.
        Screens.waitUntil(() -> end.findViewById(R.id.no_more_knapps).isShown());
        assertFalse(end.findViewById(R.id.loading).isShown());
        assertTrue(Screens.texts(end).contains(main.getString(R.string.feed_no_more_knapps)));
        // Reaching the end page does not load anything more.
        assertEquals(all.size(), main.adapter.getKnappsCount());
    }

    @Test
    public void tappingACardsCategoryShowsOnlyThatCategory() throws Exception {
        MainActivity main = launch();
        // Every stub knapp has a sub-category, which the card shows in place of the category.
        View label = card(main).subCategory;
        // Read before the click, because the click reloads the feed and card(main) then refers to
        // a new card.
        String category = card(main).knapp.subCategory;
        assertTrue(label.isShown());
        label.performClick();
        Screens.waitUntil(() -> main.adapter.knapps != null && card(main) != null && card(main).titleView != null);

        long expected = backendKnapps().stream().filter(k -> category.equals(field(k, "subCategory"))).count();
        // More than one match, so the filtered feed is a real list rather than a single article.
        assertTrue(expected > 1);
        assertEquals(expected, main.adapter.getKnappsCount());
        for (Knapp knapp : main.adapter.knapps) {
            assertEquals(category, knapp.subCategory);
        }
        assertEquals(category, main.getSupportActionBar().getTitle());
        // The chosen category becomes the action bar title and is stored under "topic".
        assertEquals(category, PreferenceManager.getDefaultSharedPreferences(main).getString("topic", null));
    }

    @Test
    public void shareStartsAChooserWithTheTitleAndLink() {
        MainActivity main = launch();
        Knapp knapp = card(main).knapp;
        card(main).share.performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent send = started;
        // A chooser can wrap another chooser in EXTRA_INTENT, so the loop unwraps until it reaches
        // the first intent that is not a chooser.
        while (Intent.ACTION_CHOOSER.equals(send.getAction())) {
            send = send.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(knapp.title));
        // The shared text holds the articleUrl after a slash.
        assertTrue(text, text.contains("/" + knapp.articleUrl));
    }

    @Test
    public void videoOpensThePlayerOnTheCardsVideo() throws Exception {
        MainActivity main = launch();
        // The newest knapp has no video, so its play button is hidden.
        assertFalse(card(main).summaryPlay.isShown());
        // The newest knapp with a video.
        List<JsonElement> all = backendKnapps();
        int withVideo = 0;
        // Scans newest first for the first knapp whose general object has a videoUrl. This relies
        // on every earlier knapp having a general object and on at least one knapp having a video.
        while (!all.get(withVideo).getAsJsonObject().getAsJsonObject("general").has("videoUrl")) {
            withVideo++;
        }
        String videoUrl = all.get(withVideo).getAsJsonObject().getAsJsonObject("general").get("videoUrl").getAsString();
        // The list index is used directly as the pager position.
        swipeTo(main, withVideo);
        showing(main);
        assertTrue(card(main).summaryPlay.isShown());
        card(main).summaryPlay.performClick();

        YoutubePlayer player = Screens.follow(main);
        // The id is everything after the first "v=". For "watch?v=abc", indexOf returns the index
        // of the v, and adding 2 skips "v=", which leaves "abc".
        String id = videoUrl.substring(videoUrl.indexOf("v=") + 2);
        assertEquals(id, player.getIntent().getStringExtra("id"));
        // The player's web view loads EMBED_URL followed by the id.
        assertEquals(YoutubePlayer.EMBED_URL + id, shadowOf(player.webView).getLastLoadedUrl());
    }

    @Test
    public void finishingTheDetailsMovesToTheNextCard() throws Exception {
        MainActivity main = launch();
        List<JsonElement> all = backendKnapps();
        card(main).titleView.performClick();

        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity_.class.getName(), details.getComponent().getClassName());
        // The details screen receives the tapped knapp as the "knapp" parcelable extra.
        assertEquals(field(all.get(0), "title"), ((Knapp) details.getParcelableExtra("knapp")).title);
        // DetailsActivity ends with setResult(RESULT_OK) and no data once the last section is read.
        shadowOf(main).receiveResult(details, Activity.RESULT_OK, null);
        showing(main);
        // The card just read is removed: the second newest knapp is now at position 0, and the
        // count drops from 25 to 24.
        assertEquals(field(all.get(1), "title"), title(main));
        assertEquals(0, main.viewPager.getCurrentItem());
        assertEquals(24, main.adapter.getKnappsCount());
    }

    @Test
    public void tutorialOverlayShowsOnTheFirstCardOfTheFirstRunAndATapHidesIt() {
        MainActivity main = launch();
        View page = card(main).getView();
        View overlay = page.findViewById(R.id.llOverlay_fragment);
        // The tutorial overlay shows on the first card of the first run.
        assertTrue(overlay.isShown());
        assertTrue(Screens.texts(overlay).contains(main.getString(R.string.feed_tutorial_tip)));
        overlay.performClick();
        assertFalse(overlay.isShown());
        // Tapping the overlay restores summary_layout to full opacity; the delta of 0 requires
        // exactly 1.
        assertEquals(1f, page.findViewById(R.id.summary_layout).getAlpha(), 0f);

        swipeTo(main, 1);
        showing(main);
        // The second card never shows the overlay.
        assertFalse(card(main).getView().findViewById(R.id.llOverlay_fragment).isShown());

        // A later start within the same test does not show the overlay on the first card either.
        MainActivity again = showing(Screens.follow(Screens.launch()));
        assertFalse(card(again).getView().findViewById(R.id.llOverlay_fragment).isShown());
    }

    @Test
    public void offlineTheFeedShowsTheSavedKnappsAndTheNoInternetPage() throws Exception {
        launch();
        int deadPort;
        // Binding port 0 lets the system pick a free port. Closing the socket leaves nothing
        // listening there, so requests to it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        // commit writes synchronously, so the next launch already reads the unreachable backend
        // URL.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("backend_url", "http://localhost:" + deadPort + "/").commit();

        IntroScreenActivity intro = Screens.launch();
        MainActivity main = showing(Screens.follow(intro));
        assertEquals(field(backendKnapps().get(0), "title"), title(main));
        // Offline, the feed shows the first page saved during the first run.
        assertEquals(25, main.adapter.getKnappsCount());

        View end = endPage(main);
        // With the backend unreachable, the end page shows no_internet and neither of the other
        // two states.
        assertTrue(end.findViewById(R.id.no_internet).isShown());
        assertFalse(end.findViewById(R.id.loading).isShown());
        assertFalse(end.findViewById(R.id.no_more_knapps).isShown());
    }

    @Test
    public void unreadShowsOnlyTheCardsNotYetSeen() throws Exception {
        MainActivity main = launch();
        // Positions 0 and 1 have now been seen.
        swipeTo(main, 1);
        showing(main);
        List<JsonElement> all = backendKnapps();

        // The toolbar's Topics item opens the picker, whose Unread cell answers with the topic.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_topics));
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryActivity_.class.getName(), picker.getComponent().getClassName());
        // The picker's result carries "Unread" as the topic.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("topic", "Unread"));
        showing(main);

        List<String> ids = new ArrayList<>();
        for (Knapp knapp : main.adapter.getKnapps()) {
            // Entries whose articleId is "Interstitial" are not counted as articles.
            if (!knapp.articleId.equals("Interstitial")) ids.add(knapp.articleId);
        }
        // The first page's 25 knapps were saved; the two cards seen are left out.
        assertEquals(23, ids.size());
        assertEquals(23, main.adapter.getKnappsCount());
        assertFalse(ids.contains(field(all.get(0), "_id")));
        assertFalse(ids.contains(field(all.get(1), "_id")));
        // The first unread card is the third newest knapp.
        assertEquals(field(all.get(2), "_id"), ids.get(0));
        assertEquals("Unread", main.getSupportActionBar().getTitle());
        View end = endPage(main);
        assertTrue(end.findViewById(R.id.no_more_knapps).isShown());
        // The unread list ends with no_more_knapps and no button.
        assertFalse(end.findViewById(R.id.button).isShown());
    }
}
