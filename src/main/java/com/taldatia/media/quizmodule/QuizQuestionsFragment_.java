/*
 * Adds argument injection and view binding to the question fragment, using the AndroidAnnotations
 * runtime. FragmentBuilder_ packs the question, position and count into arguments, which onCreate
 * copies into fields. When the view is created, onViewChanged binds the views and calls bindData,
 * so data is shown only once both arguments and views are ready.
 */
package com.taldatia.media.quizmodule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatia.media.R;
import com.taldatia.media.pojo.Quiz;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QuizQuestionsFragment_
    extends QuizQuestionsFragment
    implements HasViews, OnViewChangedListener
{

    public final static String POSITION_ARG = "position";
    public final static String QUESTION_ARG = "question";
    public final static String QUESTION_COUNT_ARG = "questionCount";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap scopes the listener registration to this fragment's own notifier and
        // restores the previous one afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists, whether before onCreateView or after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply its own view; the fragment layout is inflated only when it
        // does not.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_quiz_item_view, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references releases them after the view is destroyed; they are bound
        // again when a new view is created.
        contentView_ = null;
        currentPosition = null;
        tvQuestion = null;
        listView = null;
        tvExplanation = null;
        scrollView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after the base call lets onViewChanged find views in the fully created
        // hierarchy.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        currentPosition = hasViews.internalFindViewById(R.id.num);
        tvQuestion = hasViews.internalFindViewById(R.id.tv_question);
        listView = hasViews.internalFindViewById(R.id.listView);
        tvExplanation = hasViews.internalFindViewById(R.id.tv_explanation);
        scrollView = hasViews.internalFindViewById(R.id.scroll_view);
        // bindData runs on every view creation, so a recreated page is rendered again from the
        // question field.
        bindData();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(QUESTION_ARG)) {
                // Absent keys leave the matching fields at their defaults: question null, position
                // and questionCount zero.
                question = ((Quiz.Question) args.getParcelable(QUESTION_ARG));
            }
            if (args.containsKey(POSITION_ARG)) {
                position = args.getInt(POSITION_ARG);
            }
            if (args.containsKey(QUESTION_COUNT_ARG)) {
                questionCount = args.getInt(QUESTION_COUNT_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<QuizQuestionsFragment_.FragmentBuilder_, QuizQuestionsFragment>
    {


        @Override
        public QuizQuestionsFragment build() {
            // The fragment is always built as the binding subclass, so it receives view injection
            // and argument reading.
            QuizQuestionsFragment_ fragment_ = new QuizQuestionsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public QuizQuestionsFragment_.FragmentBuilder_ question(Quiz.Question question) {
            args.putParcelable(QUESTION_ARG, question);
            return this;
        }

        public QuizQuestionsFragment_.FragmentBuilder_ position(int position) {
            args.putInt(POSITION_ARG, position);
            return this;
        }

        public QuizQuestionsFragment_.FragmentBuilder_ questionCount(int questionCount) {
            args.putInt(QUESTION_COUNT_ARG, questionCount);
            return this;
        }

    }

}
