/*
 * Wraps QuizSubmitFragment with view binding driven by an OnViewChangedNotifier. onCreate
 * registers this fragment as a listener on its own notifier, onCreateView keeps the root view, and
 * onViewCreated fires the notifier. onViewChanged then looks up the four views and calls init().
 * onDestroyView clears the root and the bound fields, so the views are looked up again each time
 * the view is recreated.
 */
package com.taldatia.media.quizmodule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatia.media.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates fragment_quiz_submit, binds the home and restart buttons, the score text and the
 * rating bar after onViewCreated, then calls init(). Create it through builder().
 */
public final class QuizSubmitFragment_
    extends QuizSubmitFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes registerOnViewChangedListener inside init_
        // attach to onViewChangedNotifier_; the previous notifier is put back afterward so other
        // components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // No view exists before onCreateView or after onDestroyView, so lookups return null then.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; fragment_quiz_submit is inflated only when that
        // is null, and it is not attached to container because the fragment manager adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_quiz_submit, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Dropping these fields lets the destroyed views be released while the fragment instance
        // lives on.
        ibHome = null;
        btnRestart = null;
        tvNumberCorrect = null;
        ratingBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views exist from here on, so init() sees them bound.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup gives null if the id is missing from the inflated layout, and init() is then
        // called with that field null.
        ibHome = hasViews.internalFindViewById(R.id.ib_home);
        btnRestart = hasViews.internalFindViewById(R.id.btn_restart);
        tvNumberCorrect = hasViews.internalFindViewById(R.id.tv_score);
        ratingBar = hasViews.internalFindViewById(R.id.rating_bar);
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<QuizSubmitFragment_.FragmentBuilder_, QuizSubmitFragment>
    {

        @Override
        public QuizSubmitFragment build() {
            QuizSubmitFragment_ fragment_ = new QuizSubmitFragment_();
            // args is the Bundle filled through the FragmentBuilder base class; it becomes the
            // fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
