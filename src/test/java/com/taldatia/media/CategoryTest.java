/*
 * Robolectric tests that drive the real screens from a launcher start. startFeed launches the
 * intro screen, builds MainActivity_ from the intent it started and waits for a bound card; the
 * helpers then tap views and follow each started activity through Screens. The feed controller is
 * kept in a field so tests can recreate, pause or resume the feed. Bookmark tests sign in through
 * LoginActivity and check the local database as well as the backend, reached over OkHttp at
 * AbstractLoader.backendUrl. Asynchronous outcomes are awaited with Screens.waitUntil rather than
 * asserted at once.
 */
package com.taldatia.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.auth.FirebaseAuth;
import com.taldatia.media.WorkManager.BookMarkSyncWorker;
import com.taldatia.media.adapters.TagsAdapter;
import com.taldatia.media.db.ArticleDatabaseHelper;
import com.taldatia.media.loaders.AbstractLoader;
import com.taldatia.media.signup.LoginActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The topic picker opened from the feed: its topics, counts and other categories, bookmarks with
 * sign-in, folders and sync, settings, and donation.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    /**
     * The same default preferences the app reads, so writes here change what the screens show,
     * such as the folder list or the backend URL.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Set by startFeed; after recreate or pause and resume, feed.get() returns the new activity.
     */
    private ActivityController<MainActivity_> feed;

    @Before
    public void setUp() throws Exception {
        // Runs before each test; the returning-user test calls it again in the middle to start
        // over.
        Screens.setUp();
    }

    // ---- the jobs ----

    @Test
    public void pickerOpensFromTheFeedWithTitleTopicsHighlightAndCounts() {
        MainActivity main = startFeed();
        CategoryActivity picker = openTopics(main);
        assertEquals("Taldatia", picker.getSupportActionBar().getTitle());
        RecyclerView grid = picker.findViewById(R.id.category_recycler_view);
        assertEquals(Arrays.asList("All Knapps", "Politics", "Business", "Sports", "Technology", "World", "Environment"),
                Screens.texts(grid));
        // ic_circle_red marks the topic the feed shows, All Knapps at first, while other topics
        // keep the plain circle.
        assertEquals(R.drawable.ic_circle_red, backgroundOf(cell(grid, "All Knapps").findViewById(R.id.imageView)));
        assertEquals(R.drawable.img_background_circle, backgroundOf(cell(grid, "Politics").findViewById(R.id.imageView)));
        // The first page is 25 knapps, the first of which has been seen.
        assertEquals("24", text(picker.findViewById(R.id.unread_count)));
        // No bookmarks exist before any sign-in.
        assertEquals("0", text(picker.findViewById(R.id.bookmark_count)));
        assertTrue(Screens.texts(picker.getWindow().getDecorView()).contains("Keep the knapps free"));
        // A topic named like the Quiz cell, whose icon has no count badge, highlights that icon.
        main.restartLoaderMethod("Quiz", "");
        // findViewWithTag finds the label; its parent is the cell, and child 0 of that cell is the
        // icon whose background is checked.
        View quiz = ((ViewGroup) openTopics(main).findViewById(R.id.tableLayout3).findViewWithTag("Quiz").getParent()).getChildAt(0);
        assertEquals(R.drawable.ic_circle_red, backgroundOf(quiz));
    }

    @Test
    public void aTagRowReusedForAnotherTagLosesTheHighlight() {
        // Binding one holder first to Cricket, which matches the highlighted tag, and then to
        // Tennis checks that the second bind clears the background and restores the primary text
        // color.
        TagsAdapter tags = new TagsAdapter(null, "cricket");
        tags.setTags(new String[]{"Cricket", "Tennis"});
        // A bare FrameLayout parent and view type 0 are enough to create a row without a
        // RecyclerView.
        RecyclerView.ViewHolder row = tags.createViewHolder(new FrameLayout(app), 0);
        tags.bindViewHolder(row, 0);
        tags.bindViewHolder(row, 1);
        assertNull(row.itemView.getBackground());
        assertEquals(app.getColor(R.color.textColorPrimary), ((TextView) row.itemView.findViewById(R.id.textView)).getCurrentTextColor());
    }

    @Test
    public void tappingATopicShowsItInTheFeed() {
        MainActivity main = startFeed();
        CategoryActivity picker = openTopics(main);
        cell(picker.findViewById(R.id.category_recycler_view), "Politics").performClick();
        // The picker finishes with a result, and returnTo delivers it, since Robolectric does not
        // hand results back by itself.
        returnTo(main, picker);
        // The feed reloads in the background, so the test waits for a card of the new category
        // before reading the title.
        Screens.waitUntil(() -> card(main) != null && "Politics".equals(card(main).knapp.category));
        assertEquals("Politics", main.getSupportActionBar().getTitle());
    }

    @Test
    public void unreadWithNoneLeftShowsItsToast() {
        MainActivity main = startFeed();
        CategoryActivity picker = openTopics(main);
        tapOther(picker, "Unread");
        returnTo(main, picker);
        assertEquals("Unread", main.getSupportActionBar().getTitle());
        // Paging from index 1 to the last card visits every card once; the looper is idled after
        // each move so the page change runs its posted work before the next.
        for (int i = 1; i < main.adapter.getCount(); i++) {
            main.viewPager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        CategoryActivity again = openTopics(main);
        // With every card seen the count reads 0 and the badge falls back to the plain circle.
        assertEquals("0", text(again.findViewById(R.id.unread_count)));
        assertEquals(R.drawable.ic_circle, backgroundOf(again.findViewById(R.id.unread_count)));
        tapOther(again, "Unread");
        assertEquals("No Unread knapps available.", ShadowToast.getTextOfLatestToast());
        // Unlike a topic tap, an empty Unread leaves the picker open.
        assertFalse(again.isFinishing());
    }

    @Test
    public void bookmarksWhileSignedOutOpensSignIn() {
        CategoryActivity picker = openTopics(startFeed());
        tapOther(picker, "Bookmarks");
        // Signed out, the Bookmarks cell starts LoginActivity instead of the folder sheet.
        LoginActivity login = Screens.follow(picker);
        // Signing in needs both fields: without the password the screen stays with the error.
        ((EditText) login.findViewById(R.id.email)).setText("category-none@example.com");
        login.findViewById(R.id.sign_in).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_error).getVisibility());
        // The failed attempt leaves no signed-in user.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        signIn(login, "category-none@example.com");
        // Signed in without bookmarks: no sheet.
        tapOther(picker, "Bookmarks");
        assertEquals("No Bookmarks available", ShadowToast.getTextOfLatestToast());
        // No fragment under the sheet's tag means the sheet was never shown.
        assertNull(picker.getSupportFragmentManager().findFragmentByTag("bookmarks_bottom_sheet_dialog_fragment"));
        assertFalse(picker.isFinishing());
    }

    @Test
    public void afterSigningInABookmarkedCardOpensTheFolderSheetAndAFolderPickShowsItsBookmarks() {
        MainActivity main = startFeed();
        // The first card is bookmarked into All Bookmarks, the only folder so far, so the count
        // reads 1.
        signInAndBookmark(main, "category-sheet@example.com");
        CategoryActivity picker = openTopics(main);
        assertEquals("1", text(picker.findViewById(R.id.bookmark_count)));
        RecyclerView folders = openFolderSheet(picker);
        // A fresh user's sheet holds only the fixed entry and the adapter's create tile.
        assertEquals(Arrays.asList("All Bookmarks", "Create new folder"), Screens.texts(folders));
        createFolder(folders, "Later");
        // Back to the feed, which starts anew as the folders changed; the next card goes into Later.
        picker.onBackPressed();
        MainActivity back = Screens.follow(picker);
        Screens.waitUntil(() -> card(back) != null);
        // Moves to the second card so the next bookmark is a different article from the one
        // already saved.
        back.viewPager.setCurrentItem(1, false);
        Screens.waitUntil(() -> card(back) != null);
        String title = card(back).knapp.title;
        // With a second folder defined, the button opens the Select a folder dialog, and
        // pickFolder chooses Later there.
        pickFolder(back, "Later");
        ImageView button = bookmarkButton(back);
        Screens.waitUntil(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.bookmark_full);
        // A second tap removes it with no picker; the next one asks for the folder again.
        button.performClick();
        Screens.waitUntil(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.bookmark_empty);
        assertNull(back.getSupportFragmentManager().findFragmentByTag("Select a folder"));
        // The removal notice is looked up among all texts of the window, found through the decor
        // view.
        assertTrue(Screens.texts(back.getWindow().getDecorView()).contains("Bookmark removed"));
        pickFolder(back, "Later");
        Screens.waitUntil(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.bookmark_full);

        CategoryActivity again = openTopics(back);
        // Both articles count: the first in All Bookmarks, the second bookmarked again into Later.
        assertEquals("2", text(again.findViewById(R.id.bookmark_count)));
        cell(openFolderSheet(again), "Later").performClick();
        returnTo(back, again);
        Screens.waitUntil(() -> card(back) != null);
        assertEquals("Later", back.getSupportActionBar().getTitle());
        assertEquals(title, card(back).knapp.title);
        // Only the one Later article loads, and its title matches the one read before the pick.
        assertEquals(1, back.adapter.getKnappsCount());
        // The folder the feed shows is handed to the picker, which keeps it from being deleted.
        View open = cell(openFolderSheet(openTopics(back)), "Later");
        // A long press is the gesture that shows the delete button on other folders.
        open.performLongClick();
        assertEquals(View.GONE, open.findViewById(R.id.dismiss).getVisibility());
    }

    @Test
    public void theFolderPickerOutlivesARotation() {
        MainActivity main = startFeed();
        // Signs in directly through FirebaseAuth, without the login screen.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("category-rotate@example.com", "x");
        // Two folders are preset so the bookmark button asks for a folder instead of saving at
        // once.
        prefs.edit().putString("bookmarks_folder_list", "All Bookmarks,Later").commit();
        String id = card(main).knapp.articleId;
        bookmarkButton(main).performClick();
        shown(main, "Select a folder");
        // recreate destroys and rebuilds the activity; the dialog must come back under the same
        // tag in the new instance, with the same entries.
        feed.recreate();
        AlertDialog choice = (AlertDialog) shown(feed.get(), "Select a folder").getDialog();
        assertEquals(Arrays.asList("All Bookmarks", "Later"), Screens.texts(choice.getListView()));
        // Item 1 is Later; the database is then polled, as the save runs in the background.
        choice.getListView().performItemClick(choice.getListView().getChildAt(1), 1, 1);
        Screens.waitUntil(() -> "Later".equals(ArticleDatabaseHelper.getInstance(app).getBookmarkFolder(id)));
    }

    @Test
    public void creatingAndDeletingAFolder() {
        MainActivity main = startFeed();
        signInAndBookmark(main, "category-folders@example.com");
        CategoryActivity picker = openTopics(main);
        RecyclerView folders = openFolderSheet(picker);
        cell(folders, "Create new folder").performClick();
        // The latest dialog is the create dialog the tile just opened.
        Dialog create = ShadowDialog.getLatestDialog();
        // An empty name and an existing one are refused, and the dialog stays.
        create.findViewById(R.id.create).performClick();
        assertEquals("Enter a folder name.", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.editText)).setText("All Bookmarks");
        create.findViewById(R.id.create).performClick();
        assertEquals("Already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(create.isShowing());
        create.dismiss();
        createFolder(folders, "Old");
        // The stored list is comma-joined: the fixed entry, then the new folder.
        assertEquals("All Bookmarks,Old", prefs.getString("bookmarks_folder_list", ""));
        // An empty folder is not opened.
        cell(folders, "Old").performClick();
        assertEquals("No Bookmarks available in Old", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        View old = cell(folders, "Old");
        // performLongClick returns true when the cell handles the press, which shows its delete
        // button.
        assertTrue(old.performLongClick());
        // The row reused for another folder shows no delete button.
        RecyclerView.ViewHolder row = folders.getChildViewHolder(old);
        // After binding to position 0 and back to 1, the delete button is hidden again, so a new
        // long press is needed before tapping it.
        folders.getAdapter().bindViewHolder(row, 0);
        assertEquals(View.GONE, old.findViewById(R.id.dismiss).getVisibility());
        folders.getAdapter().bindViewHolder(row, 1);
        assertTrue(old.performLongClick());
        old.findViewById(R.id.dismiss).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitUntil(() -> !Screens.texts(folders).contains("Old"));
        assertEquals("All Bookmarks", prefs.getString("bookmarks_folder_list", ""));
    }

    @Test
    public void theSyncWorkerPushesTheBookmarksToTheBackend() throws Exception {
        MainActivity main = startFeed();
        signInAndBookmark(main, "category-sync@example.com");
        String id = card(main).knapp.articleId;
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The sync worker runs in the background, so the test polls the backend until the article
        // id appears in the raw JSON.
        Screens.waitUntil(() -> remoteBookmarks(uid).contains(id));
        JSONArray remote = new JSONArray(remoteBookmarks(uid));
        assertEquals(1, remote.length());
        assertEquals("All Bookmarks", remote.getJSONObject(0).getString("folder"));
    }

    @Test
    public void aPushThatFailedIsMadeAgainAtTheNextStart() throws Exception {
        MainActivity main = startFeed();
        // The real URL is kept so it can be restored once the failure is seen.
        String backend = prefs.getString("backend_url", null);
        // Points the app at a local address that is not expected to answer, so the push fails.
        prefs.edit().putString("backend_url", "http://localhost:1/").commit();
        signInAndBookmark(main, "category-retry@example.com");
        String id = card(main).knapp.articleId;
        // pushFailed polls WorkManager until a run of BookMarkSyncWorker reaches FAILED.
        Screens.waitUntil(this::pushFailed);
        prefs.edit().putString("backend_url", backend).commit();

        // A new launch from the launcher must push the bookmark whose push failed; the backend is
        // then polled for it.
        Screens.launch();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Screens.waitUntil(() -> remoteBookmarks(uid).contains(id));
    }

    @Test
    public void settingsChangeTheTextSizeOfTheCards() {
        MainActivity main = startFeed();
        CategoryActivity picker = openTopics(main);
        // clickMenuItem returns true when the activity handled the item.
        assertTrue(shadowOf(picker).clickMenuItem(R.id.action_settings));
        SettingsActivity settings = Screens.follow(picker);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
        // The preference list fills after the fragment starts, so the test waits for the Text size
        // row.
        Screens.waitUntil(() -> cellWithText(fragment.getListView(), "Text size") != null);
        cellWithText(fragment.getListView(), "Text size").performClick();
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 of the size dialog stores "2" under fontSizelist.
        sizes.getListView().performItemClick(sizes.getListView().getChildAt(2), 2, 2);
        Screens.waitUntil(() -> "2".equals(prefs.getString("fontSizelist", "")));
        // The home button finishes the settings screen.
        assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
        picker.onBackPressed();
        // Back on the feed: it is redrawn with the new size.
        feed.pause().resume();
        Screens.waitUntil(() -> feed.get() != main && card(feed.get()) != null);
        MainActivity redrawn = feed.get();
        TextView summary = card(redrawn).getView().findViewById(R.id.textView2);
        // Size 2 maps to text_size_2; the floats are compared with a small tolerance.
        assertEquals(app.getResources().getDimension(R.dimen.text_size_2), summary.getTextSize(), 0.01);
    }

    @Test
    public void donationPayEndsUnpaid() {
        CategoryActivity picker = openTopics(startFeed());
        picker.findViewById(R.id.card_donation).performClick();
        DialogFragment sheet = shown(picker, "donation_dialog_fragment");
        // click2 is a preset amount that fills 250 into the field.
        sheet.getView().findViewById(R.id.click2).performClick();
        assertEquals("250", ((EditText) sheet.getView().findViewById(R.id.payValue)).getText().toString());
        sheet.getView().findViewById(R.id.pay).performClick();
        Screens.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The pay button ends with this toast, and the sheet is dismissed.
        assertEquals(" Something went wrong \nPayment is not available in this build", ShadowToast.getTextOfLatestToast());
        assertNull(picker.getSupportFragmentManager().findFragmentByTag("donation_dialog_fragment"));
    }

    // ---- rules ----

    @Test
    public void pickerWithoutRemoteValuesShowsTheTwentyDefaultTopicsAndNoDonationCard() {
        MainActivity main = startFeed();
        // Empty remote values make the picker fall back to its built-in topics and hide the
        // donation card.
        prefs.edit().putString("topicswithimages", "").putString("donation_details", "").commit();
        CategoryActivity picker = openTopics(main);
        RecyclerView grid = picker.findViewById(R.id.category_recycler_view);
        // All twenty cells are laid out, each with an icon drawable.
        assertEquals(20, grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertNotNull(((ImageView) grid.getChildAt(i).findViewById(R.id.imageView)).getDrawable());
        }
        assertEquals(View.GONE, picker.findViewById(R.id.card_donation).getVisibility());
    }

    @Test
    public void donationInDollarsAndWithoutAnAmount() {
        CategoryActivity picker = openTopics(startFeed());
        picker.findViewById(R.id.card_donation).performClick();
        DialogFragment sheet = shown(picker, "donation_dialog_fragment");
        View view = sheet.getView();
        ((ViewGroup) view.findViewById(R.id.currency_switch)).getChildAt(1).performClick();
        assertEquals("$", text(view.findViewById(R.id.currency_text)));
        assertEquals("$ 5", text(view.findViewById(R.id.click1)));
        // click4 fills 50 in dollars.
        view.findViewById(R.id.click4).performClick();
        assertEquals("50", ((EditText) view.findViewById(R.id.payValue)).getText().toString());
        ((EditText) view.findViewById(R.id.payValue)).setText("");
        view.findViewById(R.id.pay).performClick();
        assertEquals("Please enter a value", ShadowToast.getTextOfLatestToast());
        assertTrue(view.findViewById(R.id.pay).isEnabled());
        assertTrue(sheet.isAdded());
    }

    @Test
    public void signingInBringsBackTheBookmarksAndFoldersKeptOnTheBackend() throws Exception {
        String email = "category-returning@example.com";
        // Signing in once makes the uid known before the fresh setup.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "x");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // A new process: signed out again.
        Screens.setUp();
        // Kept from another phone; the article is not on the feed's first page.
        Request keep = new Request.Builder().url(AbstractLoader.backendUrl(app) + "bookmarks/" + uid)
                .post(RequestBody.create(MediaType.parse("application/json"),
                        "[{\"articleId\": \"64b7f0c2a1d3e5f7a9000031\", \"folder\": \"Trips\"}]")).build();
        // Posts one bookmark for this uid straight to the backend, in the JSON shape the sync test
        // reads back, and closes the response at once.
        new OkHttpClient().newCall(keep).execute().close();
        MainActivity main = startFeed();
        CategoryActivity picker = openTopics(main);
        tapOther(picker, "Bookmarks");
        signIn(Screens.follow(picker), email);
        // Signing in pulls the remote bookmarks and adds their folder to the preference list.
        Screens.waitUntil(() -> prefs.getString("bookmarks_folder_list", "").contains("Trips"));
        cell(openFolderSheet(picker), "Trips").performClick();
        returnTo(main, picker);
        Screens.waitUntil(() -> card(main) != null);
        // The card shows the title of the article kept on the backend.
        assertEquals("Hospital waiting list bill debated", card(main).knapp.title);
    }

    // ---- helpers ----

    /** A first start from the launcher, up to the feed's first card. */
    private MainActivity startFeed() {
        // A phone without a Custom Tabs browser.
        shadowOf(app).declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        // Launch starts the intro screen; the intent it started is used to build the feed, which
        // Robolectric does not start on its own.
        IntroScreenActivity intro = Screens.launch();
        // setup takes the activity through create, start, post-create, resume and visible.
        feed = Robolectric.buildActivity(MainActivity_.class, shadowOf(intro).getNextStartedActivity()).setup();
        MainActivity main = feed.get();
        Screens.waitUntil(() -> card(main) != null);
        return main;
    }

    /** The card the reader is on, once its article is bound. */
    private static SummaryFragment card(MainActivity main) {
        // mCurrentFragment is the adapter's current page; the adapter is null until the feed has
        // made it.
        Fragment current = main.adapter == null ? null : main.adapter.mCurrentFragment;
        // A card counts only once both its knapp and its view exist, so callers can read both
        // right away.
        if (current instanceof SummaryFragment && ((SummaryFragment) current).knapp != null
                && current.getView() != null) {
            return (SummaryFragment) current;
        }
        return null;
    }

    /** The feed's toolbar button, then the picker it asked for. */
    private static CategoryActivity openTopics(MainActivity main) {
        // The toolbar action starts CategoryActivity, and Screens.follow returns that started
        // activity.
        main.findViewById(R.id.action_topics).performClick();
        return Screens.follow(main);
    }

    /** Hands the finished picker's result to the feed, as Android does. */
    private static void returnTo(MainActivity main, CategoryActivity picker) {
        // The picker must already be finishing for its result to be set.
        assertTrue(picker.isFinishing());
        // receiveResult calls the feed's onActivityResult with the picker's result code and data.
        shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Signs in through the screen the card's bookmark button opens, then bookmarks the card. */
    private String signInAndBookmark(MainActivity main, String email) {
        SummaryFragment card = card(main);
        // The first tap, while signed out, opens LoginActivity.
        card.getView().findViewById(R.id.btnBookmarked).performClick();
        signIn(Screens.follow(main), email);
        ImageView button = card.getView().findViewById(R.id.btnBookmarked);
        // The second tap, now signed in, bookmarks the card; the wait ends when the icon shows the
        // full bookmark.
        button.performClick();
        Screens.waitUntil(() -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.bookmark_full);
        return card.knapp.title;
    }

    private static void signIn(LoginActivity login, String email) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.sign_in).performClick();
        // Waits until the login screen finishes, which happens once sign-in succeeds.
        Screens.waitUntil(login::isFinishing);
    }

    private static ImageView bookmarkButton(MainActivity main) {
        return card(main).getView().findViewById(R.id.btnBookmarked);
    }

    /** Taps the card's bookmark button and picks the folder from the picker it opens. */
    private static void pickFolder(MainActivity main, String folder) {
        bookmarkButton(main).performClick();
        // The asserted entries fit only tests in which Later is the one extra folder.
        AlertDialog choice = (AlertDialog) shown(main, "Select a folder").getDialog();
        assertEquals(Arrays.asList("All Bookmarks", "Later"), Screens.texts(choice.getListView()));
        // The position comes from the shown list, so the pick follows the dialog's order.
        int position = Screens.texts(choice.getListView()).indexOf(folder);
        choice.getListView().performItemClick(choice.getListView().getChildAt(position), position, position);
    }

    /** Creates a folder through the sheet's "Create new folder" tile. */
    private static void createFolder(RecyclerView folders, String name) {
        cell(folders, "Create new folder").performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.editText)).setText(name);
        create.findViewById(R.id.create).performClick();
        // A valid name closes the dialog; the sheet's list then shows the folder.
        assertFalse(create.isShowing());
        Screens.waitUntil(() -> Screens.texts(folders).contains(name));
    }

    private static RecyclerView openFolderSheet(CategoryActivity picker) {
        tapOther(picker, "Bookmarks");
        RecyclerView folders = shown(picker, "bookmarks_bottom_sheet_dialog_fragment").getView()
                .findViewById(R.id.bookmark_recycler_view);
        // Waits for the adapter's first layout, as cells are looked up among laid-out children.
        Screens.waitUntil(() -> folders.getChildCount() > 0);
        return folders;
    }

    /** The dialog fragment shown under this tag, once it is there. */
    private static DialogFragment shown(AppCompatActivity activity, String tag) {
        // Dialog fragments are added by a transaction that may not have run yet, hence the wait.
        Screens.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the cell of the other-categories table whose label carries this tag. */
    private static void tapOther(CategoryActivity picker, String name) {
        ((View) picker.findViewById(R.id.tableLayout3).findViewWithTag(name).getParent()).performClick();
    }

    /**
     * Returns the first laid-out child one of whose texts equals the given text, or null.
     */
    private static View cellWithText(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View cell(RecyclerView list, String name) {
        View cell = cellWithText(list, name);
        // Fails with the name as message when no cell carries it.
        assertNotNull(name, cell);
        return cell;
    }

    private static int backgroundOf(View view) {
        // getCreatedFromResId gives the drawable resource the background was loaded from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private boolean pushFailed() {
        try {
            // WorkManager tags each request with its worker's class name, so this finds every sync
            // run; get blocks until the list is ready.
            return WorkManager.getInstance(app).getWorkInfosByTag(BookMarkSyncWorker.class.getName()).get()
                    .stream().anyMatch(info -> info.getState() == WorkInfo.State.FAILED);
        } catch (Exception e) {
            // Any lookup error fails the polling test instead of being read as not failed.
            throw new AssertionError(e);
        }
    }

    private String remoteBookmarks(String uid) {
        Request request = new Request.Builder().url(AbstractLoader.backendUrl(app) + "bookmarks/" + uid).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Returns the raw body text, which callers search or parse as a JSON array; the
            // response is closed on leaving.
            return response.body().string();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
