/*
 * Shows one quiz card with its title, a randomly tinted and tilted background, an animated image
 * and a start button. Once the activity exists, the views are styled and filled from the quiz
 * field. Clicking a quiz-type card opens the questions screen and records the attempt in the
 * database and analytics, while a general card opens its url. The button reads "View Quiz" for
 * attempted quizzes; this is checked at creation and on every resume.
 */
package com.taldatia.media.quizmodule;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.taldatia.media.KnappApplication;
import com.taldatia.media.R;
import com.taldatia.media.db.QuizDatabaseHelper;
import com.taldatia.media.pojo.Quiz;
import com.taldatia.media.utils.Log;

import java.util.Random;

public class QuizFragment extends Fragment implements View.OnClickListener {
    static {
        // Runs once when the class loads and lets vector drawables be used from resources on older
        // platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    Button startQuiz;
    TextView tvQuizTitle;
    ImageView ivQuizBackground;
    Quiz quiz;
    ImageView ivQuizImage;
    TextView tvQuizHeader;

    String TAG = QuizFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRandomColor();
        // The image's drawable must be an AnimationDrawable. It is started here, after
        // setRandomColor has already tinted it.
        AnimationDrawable drawable = (AnimationDrawable) ivQuizImage.getDrawable();
        drawable.start();
        rotateBackgroundImage();
        if (quiz != null && !TextUtils.isEmpty(quiz.title)) {
            tvQuizTitle.setText(quiz.title);
        }
        if (quiz.attempted==1) {
            startQuiz.setText("View Quiz");
        }
        startQuiz.setOnClickListener(this);
    }

    private void rotateBackgroundImage() {
        Random random = new Random();
        // nextInt(30) gives a whole-degree tilt from 0 to 29.
        int rotation = random.nextInt(30);
        ivQuizBackground.setRotation(rotation);
    }

    private void setRandomColor() {
        int[] colors = getContext().getResources().getIntArray(R.array.random_colors);
        // One color from the random_colors array goes to all four views, so a card stays in a
        // single color. SRC_ATOP tints only the drawable's opaque pixels.
        int randomNumber = new Random().nextInt(colors.length);
        int color = colors[randomNumber];
        ivQuizBackground.setColorFilter(color);
        startQuiz.setBackgroundColor(color);
        ivQuizImage.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        tvQuizHeader.setTextColor(color);
    }


    @Override
    public void onClick(View v) {
        // Types other than quiz and general do nothing, and so does a general card with an empty
        // url.
        if (quiz.announcement_type.equals("quiz")) {
            QuizQuestionsActivity_.intent(getActivity()).quiz(quiz).start();
            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            makeItQuizAttempted();
        } else if (quiz.announcement_type.equals("general")) {
            if (TextUtils.isEmpty(quiz.url)) {
                // do nothing
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(quiz.url)));
            }
        }
    }

    private void makeItQuizAttempted() {
        quiz.attempted = 1;
        QuizDatabaseHelper.getInstance(getContext()).setQuizAttempted(quiz.quizId, 1);
        registerFirebaseEvent();
    }

    private void registerFirebaseEvent() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, quiz.quizId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, quiz.title);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, quiz.announcement_type);
        KnappApplication.getDefaultTracker().logEvent("quiz_clicked", bundle);
        Log.d(TAG, "Attempted Quiz ID:: %s TITLE:: %s", quiz.quizId, quiz.title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again so the label updates when the user returns from the questions screen.
        if (quiz.attempted==1) {
            startQuiz.setText("View Quiz");
        }
    }
}
