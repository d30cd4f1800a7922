/*
 * Extends InterstitialAdFragment through the AndroidAnnotations API. It reads the knapp argument,
 * binds views and click handlers, then runs the parent's setup. onCreate registers with a private
 * OnViewChangedNotifier, and onViewCreated fires it. onViewChanged then wires the image to
 * goToActionUrl and the share text to share, and calls setCustomTabs and setValues.
 */
package com.taldatia.media.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taldatia.media.R;
import com.taldatia.media.pojo.Knapp;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InterstitialAdFragment_
    extends InterstitialAdFragment
    implements HasViews, OnViewChangedListener
{


    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so init_ registers with it, then restores the previous
        // one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView. onViewChanged skips any view
        // it cannot find.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent does not override onCreateView, so Fragment's default null leads to inflating
        // fragment_interstitial_ad here.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_interstitial_ad, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        adImage = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Runs inside onCreate, so knapp is set before onViewChanged calls setValues.
        hideToolBar();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static InterstitialAdFragment_.FragmentBuilder_ builder() {
        return new InterstitialAdFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        adImage = ((ImageView) hasViews.internalFindViewById(R.id.imageView));
        View view_textViewShare = hasViews.internalFindViewById(R.id.textViewShare);
        if (adImage != null) {
            adImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    InterstitialAdFragment_.this.goToActionUrl();
                }

            }
            );
        }
        if (view_textViewShare!= null) {
            view_textViewShare.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    InterstitialAdFragment_.this.share();
                }

            }
            );
        }
        // Runs on each new view, which pairs every bind with the unbind in the parent's
        // onDestroyView.
        setCustomTabs();
        setValues();
    }

    public static final String KNAPP_ARG = "knapp";

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(KNAPP_ARG)) {
                knapp = ((Knapp) args_.getParcelable(KNAPP_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<InterstitialAdFragment_.FragmentBuilder_, InterstitialAdFragment>
    {

        @Override
        public InterstitialAdFragment build() {
            // Always builds InterstitialAdFragment_, so argument injection and view binding run
            // despite the parent return type.
            InterstitialAdFragment_ fragment_ = new InterstitialAdFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public InterstitialAdFragment_.FragmentBuilder_ knapp(Knapp knapp) {
            args.putParcelable(KNAPP_ARG, knapp);
            return this;
        }

    }

}
