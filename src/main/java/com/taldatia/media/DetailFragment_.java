/*
 * Subclass of DetailFragment that connects its views, click handlers and "section" argument
 * through the AndroidAnnotations view-change notifier. In onCreate it briefly installs its own
 * notifier, so init_ registers this fragment as a listener and copies the section parcelable from
 * the arguments into the inherited field. onCreateView keeps the root view in contentView_.
 * onViewCreated then fires the notifier, and onViewChanged looks up each view by id, attaches
 * click listeners that call the parent's handlers, and calls bindData. onDestroyView drops the
 * root and the view fields until the next view is created, and the nested builder creates
 * instances with the section stored in the argument bundle.
 */
package com.taldatia.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.taldatia.media.pojo.Knapp;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DetailFragment_
        extends DetailFragment
        implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by the builder's section method and injectFragmentArguments_; if it changes on
     * only one side, the section is never read back.
     */
    public static final String SECTION_ARG = "section";
    /**
     * Per-instance notifier that onCreate swaps in as the current static notifier, so the
     * registration made inside init_ lands here and not on whatever notifier was active before.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view of the current view lifecycle; it is null before onCreateView and after
     * onDestroyView, and internalFindViewById checks exactly that.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it displaced, so it can be put back at the end;
        // init_ must run between the two swaps, because its static registration attaches to
        // whichever notifier is current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs before super.onCreate, so the section field is already filled when the
        // parent's onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
            "unchecked",
            "TypeParameterUnusedInFormals"
    })
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no view, every lookup yields null, and the null checks in onViewChanged then skip
        // attaching listeners.
        if (contentView_ == null) {
            return null;
        }
        // Unchecked cast: if the view under an id is of a different class, a ClassCastException is
        // thrown where the caller casts the result.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent gets the first chance to build the view; only when it returns null is
        // fragment_detail inflated, with attachToRoot false because the fragment framework adds
        // the returned view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_detail, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these after super.onDestroyView lets the old view hierarchy be collected while
        // the fragment instance lives on, for example on the back stack; onViewChanged fills them
        // again when a new view is created.
        contentView_ = null;
        this.coverImage = null;
        this.sectionPlay = null;
        this.detail_view_linear = null;
        this.scrollView = null;
        this.imageFrame = null;
        this.detailText = null;
        this.coordinatorLayout = null;
        this.prevPlayTTS = null;
        this.nextPlayTTS = null;
        this.playTTS = null;
        this.bottomSheetOpenClose = null;
        this.containerTTS = null;
        this.language = null;
        this.voice = null;
        this.cardDonate = null;
        this.donate_title = null;
        this.donate_desc = null;
        this.linearLayoutOverLay = null;
        this.ibTextToSpeech = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier that onCreate made current, which is this instance's own
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment as the HasViews source, so lookups go through
        // contentView_, which onCreateView set before this callback.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout has no such id; the field is assigned either way,
        // and the checks below only guard the listener setup.
        coverImage = ((ImageView) hasViews.internalFindViewById(R.id.imageView3));
        sectionPlay = ((ImageView) hasViews.internalFindViewById(R.id.section_play));
        detail_view_linear = ((LinearLayout) hasViews.internalFindViewById(R.id.detail_view_linear));
        scrollView = ((NestedScrollView) hasViews.internalFindViewById(R.id.scroll_view));
        imageFrame = ((FrameLayout) hasViews.internalFindViewById(R.id.image_frame));
        detailText = ((TextView) hasViews.internalFindViewById(R.id.textView6));
        coordinatorLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.coordinatorLayout));
        prevPlayTTS = ((ImageButton) hasViews.internalFindViewById(R.id.prev_button));
        nextPlayTTS = ((ImageButton) hasViews.internalFindViewById(R.id.next_button));
        playTTS = ((ImageButton) hasViews.internalFindViewById(R.id.play_button));
        bottomSheetOpenClose = ((LinearLayout) hasViews.internalFindViewById(R.id.bottom_open_close));
        containerTTS = ((LinearLayout) hasViews.internalFindViewById(R.id.container));
        language = ((TextView) hasViews.internalFindViewById(R.id.language));
        voice = ((TextView) hasViews.internalFindViewById(R.id.voice));
        cardDonate = ((CardView) hasViews.internalFindViewById(R.id.card_donate));
        donate_title = ((TextView) hasViews.internalFindViewById(R.id.donate_title));
        donate_desc = ((TextView) hasViews.internalFindViewById(R.id.donate_desc));
        linearLayoutOverLay = ((LinearLayout) hasViews.internalFindViewById(R.id.linearLayoutOverlay));
        ibTextToSpeech = ((ImageButton) hasViews.internalFindViewById(R.id.ib_texttospeech));
        // These views are kept only as locals, because only their click listeners are needed and
        // no field stores them.
        View view_voice_select = hasViews.internalFindViewById(R.id.voice_select);
        View view_language_select = hasViews.internalFindViewById(R.id.language_select);
        View view_button_donation = hasViews.internalFindViewById(R.id.button_donation);
        View view_more = hasViews.internalFindViewById(R.id.more);
        View view_pitch_default = hasViews.internalFindViewById(R.id.pitch_default);
        View view_pitch_min = hasViews.internalFindViewById(R.id.pitch_min);
        View view_pitch_max = hasViews.internalFindViewById(R.id.pitch_max);
        View view_speed_default = hasViews.internalFindViewById(R.id.speed_default);
        View view_speed_max = hasViews.internalFindViewById(R.id.speed_max);
        View view_speed_min = hasViews.internalFindViewById(R.id.speed_min);
        // Each listener forwards one click to a single parent method; a view missing from the
        // layout gets no listener and raises no error.
        if (linearLayoutOverLay != null) {
            linearLayoutOverLay.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailFragment_.this.setLinearLayoutOverLay();
                }

            });
        }
        if (view_voice_select != null) {
            view_voice_select.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailFragment_.this.voiceSelect();
                }

            });
        }
        if (view_language_select != null) {
            view_language_select.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailFragment_.this.languageSelect();
                }

            });
        }
        if (view_button_donation != null) {
            view_button_donation.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailFragment_.this.invokeDonationBottomSheet();
                }

            });
        }
        if (playTTS != null) {
            playTTS.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailFragment_.this.playTTSClick();
                }

            });
        }
        if (prevPlayTTS != null) {
            prevPlayTTS.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailFragment_.this.prevPlayTTSClick();
                }

            });
        }
        if (nextPlayTTS != null) {
            nextPlayTTS.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailFragment_.this.nextPlayTTSClick();
                }

            });
        }
        // Pitch and speed views follow the same pattern, each id mapped to its own parent method.
        if (view_more != null) {
            view_more.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailFragment_.this.moreTTS();
                }

            });
        }
        if (bottomSheetOpenClose != null) {
            bottomSheetOpenClose.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailFragment_.this.openCloseBottomSheet();
                }

            });
        }
        if (view_pitch_default != null) {
            view_pitch_default.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailFragment_.this.pitchDefault();
                }

            });
        }
        if (view_pitch_min != null) {
            view_pitch_min.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailFragment_.this.minPitch();
                }

            });
        }
        if (view_pitch_max != null) {
            view_pitch_max.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailFragment_.this.maxPitch();
                }

            });
        }
        if (view_speed_default != null) {
            view_speed_default.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailFragment_.this.speedDefault();
                }

            });
        }
        if (view_speed_max != null) {
            view_speed_max.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailFragment_.this.speedMax();
                }

            });
        }
        if (view_speed_min != null) {
            view_speed_min.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailFragment_.this.speedMin();
                }

            });
        }
        if (sectionPlay != null) {
            sectionPlay.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailFragment_.this.sectionPlay();
                }

            });
        }
        if (coverImage != null) {
            coverImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailFragment_.this.imageFullScreen();
                }

            });
        }
        // bindData runs last, after every view field and listener is in place, so the parent can
        // fill views that are already looked up.
        bindData();
    }

    /**
     * When there are no arguments or no "section" key, section keeps its existing value.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(SECTION_ARG)) {
                // The parcelable is cast to Knapp.Section; a different parcelable stored under
                // this key throws ClassCastException here during onCreate.
                section = ((Knapp.Section) args.getParcelable(SECTION_ARG));
            }
        }
    }

    /**
     * Builder over the args bundle held by FragmentBuilder; build returns this subclass typed as
     * DetailFragment, so callers get the view wiring without naming it.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, DetailFragment> {


        @Override
        public DetailFragment build() {
            DetailFragment_ fragment_ = new DetailFragment_();
            // The arguments are set before the fragment is attached, so injectFragmentArguments_
            // finds them when onCreate runs.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ section(Knapp.Section section) {
            // Returns this so calls chain, for example
            // DetailFragment_.builder().section(s).build(); calling it twice keeps only the last
            // section.
            args.putParcelable(SECTION_ARG, section);
            return this;
        }

    }

}
