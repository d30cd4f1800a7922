/*
 * Shows the invite screen and makes its button call inviteFriends. During onCreate the fragment
 * registers itself with its own notifier. onCreateView keeps the inflated view so
 * internalFindViewById can search it. onViewCreated then fires the notifier, which calls
 * onViewChanged, where the button is looked up and given its click listener. That lookup works
 * only between onCreateView and onDestroyView, so the wiring can happen only after the view
 * exists.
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

/**
 * Subclass that inflates fragment_invite and wires its button to inviteFriends. Create it
 * through builder().
 */
public final class InviteFragment_ extends InviteFragment implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered during onCreate and is fired only from onViewCreated, so the
     * view lookups in onViewChanged run against an inflated view.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in while init_ registers this fragment, then the previous one is
        // restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration has to happen inside the swap, so it lands in this fragment's notifier
        // rather than whichever one was current before.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups return null before onCreateView and after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the superclass is used as is; only a null return falls back to
        // inflating fragment_invite, with attachToRoot false so the fragment manager adds it to
        // the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_invite, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference means the fragment does not keep the destroyed view hierarchy
        // alive.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Wires the button once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_btn_invite = hasViews.internalFindViewById(R.id.btn_invite);
        // A layout without btn_invite leaves nothing wired instead of failing.
        if (view_btn_invite != null) {
            view_btn_invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InviteFragment_.this.inviteFriends();
                }
            });
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, InviteFragment> {

        @Override
        public InviteFragment build() {
            // The builder returns this subclass so the lifecycle overrides above run, though
            // callers see it typed as InviteFragment.
            InviteFragment_ fragment_ = new InviteFragment_();
            // args is the Bundle filled through the builder; as fragment arguments it is kept when
            // the fragment is recreated.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
