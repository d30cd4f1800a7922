/*
 * Extends QuizFragment to read its quiz argument, inflate its layout and bind its widgets.
 * onCreate loads the quiz from the arguments before the base onCreate runs. onCreateView inflates
 * the layout, and onViewCreated fires the notifier, so onViewChanged fills the widget fields
 * before QuizFragment's onActivityCreated uses them. onDestroyView drops the view and widget
 * references. The nested builder stores a quiz under the quiz key and returns a new instance
 * carrying those arguments.
 */
package com.taldatia.media.quizmodule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatia.media.R;
import com.taldatia.media.pojo.Quiz;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressWarnings("unused")
public final class QuizFragment_ extends QuizFragment
        implements HasViews, OnViewChangedListener {

    public static final String QUIZ_ARG = "quiz";
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, that is, before onCreateView or after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the base class's view if it returns one; otherwise the quiz layout is inflated
        // without attaching, since the container does the attaching.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_quiz, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these fields lets the old view tree be freed while the fragment lives on; they
        // are bound again on the next onViewCreated.
        contentView_ = null;
        startQuiz = null;
        tvQuizTitle = null;
        ivQuizBackground = null;
        ivQuizImage = null;
        tvQuizHeader = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        startQuiz = hasViews.internalFindViewById(R.id.start_quiz);
        tvQuizTitle = hasViews.internalFindViewById(R.id.tv_quiz_title);
        ivQuizBackground = hasViews.internalFindViewById(R.id.iv_quiz_background);
        ivQuizImage = hasViews.internalFindViewById(R.id.iv_quiz_image);
        tvQuizHeader = hasViews.internalFindViewById(R.id.tv_quiz_header_daily);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Without a quiz key, the quiz field stays null.
            if (args_.containsKey(QUIZ_ARG)) {
                quiz = (Quiz) args_.getParcelable(QUIZ_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, QuizFragment> {

        @Override
        public QuizFragment build() {
            QuizFragment_ fragment_ = new QuizFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ quiz(Quiz quiz) {
            args.putParcelable(QUIZ_ARG, quiz);
            return this;
        }
    }
}
