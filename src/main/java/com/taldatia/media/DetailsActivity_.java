package com.taldatia.media;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.taldatia.media.extras.SectionViewPager;
import com.taldatia.media.pojo.Knapp;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Reads the "knapp" extra and binds the layout views, then calls init() once the content view is
 * set.
 */
public final class DetailsActivity_
    extends DetailsActivity
    implements HasViews, OnViewChangedListener
{

    public final static String KNAPP_EXTRA = "knapp";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is swapped in while super.onCreate runs, so listeners
        // registered meanwhile attach to it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are read before super.onCreate, so knapp is set before init() uses it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // setContentView triggers onViewChanged and therefore init().
        setContentView(R.layout.activity_details);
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

    public static DetailsActivity_.IntentBuilder_ intent(Context context) {
        return new DetailsActivity_.IntentBuilder_(context);
    }

    public static DetailsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new DetailsActivity_.IntentBuilder_(fragment);
    }

    public static DetailsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new DetailsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The views are assigned before init() sets up the toolbar, the pager and the references.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        mViewPager = ((SectionViewPager) hasViews.internalFindViewById(R.id.section_pager));
        titleFab = ((TextView) hasViews.internalFindViewById(R.id.title_fab));
        referencesContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.references_container));
        referencesList = ((RecyclerView) hasViews.internalFindViewById(R.id.references_list));
        View view_listen = hasViews.internalFindViewById(R.id.listen);
        if (view_listen != null) {
            view_listen.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    DetailsActivity_.this.listen();
                }

            });
        }
        init();
    }

    private void injectExtras_() {
        // Without extras or the "knapp" key, knapp keeps its previous value, so the activity has
        // to be started with this extra.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(KNAPP_EXTRA)) {
                knapp = ((Knapp) extras_.getParcelable(KNAPP_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replaced intent updates knapp, but the views are not bound again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Builds the launch intent. startForResult tries the support fragment first, then the
     * framework fragment, then an Activity context.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<DetailsActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, DetailsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), DetailsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), DetailsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment receives the result in its own onActivityResult.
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

        public DetailsActivity_.IntentBuilder_ knapp(Knapp knapp) {
            // Stored under "knapp" as a Parcelable.
            return super.extra(KNAPP_EXTRA, knapp);
        }

    }

}
