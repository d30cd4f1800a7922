/*
 * Subclass of RateFragment that inflates fragment_rateus and binds its views. onCreate registers
 * this object with its own notifier, and onViewCreated fires that notifier. onViewChanged then
 * finds the rating, text and button views, wires the button to rateUsLater and calls rateUs, so
 * rateUs runs on every view creation after the fields are set. onDestroyView drops the view
 * references.
 */
package com.taldatia.media.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatia.media.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RateFragment_ extends RateFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this instance's notifier only around init_,
        // so the registration goes to this instance; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent class is used if there is one; otherwise the fixed layout
        // is inflated without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_rateus, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment keeps no destroyed views; onViewChanged binds them again when
        // the view is recreated.
        contentView_ = null;
        mSmileRating = null;
        textDescription = null;
        rate_button = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        mSmileRating = hasViews.internalFindViewById(R.id.smiley_rating);
        textDescription = hasViews.internalFindViewById(R.id.text_description);
        rate_button = hasViews.internalFindViewById(R.id.rate_later);
        // The click listener is attached only when the layout has the button, but rateUs runs
        // either way and needs mSmileRating.
        if (rate_button != null) {
            rate_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RateFragment_.this.rateUsLater();
                }
            });
        }
        rateUs();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, RateFragment > {

        @Override
        public RateFragment build() {
            RateFragment_ fragment_ = new RateFragment_();
            // Arguments collected by the builder become the new fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
