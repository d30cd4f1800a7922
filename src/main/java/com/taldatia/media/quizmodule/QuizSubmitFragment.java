package com.taldatia.media.quizmodule;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Final page of the quiz, with a home button that goes back, a restart button that asks the host
 * to reset and reload, and score and rating views. The host must be QuizQuestionsActivity.
 */
public class QuizSubmitFragment extends Fragment {

    ImageButton ibHome;
    Button btnRestart;
    TextView tvNumberCorrect;
    RatingBar ratingBar;

    void init() {
        ibHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        btnRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((QuizQuestionsActivity) getActivity()).resetSelection();
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Refreshes from the host's live tallies each time the page becomes visible, so it shows
        // answers given on earlier pages. The views must already be bound when this happens.
        if (isVisibleToUser) {
            tvNumberCorrect.setText(((QuizQuestionsActivity) getActivity()).getScore());
            ratingBar.setRating(((QuizQuestionsActivity) getActivity()).getAccuracy());
        }
    }
}
