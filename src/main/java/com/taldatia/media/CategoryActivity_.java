package com.taldatia.media;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Reads the "topic" extra and binds the layout views, then runs the setup methods in order:
 * action bar, topics grid, other categories, the two counts and the donation card.
 */
public final class CategoryActivity_
    extends CategoryActivity
    implements HasViews, OnViewChangedListener
{

    public final static String TOPIC_EXTRA = "topic";
    public final static String BOOKMARK_FOLDER_EXTRA = "bookmarkFolder";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is swapped in while super.onCreate runs, so listeners
        // registered meanwhile attach to it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are read first, so topic is set before setupTopics and setupOtherCategories use
        // it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_category);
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

    public static CategoryActivity_.IntentBuilder_ intent(Context context) {
        return new CategoryActivity_.IntentBuilder_(context);
    }

    public static CategoryActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CategoryActivity_.IntentBuilder_(fragment);
    }

    public static CategoryActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new CategoryActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The views are assigned before the setup methods below read them. setupActionBar runs
        // first because it sets mContext, which the click handlers' toasts use.
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        categoryRecyclerView = hasViews.internalFindViewById(R.id.category_recycler_view);
        tableLayout3 = hasViews.internalFindViewById(R.id.tableLayout3);
        unreadCount = hasViews.internalFindViewById(R.id.unread_count);
        bookmarkCount = hasViews.internalFindViewById(R.id.bookmark_count);
        donate_title = hasViews.internalFindViewById(R.id.donate_title);
        donate_desc = hasViews.internalFindViewById(R.id.donate_desc);
        cardDonate = hasViews.internalFindViewById(R.id.card_donation);
        if (cardDonate!= null) {
            cardDonate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CategoryActivity_.this.invokeDonationBottomSheet();
                }

            }
            );
        }
        setupActionBar();
        setupTopics();
        setupOtherCategories();
        setUnreadCount();
        setBookmarkCount();
        setDonationValues();
    }

    private void injectExtras_() {
        // Without the "topic" extra, topic stays null and setupTopics falls back to "All Knapps".
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TOPIC_EXTRA)) {
                topic = extras_.getString(TOPIC_EXTRA);
            }
            if (extras_.containsKey(BOOKMARK_FOLDER_EXTRA)) {
                bookmarkFolder = extras_.getString(BOOKMARK_FOLDER_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replaced intent updates topic, but the views are not bound again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<CategoryActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CategoryActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CategoryActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), CategoryActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Prefers the support fragment, then the platform fragment, then the Activity. A
         * non-Activity context cannot receive a result, so requestCode is dropped there.
         */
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

        public CategoryActivity_.IntentBuilder_ topic(String topic) {
            // Stored under "topic"; the picker highlights the entry of that name.
            return super.extra(TOPIC_EXTRA, topic);
        }

        public CategoryActivity_.IntentBuilder_ bookmarkFolder(String bookmarkFolder) {
            return super.extra(BOOKMARK_FOLDER_EXTRA, bookmarkFolder);
        }

    }

}
