package com.taldatia.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.taldatia.media.extras.TouchImageView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Reads the "imageURL" extra and binds the image view and the close control, then calls
 * fullScreen() once the content view is set.
 */
public final class FullScreenImage_
    extends FullScreenImage
    implements HasViews, OnViewChangedListener
{

    public final static String IMAGE_URL_EXTRA = "imageURL";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is swapped in while super.onCreate runs, so listeners
        // registered meanwhile attach to it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // imageURL is read before the content view is set, so fullScreen() has it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_full_screen_image);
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

    public static FullScreenImage_.IntentBuilder_ intent(Context context) {
        return new FullScreenImage_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        touchImageView = ((TouchImageView) hasViews.internalFindViewById(R.id.full_screen_image));
        View view_close_full_screen = hasViews.internalFindViewById(R.id.close_full_screen);
        if (view_close_full_screen != null) {
            view_close_full_screen.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FullScreenImage_.this.closeFullScreen();
                }

            });
        }
        fullScreen();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(IMAGE_URL_EXTRA)) {
                imageURL = extras_.getString(IMAGE_URL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<FullScreenImage_.IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, FullScreenImage_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public FullScreenImage_.IntentBuilder_ imageURL(String imageURL) {
            return super.extra(IMAGE_URL_EXTRA, imageURL);
        }

    }

}
