/*
 * RateActivity subclass that binds views and builds launch intents through the AndroidAnnotations
 * API. During onCreate it installs its own OnViewChangedNotifier so the listener registered in
 * init_ lands there, then restores the previous notifier. Every setContentView variant notifies
 * that notifier, which calls onViewChanged to look up the toolbar and call invokeFragment. The
 * nested IntentBuilder_ creates the intent from a context, a platform fragment or a support
 * fragment, and starts it from whichever was given.
 */
package com.taldatia.media;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The is the generated activity class for RateActivity.
 */
public final class RateActivity_ extends RateActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this activity's notifier the global target and returns the old
        // one. The old one must be restored after super.onCreate so that later registrations go
        // elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the notifier is restored. This call triggers onViewChanged,
        // so toolbar binding and invokeFragment run on each setContentView call.
        setContentView(R.layout.activity_rate);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static RateActivity_.IntentBuilder_ intent(Context context) {
        return new RateActivity_.IntentBuilder_(context);
    }

    public static RateActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new RateActivity_.IntentBuilder_(fragment);
    }

    public static RateActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new RateActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The cast assumes the R.id.toolbar view in the layout is a Toolbar, and a missing id
        // yields null.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        invokeFragment();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RateActivity_.IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, RateActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // getActivity() supplies the context, so the fragment must be attached when the
            // builder is made.
            super(fragment.getActivity(), RateActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), RateActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the starter in this order: support fragment, platform fragment, then Activity
            // context. A non-Activity context falls back to startActivity, which ignores
            // requestCode and delivers no result.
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

    }

}
