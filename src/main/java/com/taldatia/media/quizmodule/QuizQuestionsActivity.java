/*
 * Hosts a swipeable quiz in which each page is one question read from the content provider. Loader
 * id 99 queries the quiz's questions and builds a Question list with its choices. The same pass
 * recounts correct and wrong answers from stored selections, then gives the list to a new pager
 * adapter. Question fragments report taps through onQuestionChoiceSelected, which updates the
 * running tallies. The submit page reads those tallies back through getScore and getAccuracy.
 * Touches are routed to a GestureDetector at the pager's edges so that a left-to-right fling on
 * the first page leaves the screen.
 */
package com.taldatia.media.quizmodule;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.taldatia.media.R;
import com.taldatia.media.adapters.QuizQuestionsAdapter;
import com.taldatia.media.db.QuizDatabaseHelper;
import com.taldatia.media.pojo.Quiz;
import com.taldatia.media.sync.KnappProvider;
import com.taldatia.media.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class QuizQuestionsActivity extends AppCompatActivity implements GestureDetector.OnGestureListener,
        QuizQuestionsFragment.OnQuestionChoiceSelectedListener, LoaderManager.LoaderCallbacks<Cursor>,
        ViewPager.OnPageChangeListener {
    private static final String TAG = QuizQuestionsActivity.class.getSimpleName();
    /**
     * Must be non-null before init runs; each completed load replaces its questions list with
     * freshly built objects.
     */
    Quiz quiz;
    ViewPager viewPager;
    TextView tvNumberQuestions;
    Toolbar toolbar;
    TextView tvNumberCorrect;
    QuizQuestionsAdapter quizQuestionsAdapter;
    ViewPager view1;
    GestureDetector gestureDetector;
    /**
     * Running tallies of answered questions, rebuilt from stored selections on every load and
     * bumped on live taps; wrong is a float so the division in getAccuracy is done in floating
     * point.
     */
    int correct = 0;
    float wrong = 0;
    /**
     * Counts loaders created but not yet finished, so onLoadFinished can ignore deliveries with no
     * matching onCreateLoader call.
     */
    int mLoaderCounter = 0;

    GestureDetector detector;

    /**
     * Needs toolbar, viewPager and quiz already set; the title falls back to "Quiz" when the quiz
     * title is null or empty.
     */
    protected void init() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Quiz");
        if (!TextUtils.isEmpty(quiz.title)) {
            getSupportActionBar().setTitle(quiz.title);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager.setOnPageChangeListener(QuizQuestionsActivity.this);

        QuizDatabaseHelper dabaseHelper = new QuizDatabaseHelper(this);
        // restartLoader drops any existing loader with id 99 and starts a new query, so the pager
        // is always rebuilt from current provider data.
        getSupportLoaderManager().restartLoader(99, null, this);
    }

    void setupGesture() {
        detector = new GestureDetector(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // commit writes synchronously, so the key is gone before the activity finishes tearing
        // down.
        getSharedPreferences("UserSelect", Context.MODE_PRIVATE).edit().remove("key").commit();
    }

    @Override
    public void onQuestionChoiceSelected(Integer position, Integer selection) {
        // A null selection changes nothing; otherwise the choice is recorded on the in-memory
        // question and counted. With 3 correct out of 10 questions, a fourth correct tap shows
        // "4/10", while a wrong tap only bumps wrong because that count is not displayed.
        if (selection != null) {
            quiz.questions.get(position).selection = selection;
            if (selection == quiz.questions.get(position).answer) {
                correct++;
                tvNumberCorrect.setText(correct + "/" + quiz.questions.size());
            } else {
                wrong++;
            }
        }
    }

    public void resetSelection() {
        QuizDatabaseHelper quizDatabaseHelper = QuizDatabaseHelper.getInstance(this);
        // After marking the quiz as not attempted, the reload rebuilds every page and recounts the
        // tallies from whatever selections the provider then returns.
        quizDatabaseHelper.setQuizAttempted(quiz.quizId, 0);
        getSupportLoaderManager().restartLoader(99, null, this);
    }

    public String getScore() {
        // Also caches the string in score as a side effect. With 4 correct of 10 questions it
        // returns "4/10".
        return score = correct + "/" + quiz.questions.size();
    }

    private String score;

    public Float getAccuracy() {
        // Guards the zero case so an untouched quiz returns 0 instead of dividing 0 by 0.
        // Otherwise the score is the fraction correct scaled to 0 to 5: 3 correct and 1 wrong
        // gives 3 / 4.0 * 5 = 3.75.
        if (correct != 0) {
            return correct / (correct + wrong) * 5;
        }
        return 0f;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Incremented for any id, including ids this method returns null for.
        mLoaderCounter++;
        Log.d(TAG, "onCreateLoader: %d", id);
        if (id == 99) {
            String[] projection = {"question_id", "question_description",
                    "question_image", "explanation",
                    "answer",
                    "choice1", "choice2", "choice3",
                    "choice4", "choice5", "selection"
            };
            // The quiz id is appended as the last path segment, so the provider returns only this
            // quiz's rows.
            Uri questionsUri = KnappProvider.QUIZ_QUESTIONS_URL.buildUpon().appendPath(quiz.quizId).build();
            return new CursorLoader(QuizQuestionsActivity.this, questionsUri, projection,
                    null, null, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A delivery with no pending creation is skipped entirely, leaving the current pager and
        // tallies untouched.
        if (mLoaderCounter == 0) {
            return;
        }
        mLoaderCounter--;
        Log.d(TAG, "onLoadFinished: %d", loader.getId());
        if (loader.getId() == 99) {
            List<Quiz.Question> questionList = new ArrayList<>();
            // On an empty cursor nothing is reset and no adapter is set, so the previous pages and
            // counts remain.
            if (data.moveToFirst()) {
                // Tallies restart from zero so the count matches exactly the selections in this
                // cursor.
                correct = 0;
                wrong = 0;
                do {
                    final Quiz.Question question = new Quiz.Question();
                    question.question_id = data.getString(data.getColumnIndexOrThrow("question_id"));
                    question.question_descrption = data.getString(data.getColumnIndexOrThrow("question_description"));
                    question.image_url = data.getString(data.getColumnIndexOrThrow("question_image"));
                    question.explanation = data.getString(data.getColumnIndexOrThrow("explanation"));
                    question.answer = data.getInt(data.getColumnIndexOrThrow("answer"));
                    // A null selection means unanswered, and such a question counts toward neither
                    // tally.
                    if (!data.isNull(data.getColumnIndexOrThrow("selection"))) {
                        question.selection = data.getInt(data.getColumnIndexOrThrow("selection"));
                        if (question.selection == question.answer) {
                            correct++;
                        } else {
                            wrong++;
                        }
                    }
                    final Quiz.Question.Choice choice1 = new Quiz.Question.Choice();
                    // Choices one to four are always added, even when their text is empty.
                    choice1.question_choice = data.getString(data.getColumnIndexOrThrow("choice1"));
                    question.addChoice(choice1);

                    final Quiz.Question.Choice choice2 = new Quiz.Question.Choice();
                    choice2.question_choice = data.getString(data.getColumnIndexOrThrow("choice2"));
                    question.addChoice(choice2);

                    final Quiz.Question.Choice choice3 = new Quiz.Question.Choice();
                    choice3.question_choice = data.getString(data.getColumnIndexOrThrow("choice3"));
                    question.addChoice(choice3);

                    final Quiz.Question.Choice choice4 = new Quiz.Question.Choice();
                    choice4.question_choice = data.getString(data.getColumnIndexOrThrow("choice4"));
                    question.addChoice(choice4);

                    // A question with four choices stores an empty fifth one.
                    final Quiz.Question.Choice choice5 = new Quiz.Question.Choice();
                    choice5.question_choice = data.getString(data.getColumnIndexOrThrow("choice5"));
                    if (!TextUtils.isEmpty(choice5.question_choice)) {
                        question.addChoice(choice5);
                    }
                    questionList.add(question);

                } while (data.moveToNext());
                // The list just built replaces quiz.questions, so later answer callbacks index
                // into the same objects the adapter shows.
                quiz.questions = questionList;
                quizQuestionsAdapter = new QuizQuestionsAdapter(getSupportFragmentManager());
                quizQuestionsAdapter.setQuestions(QuizQuestionsActivity.this, questionList);
                viewPager.setAdapter(quizQuestionsAdapter);
                // A fresh adapter starts on the first page, so the counter shows "1/N".
                setNumberQuestions(0);
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Pages at or beyond the question count leave the counters as they are.
        if (quiz.questions == null) return;
        if (position < quiz.questions.size()) {
            setNumberQuestions(position);
        }

    }

    void setNumberQuestions(int position) {
        // The page number is one-based: position 0 of 8 questions shows "1/8".
        tvNumberQuestions.setText(((position + 1) + "/" + quiz.questions.size()));
        tvNumberCorrect.setText((correct + "/" + quiz.questions.size()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    //Overriding methods for BacKey
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves exactly like the back key, including the slide animation.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition has to be set right after the finishing back press to replace the default
        // exit animation.
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Acts only on a mainly horizontal left-to-right fling on the first page. Any other fling
        // returns false and is left to the pager.
        try {
            if (e1 == null || e2 == null) {
                Log.e(TAG, "Events are null. returning");
                return false;
            }
            final float deltaX = Math.abs(e2.getX() - e1.getX());
            final float deltaY = Math.abs(e2.getY() - e1.getY());
            // Equal horizontal and vertical travel is treated as vertical, so diagonal flings are
            // ignored.
            if (deltaY >= deltaX) {
                Log.d(TAG, "Vertical swipe performed. Ignoring");
                return false;
            }
            if (viewPager.getCurrentItem() == 0) {
                //If user is on the first page.
                if (e1.getX() < e2.getX()) {
                    //User swipe L to R
                    Log.d(TAG, "Left to Right swipe performed. Going back to current summary");
                    onBackPressed();
                    return true;
                }
            }
        } catch (Exception e) {
            Log.wtf(TAG, "Error while handling onFling Event: %s", e);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            // The detector is fed only when the pager cannot scroll one way, which means it is on
            // its first or last page. The event always continues to normal dispatch, even when the
            // detector throws.
            if ((!viewPager.canScrollHorizontally(-1) || !viewPager.canScrollHorizontally(1))) {
                detector.onTouchEvent(event);
            }
        } catch (Exception e) {
            Log.wtf(TAG, "Error while handling dispatchTouchEvent: %s", e);
        }
        return super.dispatchTouchEvent(event);
    }
}
