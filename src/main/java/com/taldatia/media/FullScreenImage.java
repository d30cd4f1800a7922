/*
 * Shows the image at imageURL full screen in a zoomable TouchImageView, loaded with Glide, with a
 * solid black drawable shown while loading and on failure. fullScreen needs both fields set first,
 * and closing goes through the normal back handling.
 */
package com.taldatia.media;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.taldatia.media.extras.TouchImageView;

public class FullScreenImage extends Activity {
    private static final String TAG = FullScreenImage.class.getSimpleName();

    TouchImageView touchImageView;
    String imageURL;

    void fullScreen(){
        Glide.with(this)
                .load(imageURL)
                .apply(new RequestOptions().placeholder(new ColorDrawable(Color.parseColor("#000000"))).error(new ColorDrawable(Color.parseColor("#000000"))))
                .into(touchImageView);

        touchImageView.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
            @Override
            public void onMove() {
            }
        });
    }

    void closeFullScreen(){
            onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
