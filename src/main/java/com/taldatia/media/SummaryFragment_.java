/*
 * Binds SummaryFragment to its layout and arguments through the AndroidAnnotations
 * view-notification API, and adds builder-based creation and routing of activity results. onCreate
 * reads the arguments into knapp, articleId and showTutorial before the base class's onCreate
 * runs. onViewCreated then triggers onViewChanged, which looks up each view, attaches click
 * handlers, and calls maybeShowTutorial and then bindData. onDestroyView clears all view
 * references, and onActivityResult forwards the detail screen's result for request code 65.
 */
package com.taldatia.media;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.taldatia.media.pojo.Knapp;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SummaryFragment_
        extends SummaryFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Argument keys shared by FragmentBuilder_, which writes them, and injectFragmentArguments_,
     * which reads them; BOOKMARK_FLAG_EXTRA is read from the detail screen's result extras.
     */
    public static final String KNAPP_ARG = "knapp";
    public static final String ARTICLE_ID_ARG = "articleId";
    public static final String SHOW_TUTORIAL_ARG = "showTutorial";
    public static final String BOOKMARK_FLAG_EXTRA = "bookmarkFlag";
    /**
     * Root view that lookups search; it is null before onCreateView and after onDestroyView, and
     * in those periods internalFindViewById returns null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Temporarily makes this instance's notifier the current one, so the listener registration
        // in init_ attaches to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_news_item when the base class supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_news_item, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // These references are dropped with the view hierarchy and stay null until the next
        // onViewChanged, so any code that touches them in between sees null.
        summary_layout = null;
        titleView = null;
        summary = null;
        category = null;
        subCategory = null;
        tagView = null;
        dateView = null;
        cover = null;
        summaryPlay = null;
        btnBookmarked = null;
        share = null;
        no_internet = null;
        loading = null;
        content_main = null;
        relativeLayout = null;
        viewLine = null;
        frameLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged through the notifier registered during onCreate.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each layout id maps to one field; an id absent from the layout leaves its field null and
        // its listener unset.
        summary_layout = (FrameLayout) hasViews.internalFindViewById(R.id.summary_layout);
        titleView = (TextView) hasViews.internalFindViewById(R.id.titleView);
        summary = (TextView) hasViews.internalFindViewById(R.id.textView2);
        category = (TextView) hasViews.internalFindViewById(R.id.textView4);
        subCategory = (TextView) hasViews.internalFindViewById(R.id.textView6);
        tagView = (TextView) hasViews.internalFindViewById(R.id.tagView);
        dateView = (TextView) hasViews.internalFindViewById(R.id.textView7);
        cover = (ImageView) hasViews.internalFindViewById(R.id.imageView);
        summaryPlay = (ImageView) hasViews.internalFindViewById(R.id.summary_play);
        btnBookmarked = (ImageView) hasViews.internalFindViewById(R.id.btnBookmarked);
        share = (FloatingActionButton) hasViews.internalFindViewById(R.id.image_share);
        no_internet = hasViews.internalFindViewById(R.id.no_internet);
        loading = hasViews.internalFindViewById(R.id.loading);
        content_main = hasViews.internalFindViewById(R.id.content_main);
        relativeLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayout);
        viewLine = hasViews.internalFindViewById(R.id.viewLine);
        frameLayout = (FrameLayout) hasViews.internalFindViewById(R.id.frame_fragment);
        if (titleView != null) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkCurrentFragment();
                }
            });
        }
        if (summaryPlay != null) {
            summaryPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    summaryPlay();
                }
            });
        }
        if (category != null) {
            category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    restartActivityWithCategory();
                }
            });
        }
        if (tagView != null) {
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    restartActivityWithTag();
                }
            });
        }
        if (subCategory != null) {
            subCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    restartActivityWithSubCategory();
                }
            });
        }
        if (share != null) {
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareKnapp();
                }
            });
        }
        if (btnBookmarked != null) {
            btnBookmarked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bookmark();
                }
            });
            btnBookmarked.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    bookmarkWithFolder();
                    return true;
                }
            });
        }
        // The tutorial overlay is set up before binding; bindData may then restart the loader if
        // no Knapp came in the arguments.
        maybeShowTutorial();
        bindData();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Each argument is read only if present, so absent keys keep the field defaults (null,
            // or false for showTutorial).
            if (args_.containsKey(KNAPP_ARG)) {
                knapp = ((Knapp) args_.getParcelable(KNAPP_ARG));
            }
            if (args_.containsKey(ARTICLE_ID_ARG)) {
                articleId = args_.getString(ARTICLE_ID_ARG);
            }
            if (args_.containsKey(SHOW_TUTORIAL_ARG)) {
                showTutorial = args_.getBoolean(SHOW_TUTORIAL_ARG);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 65:
                // A missing result intent or missing extras become an empty bundle, so
                // bookmarkFlag is null and handleDetailResult treats RESULT_OK as "remove and move
                // on".
                final Bundle bundle_ = (data == null || data.getExtras() == null ? new Bundle() : data.getExtras());
                handleDetailResult(resultCode, ((Byte) bundle_.getSerializable(BOOKMARK_FLAG_EXTRA)));
                break;
        }
    }

    /**
     * Collects arguments into a bundle; build() attaches it to a new SummaryFragment_, which reads
     * it back in onCreate.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, SummaryFragment> {


        @Override
        public SummaryFragment build() {
            SummaryFragment_ fragment_ = new SummaryFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the article as a Parcelable, so the fragment can bind at once without starting
         * the loader.
         */
        public FragmentBuilder_ knapp(Knapp knapp) {
            args.putParcelable(KNAPP_ARG, knapp);
            return this;
        }

        public FragmentBuilder_ articleId(String articleId) {
            args.putString(ARTICLE_ID_ARG, articleId);
            return this;
        }

        public FragmentBuilder_ showTutorial(boolean showTutorial) {
            args.putBoolean(SHOW_TUTORIAL_ARG, showTutorial);
            return this;
        }

    }

}
