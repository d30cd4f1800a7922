/*
 * Shows one quiz question with its choices and explanation, and lets the user answer it once.
 * bindData renders the HTML text, fills the choice list and, for an unanswered question, installs
 * a click handler. That handler records the choice, reveals the answer and explanation, notifies
 * the host activity and saves the selection to the database. The host activity must implement
 * OnQuestionChoiceSelectedListener, which is enforced in onAttach.
 */
package com.taldatia.media.quizmodule;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.taldatia.media.adapters.QuizOptionList;
import com.taldatia.media.db.QuizDatabaseHelper;
import com.taldatia.media.pojo.Quiz;
import com.taldatia.media.utils.Log;

public class QuizQuestionsFragment extends Fragment {

    Quiz.Question question;
    /**
     * Page index of this question in the pager; it is passed back to the host so the answer is
     * matched to the right question.
     */
    int position;
    int questionCount;

    TextView currentPosition;
    TextView tvQuestion;
    ListView listView;
    TextView tvExplanation;
    ScrollView scrollView;

    private static final String TAG = QuizQuestionsFragment.class.getSimpleName();
    OnQuestionChoiceSelectedListener mCallback;

    public interface OnQuestionChoiceSelectedListener {
        void onQuestionChoiceSelected(Integer position, Integer selection);
    }

    public void bindData() {
        PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Without a question nothing is bound, and the views keep their layout defaults.
        if (question == null) {
            Log.d(TAG, "bindData: quiz is null restarting loader");
            return;
        }
        tvQuestion.setText(convertHtml(question.question_descrption));
        tvExplanation.setText(convertHtml(question.explanation));

        final QuizOptionList quizOptionList = new QuizOptionList(getContext(), question);
        listView.setAdapter(quizOptionList);
        // Stops the list from resizing itself inside its enclosing scroll container.
        listView.setScrollContainer(false);

        // Choices stay clickable only until the question has been answered
        if (question.selection == null ) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    question.selection = position;
                    // Removing the listener right away makes the first tap final; later taps do
                    // nothing.
                    listView.setOnItemClickListener(null);
                    quizOptionList.showAnswer(question.selection);
                    // The click's own position parameter shadows the field, so the page index is
                    // read explicitly through the outer instance.
                    mCallback.onQuestionChoiceSelected(QuizQuestionsFragment.this.position, question.selection);
                    tvExplanation.setVisibility(View.VISIBLE);
                    QuizDatabaseHelper databaseHelper = QuizDatabaseHelper.getInstance(getContext());
                    // Persisting the selection lets the next load restore the answer and its
                    // tally.
                    databaseHelper.insertSelection(question.question_id, question.selection);
                }
            });
        } else {
            tvExplanation.setVisibility(View.VISIBLE);
        }
    }

    private Spanned convertHtml(String html) {
        // Android N and later use the compact mode flag; older releases only offer the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(html);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity is cast once and kept, so every answer callback goes straight to
            // it.
            mCallback = (OnQuestionChoiceSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }
}
