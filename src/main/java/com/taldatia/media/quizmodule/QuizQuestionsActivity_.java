/*
 * Extends the quiz activity with view binding and extra injection, using the AndroidAnnotations
 * runtime. onCreate reads the "quiz" extra before the base onCreate and then sets the layout.
 * Setting the layout triggers onViewChanged, which finds the views and only then calls init and
 * setupGesture, so quiz and all views are set by that time. IntentBuilder_ builds the launch
 * intent and starts it from a support fragment, a platform fragment or a context.
 */
package com.taldatia.media.quizmodule;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.taldatia.media.R;
import com.taldatia.media.pojo.Quiz;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QuizQuestionsActivity_
    extends QuizQuestionsActivity
    implements HasViews, OnViewChangedListener
{

    public final static String QUIZ_EXTRA = "quiz";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this instance's notifier is installed, init_ registers this activity with it; the
        // previous notifier is restored afterwards so other components are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras must be injected before setContentView, because the view callback runs init,
        // which reads quiz.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout goes through the override below, which fires onViewChanged.
        setContentView(R.layout.activity_questions_quiz);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each form of setContentView notifies listeners after the base call, once the views exist
        // to be found.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static QuizQuestionsActivity_ .IntentBuilder_ intent(Context context) {
        return new QuizQuestionsActivity_ .IntentBuilder_(context);
    }

    public static QuizQuestionsActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new QuizQuestionsActivity_ .IntentBuilder_(fragment);
    }

    public static QuizQuestionsActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new QuizQuestionsActivity_ .IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All four views must be bound before init, which uses toolbar and viewPager directly.
        viewPager = hasViews.internalFindViewById(R.id.viewPager_Quiz);
        tvNumberQuestions = hasViews.internalFindViewById(R.id.tv_number_question);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        tvNumberCorrect = hasViews.internalFindViewById(R.id.tv_number_correct);
        view1 = viewPager;
        init();
        setupGesture();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(QUIZ_EXTRA)) {
                // A missing extra leaves quiz unset, and init then fails on its first access to
                // quiz.
                quiz = ((Quiz) extras_.getParcelable(QUIZ_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent re-reads the quiz extra; views and loader are not rebuilt here.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<QuizQuestionsActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, QuizQuestionsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), QuizQuestionsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), QuizQuestionsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public QuizQuestionsActivity_ .IntentBuilder_ quiz(Quiz quiz) {
            // Stores the Quiz as a parcelable under the key that injectExtras_ reads.
            return super.extra(QUIZ_EXTRA, quiz);
        }

    }

}
