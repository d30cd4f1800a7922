/*
 * Robolectric tests of the quiz screens, run against the stub backend that Screens.setUp starts.
 * They cover opening the quiz pager from a category or the main feed, loading quizzes from the
 * network and then from the database, pull-to-refresh and topping up, and answering, scoring and
 * restarting a quiz. Loaders run on real threads, so each test waits with Screens.waitUntil before
 * reading texts. Several tests open the quiz list once only to fill the database, edit its tables
 * with SQL, and reopen to see how stored rows are shown. Helpers find the pager's current page
 * through its fragment and read choice colours from the list rows.
 */
package com.taldatia.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.taldatia.media.adapters.QuizAdapter;
import com.taldatia.media.db.QuizDatabaseHelper;
import com.taldatia.media.pojo.Quiz;
import com.taldatia.media.quizmodule.QuizActivity;
import com.taldatia.media.quizmodule.QuizActivity_;
import com.taldatia.media.quizmodule.QuizFragment;
import com.taldatia.media.quizmodule.QuizQuestionsActivity;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * Titles and the first question text that the tests expect from the stub backend's quiz data.
     */
    private static final String WEEK = "This week in the news";
    private static final String SCIENCE = "Science and nature";
    private static final String FIRST_QUESTION = "How many stops would the Harbourton tram line have?";

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Runs before each test so it gets fresh database helper instances, no signed-in user and
        // the backend running.
        Screens.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void quizCellShowsTheBackendQuizzesFromTheNetworkThenFromTheDatabase() {
        // The quiz cell is the parent of the view tagged "Quiz" in tableLayout3; clicking it only
        // records a started intent, which follow then builds.
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity_.class,
                CategoryActivity_.intent(app).topic("All Knapps").get()).setup().get();
        ((View) category.findViewById(R.id.tableLayout3).findViewWithTag("Quiz").getParent()).performClick();
        QuizActivity quiz = Screens.follow(category);
        // The count must reach four and every loader must have finished before any text is read.
        waitForQuizzes(quiz, 4);
        List<String> texts = Screens.texts(quiz.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(WEEK) && texts.contains(SCIENCE));

        // Offline, the quizzes come from the database.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A new activity is needed because the first one has already loaded; with no active
        // network it can only show stored rows.
        QuizActivity again = openQuizzes();
        assertEquals(4, pager(again).getAdapter().getCount());
        assertTrue(Screens.texts(again.getWindow().getDecorView()).contains(WEEK));
    }

    @Test
    public void quizzesSetWhileTheLoadingPageShowsReplaceIt() {
        QuizActivity quiz = openQuizzes();
        // A fresh adapter holds no quizzes yet, so the pager first shows its loading page; the
        // idle lets that page be created.
        QuizAdapter adapter = new QuizAdapter(quiz.getSupportFragmentManager());
        pager(quiz).setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        Quiz first = new Quiz();
        first.title = "Set after the loading page";
        // The page at the current position must now show the new quiz instead of the loading page.
        adapter.setQuizzes(quiz, new ArrayList<>(Collections.singletonList(first)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.texts(currentPage(quiz, pager(quiz))).contains(first.title));
    }

    @Test
    public void pullToRefreshLoadsChangedQuizzes() throws Exception {
        openQuizzes();
        // The stored copy of the newest quiz predates its last change on the server.
        QuizDatabaseHelper.getInstance(app).getWritableDatabase().execSQL(
                "UPDATE quizTable SET quiz_title = 'Old title', modified_date = created_date WHERE quiz_title = ?",
                new Object[]{WEEK});
        // After reopening, the edited row is what the screen shows, which proves it lists the
        // stored copy.
        QuizActivity quiz = openQuizzes();
        assertTrue(Screens.texts(quiz.getWindow().getDecorView()).contains("Old title"));

        View refresh = quiz.findViewById(R.id.swipe_refresh_layout);
        long t = SystemClock.uptimeMillis();
        // A drag down the layout's horizontal middle from y 50 to 900, all events sharing one down
        // time so they form one gesture; the assertion below confirms the pull started a refresh.
        float x = refresh.getWidth() / 2f;
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 120},
                {MotionEvent.ACTION_MOVE, 900}, {MotionEvent.ACTION_UP, 900}}) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], x, step[1], 0));
        }
        assertTrue(((SwipeRefreshLayout) refresh).isRefreshing());
        // Robolectric runs the spinner's animation but not the end call a drawn frame makes, on
        // which the layout calls its refresh listener.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        // onAnimationEnd is protected in View, so it can only be called by reflection.
        animationEnd.setAccessible(true);
        // Lets the spinner's animation run its course before its end call is made by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        animationEnd.invoke(((ViewGroup) refresh).getChildAt(1));
        // The real title replacing Old title shows the changed quiz was fetched and shown; waiting
        // for the loaders as well keeps the count check from racing them.
        Screens.waitUntil(() -> Screens.texts(quiz.getWindow().getDecorView()).contains(WEEK)
                && !LoaderManager.getInstance(quiz).hasRunningLoaders());
        assertEquals(4, pager(quiz).getAdapter().getCount());
    }

    @Test
    public void aSmallStoredSetIsToppedUpAfterTheQuizzesShown() {
        openQuizzes();
        // Removing one quiz leaves a smaller stored set than the backend has.
        QuizDatabaseHelper.getInstance(app).getWritableDatabase().execSQL(
                "DELETE FROM quizTable WHERE quiz_title = 'Sport round-up'");
        QuizActivity quiz = openQuizzes();
        assertTrue(Screens.texts(quiz.getWindow().getDecorView()).contains(WEEK));
        // Index 3 is the last of the four pages; finding the deleted quiz there shows it was
        // fetched again and added after the stored ones.
        pager(quiz).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.texts(currentPage(quiz, pager(quiz))).contains("Sport round-up"));
    }

    @Test
    public void lastPageSaysNoMore() {
        QuizActivity quiz = openQuizzes();
        pager(quiz).setCurrentItem(1);
        // Page 1's loads must finish before the pager moves on to the end.
        Screens.waitUntil(() -> !LoaderManager.getInstance(quiz).hasRunningLoaders());
        pager(quiz).setCurrentItem(2);
        pager(quiz).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // The last page shows the message, and the count staying at 4 shows that reaching it adds
        // no page.
        assertTrue(Screens.texts(quiz.getWindow().getDecorView()).contains("No more quizzes available"));
        assertEquals(4, pager(quiz).getAdapter().getCount());
    }

    @Test
    public void startQuizOnAFeedQuizPageOpensTheQuestions() {
        // Opening and finishing the quiz screen serves only to fill the quiz and question tables
        // for the SQL below.
        openQuizzes().finish();
        // The first question is given a fifth choice.
        QuizDatabaseHelper.getInstance(app).getWritableDatabase().execSQL(
                "UPDATE questionsTable SET choice5 = 'None' WHERE question_description = ?", new Object[]{FIRST_QUESTION});
        // launch runs the intro screen until it finishes, and follow builds the activity it
        // started, here the main feed.
        MainActivity main = Screens.follow(Screens.launch());
        // The feed's pages exist only once the knapps have loaded.
        Screens.waitUntil(() -> main.adapter.knapps != null);
        // The newest quiz goes before the first knapp created before it.
        main.viewPager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        QuizFragment page = (QuizFragment) main.adapter.mCurrentFragment;
        assertTrue(Screens.texts(page.getView()).contains(WEEK));
        page.getView().findViewById(R.id.start_quiz).performClick();
        QuizQuestionsActivity questions = Screens.follow(main);
        waitForQuestions(questions);
        assertEquals(WEEK, questions.getSupportActionBar().getTitle());
        assertTrue(Screens.texts(questions.getWindow().getDecorView()).contains(FIRST_QUESTION));
        // The first of the quiz's four questions.
        assertEquals("1/4", text(questions, R.id.tv_number_question));
        ListView choices = currentPage(questions, questions.findViewById(R.id.viewPager_Quiz)).findViewById(R.id.listView);
        // Five rows show the stored fifth choice was read along with the other four.
        assertEquals(5, choices.getCount());
    }

    @Test
    public void choosingAnAnswerColoursRightAndWrongAndShowsTheExplanation() {
        // startFirstQuiz opens the newest quiz, whose first question has choice 2 as its right
        // answer.
        QuizQuestionsActivity questions = startFirstQuiz();
        // A wrong choice turns red, the right one green and the rest stay white; the explanation
        // shows and the correct count stays at 0.
        View page = choose(questions, 0, 0);
        ListView choices = page.findViewById(R.id.listView);
        assertEquals(Color.RED, colour(choices, 0));
        assertEquals(Color.GREEN, colour(choices, 2));
        assertEquals(Color.WHITE, colour(choices, 1));
        assertTrue(Screens.texts(page).contains("The plan lists 14 stops over 9 km."));
        assertEquals("0/4", text(questions, R.id.tv_number_correct));

        // Choice 1 is right on the second question, so the count rises to 1.
        page = choose(questions, 1, 1);
        assertEquals(Color.GREEN, colour(page.findViewById(R.id.listView), 1));
        assertEquals("1/4", text(questions, R.id.tv_number_correct));
        // A question answered once takes no second answer.
        choose(questions, 1, 0);
        assertEquals("1/4", text(questions, R.id.tv_number_correct));
    }

    @Test
    public void submitPageShowsTheScoreAndTheAccuracyStars() {
        QuizQuestionsActivity questions = startFirstQuiz();
        // Choices 2 and 1 are right on the first two questions, and 0 and 0 are wrong on the last
        // two, giving 2 of 4.
        choose(questions, 0, 2);
        choose(questions, 1, 1);
        choose(questions, 2, 0);
        choose(questions, 3, 0);
        // Page 4, after the four question pages, is the submit page.
        View submit = page(questions, 4);
        assertEquals("2/4", ((TextView) submit.findViewById(R.id.tv_score)).getText().toString());
        // For 2 of 4 right the bar must show 2.5 stars, checked to within 0.001 for float
        // rounding.
        assertEquals(2.5f, ((RatingBar) submit.findViewById(R.id.rating_bar)).getRating(), 0.001f);
    }

    @Test
    public void restartClearsTheAnswers() {
        QuizQuestionsActivity questions = startFirstQuiz();
        choose(questions, 0, 2);
        // Pages 1 to 3 are only swiped past, so the restart on page 4 happens with just one answer
        // given.
        page(questions, 1);
        page(questions, 2);
        page(questions, 3);
        page(questions, 4).findViewById(R.id.btn_restart).performClick();
        // Restart sends the pager back to 0 and reloads, so both are waited for; the idle then
        // lets the reloaded page lay out.
        Screens.waitUntil(() -> ((ViewPager) questions.findViewById(R.id.viewPager_Quiz)).getCurrentItem() == 0
                && !LoaderManager.getInstance(questions).hasRunningLoaders());
        shadowOf(Looper.getMainLooper()).idle();
        View first = page(questions, 0);
        assertEquals("0/4", text(questions, R.id.tv_number_correct));
        assertEquals(View.GONE, first.findViewById(R.id.tv_explanation).getVisibility());
        // Choice 2 was marked green before the restart; white shows the colours were cleared.
        assertEquals(Color.WHITE, colour(first.findViewById(R.id.listView), 2));
        // The answers can be given again.
        choose(questions, 0, 2);
        assertEquals("1/4", text(questions, R.id.tv_number_correct));
    }

    @Test
    public void aGeneralQuizOpensItsUrl() {
        QuizActivity quiz = openQuizzes();
        // Page 2 holds a general quiz, whose start button opens a view intent for its URL instead
        // of the questions.
        pager(quiz).setCurrentItem(2);
        Screens.waitUntil(() -> !LoaderManager.getInstance(quiz).hasRunningLoaders());
        View page = currentPage(quiz, pager(quiz));
        assertTrue(Screens.texts(page).contains("Tell us what you think of the app"));
        page.findViewById(R.id.start_quiz).performClick();
        // Robolectric records the intent instead of starting an activity, so it is read back from
        // the shadow.
        Intent opened = shadowOf(quiz).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://app.example/feedback", opened.getDataString());
    }

    private QuizActivity openQuizzes() {
        Intent intent = QuizActivity_.intent(app).flags(Intent.FLAG_ACTIVITY_NEW_TASK).get();
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity_.class, intent).setup().get();
        // Returns only once four pages are loaded and no loader is running, so callers can read
        // the pages at once.
        waitForQuizzes(quiz, 4);
        return quiz;
    }

    private QuizQuestionsActivity startFirstQuiz() {
        QuizActivity quiz = openQuizzes();
        // The first page is current when the screen opens, so this starts the newest quiz.
        currentPage(quiz, pager(quiz)).findViewById(R.id.start_quiz).performClick();
        QuizQuestionsActivity questions = Screens.follow(quiz);
        waitForQuestions(questions);
        return questions;
    }

    private static void waitForQuizzes(QuizActivity quiz, int count) {
        // The adapter can still be null while loading, so it is checked before its count.
        Screens.waitUntil(() -> pager(quiz).getAdapter() != null && pager(quiz).getAdapter().getCount() == count
                && !LoaderManager.getInstance(quiz).hasRunningLoaders());
    }

    private static void waitForQuestions(QuizQuestionsActivity questions) {
        // The question counter stays empty until the questions have loaded.
        Screens.waitUntil(() -> text(questions, R.id.tv_number_question).length() > 0);
    }

    private static ViewPager pager(FragmentActivity activity) {
        return activity.findViewById(R.id.viewPager);
    }

    /** Swipes the questions pager to the page and returns its view. */
    private static View page(QuizQuestionsActivity questions, int position) {
        ViewPager pager = questions.findViewById(R.id.viewPager_Quiz);
        pager.setCurrentItem(position);
        // Idling lets the pager create the page and mark it current before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return currentPage(questions, pager);
    }

    private static View currentPage(FragmentActivity activity, ViewPager pager) {
        // Picks the fragment whose view sits directly in this pager and is menu-visible; this
        // relies on the pager's fragment adapter marking only the current item menu-visible, which
        // sets it apart from cached neighbours.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            View view = fragment.getView();
            if (view != null && view.getParent() == pager && fragment.isMenuVisible()) {
                return view;
            }
        }
        throw new AssertionError("no current page");
    }

    /** Taps a choice of the question on the given page. */
    private static View choose(QuizQuestionsActivity questions, int position, int choice) {
        View page = page(questions, position);
        ListView list = page.findViewById(R.id.listView);
        // The click goes through the list's item click listener as a tap would; the idle runs
        // whatever that queues on the main looper.
        shadowOf(list).performItemClick(choice);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static int colour(ListView list, int row) {
        // row is a child index, which equals the choice position only while the list shows from
        // its first row.
        return ((CardView) list.getChildAt(row).findViewById(R.id.cv_choice_item)).getCardBackgroundColor().getDefaultColor();
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
