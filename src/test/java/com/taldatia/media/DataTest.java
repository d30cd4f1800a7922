/*
 * Exercises the article and quiz data layer end to end under Robolectric: network loaders fetch
 * knapps and quizzes and store them, and the test then reads them back through
 * ArticleDatabaseHelper, QuizDatabaseHelper, the content resolver and the database loaders. Every
 * loader runs through the load helper, which registers a listener, starts loading, holds until
 * something is delivered and then resets the loader. Later reads in a test depend on what an
 * earlier network load stored. Pointing the backend_url preference at an unreachable port after a
 * load makes a following loader rely on stored rows alone. The bookmark helper runs
 * BookmarkArticle as an AsyncTask, and column and ids turn cursors and knapp lists into string
 * lists for assertions.
 */
package com.taldatia.media;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldatia.media.adapters.SearchListAdapter;
import com.taldatia.media.db.ArticleDatabaseHelper;
import com.taldatia.media.db.QuizDatabaseHelper;
import com.taldatia.media.loaders.AbstractLoader;
import com.taldatia.media.loaders.KnappLoader;
import com.taldatia.media.loaders.KnappsNetworkLoader;
import com.taldatia.media.loaders.QuizDataBaseLoader;
import com.taldatia.media.loaders.QuizNetworkLoader;
import com.taldatia.media.pojo.Knapp;
import com.taldatia.media.pojo.Quiz;
import com.taldatia.media.sync.KnappProvider;
import com.taldatia.media.tasks.BookmarkArticle;
import com.taldatia.media.utils.Utils;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The data layer as the screens use it: loaders started as the app's LoaderManager starts them,
 * the quiz provider through the ContentResolver, and the bookmark task, against the stub backend.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    /**
     * One article id and one quiz id from the backend's data, used across several tests to pick a
     * stored article and a stored quiz.
     */
    private static final String SATELLITE = "64b7f0c2a1d3e5f7a9000004";
    private static final String NATURE_QUIZ = "75c8a1d2e3f4a5b6c7d80002";

    /**
     * Fetched after Screens.setUp so that every loader, database helper and preference read in a
     * test shares one context.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        Screens.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void networkLoaderStoresATopicsKnappsAndTheDatabaseGivesThemBack() {
        // The first load fetches the Sports topic from the backend; the queries further down show
        // that it also writes those rows into the article database.
        List<Knapp> loaded = load(new KnappsNetworkLoader(app, "Sports", null, 0));

        // Listed newest first; the database query below orders by created_date DESC and must give
        // the same list, so the loader's order and the stored order agree.
        List<String> newestSports = asList("64b7f0c2a1d3e5f7a9000003", "64b7f0c2a1d3e5f7a9000009",
                "64b7f0c2a1d3e5f7a9000015", "64b7f0c2a1d3e5f7a9000021", "64b7f0c2a1d3e5f7a9000027",
                "64b7f0c2a1d3e5f7a9000033");
        assertEquals(newestSports, ids(loaded));
        ArticleDatabaseHelper db = ArticleDatabaseHelper.getInstance(app);
        // An article stored for search alone is kept, and kept out of the feed.
        Knapp found = load(new KnappsNetworkLoader(app, "Technology", null, 0)).get(0);
        // A new id that the backend never sent keeps this copy apart from the Technology article
        // it was taken from.
        found.articleId = "64b7f0c2a1d3e5f7a9000099";
        db.saveKnapps(asList(found), false, true, false);
        // The query shows that these save flags store the row with search_only set; the flag is
        // read back as a string, so it comes out as "1".
        assertEquals(asList("1"), column(db.queryKnapps(new String[]{"search_only"}, "article_id = ?",
                new String[]{found.articleId}, null), "search_only"));
        // What the feed reads when offline, and the Unread feed: stored as feed articles.
        assertEquals(newestSports, column(db.queryKnapps(null,
                "search_only = 0 AND cache_only = 0 AND read = 0 AND (category = ? OR sub_category = ?)",
                new String[]{"Sports", "Sports"}, "created_date DESC"), "article_id"));
        // Only three of the six Sports articles carry the football tag, and the tag table is
        // filled by the network load with no separate step.
        assertEquals(asList("64b7f0c2a1d3e5f7a9000009", "64b7f0c2a1d3e5f7a9000021", "64b7f0c2a1d3e5f7a9000033"),
                column(db.queryTags("football"), "article_id"));
        // A successful network load records last_updated; loadersReportWhyTheyGotNothing checks
        // that a failed load leaves it at 0.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("last_updated", 0) > 0);
    }

    @Test
    public void knappLoaderGivesTheStoredKnappWithItsSections() {
        load(new KnappsNetworkLoader(app, "Technology", null, 0));
        // Port 1 on localhost is unreachable, so from here on KnappLoader can succeed only from
        // the row stored by the Technology load.
        backendAt("http://localhost:1/");

        Knapp knapp = load(new KnappLoader(app, SATELLITE));

        assertEquals("Student satellite sends its first photos", knapp.title);
        List<String> titles = new ArrayList<>();
        for (Knapp.Section section : knapp.sections) {
            // Position and title are joined so that both the order of the sections and their
            // numbering are checked.
            titles.add(section.position + " " + section.title);
        }
        assertEquals(asList("1 The craft", "2 The pictures", "3 Next steps"), titles);
        assertEquals(asList("space", "ai"), knapp.tags);
        // The stored reference keeps only the video id, not the full link, just as the parser test
        // below shows.
        assertEquals("Fg3hI4jK5lM", knapp.references.get(1).videoUrl);
        // The details screen is also opened by an article URL, as a shared link carries it.
        assertEquals(SATELLITE, load(new KnappLoader(app, knapp.articleUrl)).articleId);

        // Bookmarked search rows that come without a title are filled in, for a later list too.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A plain activity hosts the RecyclerView so that SearchListAdapter binds and lays out
        // real rows.
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        SearchListAdapter search = new SearchListAdapter(activity);
        list.setAdapter(search);
        search.setTopics(asList("Bookmarks"));
        // Each row pairs a bookmark id with the title the list must come to show, while the knapp
        // handed to the adapter carries only its id.
        for (String[] row : new String[][]{{SATELLITE, knapp.title}, {"64b7f0c2a1d3e5f7a9000016", "Lunar lander test fires its engine"}}) {
            Knapp bookmark = new Knapp();
            bookmark.articleId = row[0];
            // A new mutable list each time replaces the previous contents of the adapter.
            search.setKnapps(new ArrayList<>(asList(bookmark)));
            Screens.waitUntil(() -> Screens.texts(list).contains(row[1]));
        }
    }

    @Test
    public void quizLoadersFillTheQuizTableAndReadItBack() {
        // The backend has four quizzes, and the network loader stores them all.
        assertEquals(4, load(new QuizNetworkLoader(app)).size());
        // Marking a quiz as attempted before the database read checks that the flag carries
        // through into the Quiz objects.
        QuizDatabaseHelper.getInstance(app).setQuizAttempted(NATURE_QUIZ, 1);

        List<Quiz> stored = load(new QuizDataBaseLoader(app));

        List<String> titles = new ArrayList<>();
        for (Quiz quiz : stored) {
            titles.add(quiz.title + (quiz.attempted == 1 ? " (attempted)" : ""));
        }
        assertEquals(asList("This week in the news", "Science and nature (attempted)",
                "Tell us what you think of the app", "Sport round-up"), titles);
        // A refresh asks only for what changed since the newest stored quiz: nothing here.
        QuizNetworkLoader refresh = new QuizNetworkLoader(app);
        // With last_sync_date set to the newest stored modification time, the backend has nothing
        // newer, so the loader delivers an empty list; a failed load would deliver null instead.
        refresh.last_sync_date = QuizDatabaseHelper.getInstance(app).getLastModified();
        assertTrue(load(refresh).isEmpty());
    }

    @Test
    public void providerReturnsAQuizsQuestions() {
        // The provider reads stored questions, so the quizzes have to be loaded first.
        load(new QuizNetworkLoader(app));

        // The columns QuizQuestionsActivity asks for.
        String[] projection = {"question_id", "question_description", "question_image", "explanation",
                "answer", "choice1", "choice2", "choice3", "choice4", "choice5", "selection"};
        // The quiz id goes onto the questions URI as an extra path segment.
        Cursor cursor = app.getContentResolver().query(
                KnappProvider.QUIZ_QUESTIONS_URL.buildUpon().appendPath(NATURE_QUIZ).build(),
                projection, null, null, null);

        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            // answer is a zero-based index into choice1 to choice5, hence answer + 1: an answer of
            // 2 reads choice3.
            int answer = cursor.getInt(cursor.getColumnIndexOrThrow("answer"));
            rows.add(cursor.getString(cursor.getColumnIndexOrThrow("question_description")) + " "
                    + cursor.getString(cursor.getColumnIndexOrThrow("choice" + (answer + 1)))
                    + (cursor.isNull(cursor.getColumnIndexOrThrow("selection")) ? "" : " answered"));
        }
        cursor.close();
        assertEquals(asList("What did camera traps on the Mill Brook record? Otters",
                "How much did the main glacier retreat this summer? 42 metres",
                "What share of coral fragments survived the warm season? Four in five"), rows);
    }

    @Test
    public void bookmarkArticleAddsThenRemovesABookmark() throws Exception {
        Knapp knapp = load(new KnappsNetworkLoader(app, "Sports", null, 0)).get(0);
        ArticleDatabaseHelper db = ArticleDatabaseHelper.getInstance(app);

        // The first run adds the bookmark and returns true, and the same call again removes it and
        // returns false, which leaves the list empty.
        assertTrue(bookmark(new Bookmark(knapp, "All Bookmarks", false)));
        assertEquals(asList(knapp.articleId), column(db.listBookmarked(null), "article_id"));
        assertEquals("All Bookmarks", db.getBookmarkFolder(knapp.articleId));

        assertFalse(bookmark(new Bookmark(knapp, "All Bookmarks", false)));
        assertTrue(column(db.listBookmarked(null), "article_id").isEmpty());
    }

    @Test
    public void bookmarkFoldersListByNameAndAPickedFolderMovesTheBookmark() throws Exception {
        List<Knapp> knapps = load(new KnappsNetworkLoader(app, "Cricket", null, 0));
        ArticleDatabaseHelper db = ArticleDatabaseHelper.getInstance(app);
        // Bookmarks are set directly on the helper, without the task, to put two articles into two
        // folders.
        db.toggleBookmark(knapps.get(0), "World News", false);
        db.toggleBookmark(knapps.get(1), "Sport", false);

        // A folder argument of "News" finds the article filed under "World News", so the folder
        // name is not matched whole.
        assertEquals(asList(ids(knapps).get(0)), column(db.listBookmarked("News"), "article_id"));
        // "All Bookmarks" lists every bookmark whatever its folder.
        assertEquals(ids(knapps).subList(0, 2), column(db.listBookmarked("All Bookmarks"), "article_id"));
        // A folder picked in the folder list moves a bookmarked article instead of removing it.
        assertTrue(bookmark(new Bookmark(knapps.get(1), "World News", true)));
        assertEquals(ids(knapps).subList(0, 2), column(db.listBookmarked("World News"), "article_id"));
        // After the move the Sport folder holds nothing and is no longer listed, and "All
        // Bookmarks" is not among the folders.
        assertEquals(asList("World News"), db.getBookmarkFolders());
        // Deleting a folder leaves the shared database open for a list read meanwhile.
        Cursor open = db.listBookmarked("All Bookmarks");
        db.deleteBookmarksInFolder("Sport");
        // The cursor opened before the delete still reads both rows afterwards.
        assertEquals(ids(knapps).subList(0, 2), column(open, "article_id"));
    }

    @Test
    public void parsersReadTheBackendsShapesAndStopAtABadKnapp() throws Exception {
        // Knapp a is complete, b has a createdDate that is not a timestamp, and c is valid but
        // comes after b.
        List<Knapp> knapps = Utils.parseKnapps(new JSONArray("[{'_id': 'a', 'createdDate': '2026-12-17T07:32:00.000Z',"
                + " 'modifiedDate': '2026-12-17T08:02:00.000Z', 'category': 'World', 'subCategory': 'Asia',"
                + " 'tag': 'water,  climate ', 'title': 'T', 'general': {'mark_down': 'S'},"
                + " 'references': [{'_id': 'r1', 'linkUrl': 'https://news.example/a', 'videoUrl': 'x'},"
                + " {'_id': 'r2', 'videoUrl': 'https://www.youtube.com/watch?v=Cd1eF2gH3iJ'}]},"
                + " {'_id': 'b', 'createdDate': 'yesterday', 'general': {}},"
                + " {'_id': 'c', 'createdDate': '2026-12-16T07:32:00.000Z', 'modifiedDate': '2026-12-16T07:32:00.000Z', 'general': {}}]"));

        // Only a is kept: parsing stops at b, so c is lost even though it is valid.
        assertEquals(asList("a"), ids(knapps));
        Knapp knapp = knapps.get(0);
        // The createdDate of a, 2026-12-17T07:32:00.000Z, read as UTC epoch milliseconds.
        assertEquals(1797492720000L, knapp.createdDate);
        // The tag string is split on commas and each part is trimmed: "water,  climate " gives
        // water and climate.
        assertEquals(asList("water", "climate"), knapp.tags);
        assertNull(knapp.videoUrl);
        assertEquals("https://news.example/a", knapp.references.get(0).url);
        // The reference whose videoUrl is "x" comes back with null, while the watch link below
        // keeps only its v parameter.
        assertNull(knapp.references.get(0).videoUrl);
        assertEquals("Cd1eF2gH3iJ", knapp.references.get(1).videoUrl);
        // The parser gives a video reference the text "Youtube Video", since none was sent.
        assertEquals("Youtube Video", knapp.references.get(1).text);

        List<Quiz> quizzes = Utils.parseQuizzes(new JSONArray("[{'_id': 'q', 'createdDate': '2026-12-16T08:00:00.000Z',"
                + " 'modifiedDate': '2026-12-16T08:00:00.000Z', 'quiz': {'questions': ["
                + " {'_id': 'q1', 'question': 'Which?', 'choices': [{'choice': 'A', 'is_answer': false},"
                + " {'choice': 'B'}, {'choice': 'C', 'is_answer': true}, {'choice': 'D'}]},"
                + " {'_id': 'q2', 'question': '', 'choices': []}]}}]"));
        Quiz.Question question = quizzes.get(0).questions.get(0);
        // q2, which has an empty question and no choices, is dropped, so only q1 remains.
        assertEquals(1, quizzes.get(0).questions.size());
        // The answer is the index of the choice marked is_answer true: A is false, B and D carry
        // no flag, C is true, so the answer is 2.
        assertEquals(Integer.valueOf(2), question.answer);
        assertEquals("C", question.choices.get(question.answer).question_choice);

        // A response without a Content-Type header is read as UTF-8.
        URLConnection untyped = new URLConnection(new URL("http://localhost/")) {
            @Override
            public void connect() {
            }
        };
        assertEquals("UTF-8", Utils.charsetNameForURLConnection(untyped));
    }

    @Test
    public void loadersReportWhyTheyGotNothing() {
        backendAt("http://localhost:1/");
        KnappsNetworkLoader unreachable = new KnappsNetworkLoader(app, "Sports", null, 0);
        // A failed load delivers null and leaves its cause in the loader's exception field.
        assertNull(load(unreachable));
        assertTrue(unreachable.exception instanceof IOException);
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getLong("last_updated", 0));
        KnappLoader notStored = new KnappLoader(app, SATELLITE);
        assertNull(load(notStored));
        assertTrue(notStored.exception instanceof IOException);

        // With no active network the quiz loader fails with a message instead of an IOException.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        QuizNetworkLoader offline = new QuizNetworkLoader(app);
        assertNull(load(offline));
        assertEquals("No internet connection", offline.exception.getMessage());
    }

    /** Starts the loader as LoaderManager does and waits for what it delivers. */
    private static <T> T load(AbstractLoader<T> loader) {
        // Delivery is tracked apart from the value because a failing loader delivers null, which
        // the result alone could not tell apart from nothing delivered yet.
        AtomicBoolean delivered = new AtomicBoolean();
        AtomicReference<T> result = new AtomicReference<>();
        loader.registerListener(0, (l, data) -> {
            result.set(data);
            delivered.set(true);
        });
        loader.startLoading();
        Screens.waitUntil(delivered::get);
        // The loader is reset once its single result has been taken, before the value is returned.
        loader.reset();
        return result.get();
    }

    /** Runs the task as the summary card does, and returns its result. */
    private Boolean bookmark(Bookmark bookmark) throws Exception {
        BookmarkArticle task = new BookmarkArticle(app);
        task.execute(bookmark);
        // Once the status is FINISHED, get returns the stored result without blocking.
        Screens.waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        return task.get();
    }

    private void backendAt(String url) {
        // commit rather than apply, so the new URL is written before the next loader reads the
        // preference.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("backend_url", url).commit();
    }

    private static List<String> ids(List<Knapp> knapps) {
        List<String> ids = new ArrayList<>();
        for (Knapp knapp : knapps) {
            ids.add(knapp.articleId);
        }
        return ids;
    }

    /**
     * Reads every remaining row and closes the cursor, so a cursor passed in here cannot be used
     * afterwards.
     */
    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        cursor.close();
        return values;
    }
}
