/*
 * Binds a list of Knapp.Reference items into rows with a thumbnail and caption, and opens the
 * tapped reference either as a YouTube video or as a web page in a Custom Tab. The constructor
 * binds the Custom Tabs service for the package in CUSTOM_TAB_PACKAGE_NAME. Once the service
 * connects, the callback stores a client and a session, and onClick later passes that session to
 * the Custom Tabs intent builder. A caller ends the binding with unbindCustomTabsService, which
 * drops both. A row with a videoUrl takes the video layout and click path; otherwise the row falls
 * back to its text and url.
 */
package com.taldatia.media.adapters;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.youtube.player.YouTubeIntents;
import com.taldatia.media.R;
import com.taldatia.media.YoutubePlayer;
import com.taldatia.media.pojo.Knapp;
import com.taldatia.media.utils.Log;
import com.taldatia.media.utils.UtilsWithContext;

import java.util.List;

public class ReferencesAdapter extends RecyclerView.Adapter<ReferencesAdapter.Holder> {


    private static final String TAG = ReferencesAdapter.class.getSimpleName();
    Context context;
    private Knapp knapp;
    private List<Knapp.Reference> references;
    LayoutInflater mInflater;
    /**
     * mClient and mCustomTabsSession are set only by the connection callback, so both stay null
     * until the service connects and again after unbindCustomTabsService.
     */
    CustomTabsClient mClient;
    CustomTabsSession mCustomTabsSession;
    CustomTabsServiceConnection mCustomTabsServiceConnection;
    private static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";

    public ReferencesAdapter(Context context,Knapp knapp, List<Knapp.Reference> references) {
        this.context = context;
        this.knapp = knapp;
        this.references = references;
        this.mInflater = LayoutInflater.from(context);

        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                mClient = client;
                // Warming up and opening a session on connection lets the session exist before the
                // first web click; a click before that builds the intent with a null session.
                mClient.warmup(0L);
                mCustomTabsSession = mClient.newSession(null);
            }
            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                mClient = null;
            }
        };
        CustomTabsClient.bindCustomTabsService(context, CUSTOM_TAB_PACKAGE_NAME, mCustomTabsServiceConnection);

    }
    /**
     * Unbinds the connection made in the constructor and clears the client and session, so later
     * web clicks build a Custom Tab without a session.
     */
    public void unbindCustomTabsService(Context myContext) {
        if (mCustomTabsServiceConnection == null) {
            return;
        }
        myContext.unbindService(mCustomTabsServiceConnection);
        mClient = null;
        mCustomTabsSession = null;
    }

    @androidx.annotation.NonNull
    @Override
    public Holder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.reference_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull Holder holder, int position) {
        Knapp.Reference reference = references.get(position);

        ViewGroup.LayoutParams params = holder.reference_img.getLayoutParams();
        // A non-empty videoUrl takes precedence over text: the row gets a 90dp square image, the
        // play icon and a YouTube thumbnail. Otherwise a non-empty text gives a 50dp square image
        // and reference.thumbnail. With both empty, neither branch changes the views.
        if (!TextUtils.isEmpty(reference.videoUrl)) {

            // applyDimension converts dp to pixels using the display density, so at density 2.0,
            // 90dp gives 180 pixels, truncated to int.
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, context.getResources().getDisplayMetrics());
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, context.getResources().getDisplayMetrics());

            // Captions shorter than three characters are replaced, so text "ab" or null shows the
            // fixed label instead.
            if (reference.text != null && reference.text.length() >= 3) {
                holder.reference_text.setText(reference.text);
            } else {
                holder.reference_text.setText("Youtube video");
            }
            holder.reference_img.setMinimumHeight(200);
            holder.play_icon.setVisibility(View.VISIBLE);
            // videoUrl is treated as a bare video id, both here and in the watch URL built in
            // onClick.
            String thumbNail = "http://img.youtube.com/vi/" + reference.videoUrl + "/1.jpg";
            Glide.with(context)
                    .load(thumbNail)
                    .apply(RequestOptions.fitCenterTransform())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.placeholder)
                            .centerCrop())
                    .into(holder.reference_img);
        } else if(!TextUtils.isEmpty(reference.text)) {
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
            params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
            holder.reference_text.setText(reference.text);
            // The play icon is hidden here because holders are reused, and a previous video row
            // may have left it visible.
            holder.play_icon.setVisibility(View.GONE);
            Glide.with(context)
                    .load(reference.thumbnail)
                    .apply(RequestOptions.fitCenterTransform())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.placeholder)
                            .centerCrop())
                    .into(holder.reference_img);
        }
    }

    @Override
    public int getItemCount() {
        return references == null? 0 :references.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView reference_text;
        ImageView reference_img;
        ImageView play_icon ;
        LinearLayout parentContainer;

        public Holder(@androidx.annotation.NonNull View itemView) {
            super(itemView);
            reference_text = itemView.findViewById(R.id.text);
            reference_img = (ImageView) itemView.findViewById(R.id.thumbnail);
            play_icon = (ImageView) itemView.findViewById(R.id.play_icon);
            parentContainer = itemView.findViewById(R.id.reference_list_container);
            // Clicks are taken on the inner container view, not on itemView.
            parentContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, so it matches the list as it is now rather than
            // when the row was bound.
            Knapp.Reference reference = references.get(getAdapterPosition());
            if (reference == null) {
                Log.e(TAG, "Reference is empty. Ignoring click");
                return;
            }
            if (!TextUtils.isEmpty(reference.videoUrl)) {
                UtilsWithContext.firebaseEvent(knapp, null, "video", reference.videoUrl, "references");
                // With the YouTube app installed, the id goes to YoutubePlayer under the "id"
                // extra; otherwise a plain ACTION_VIEW on the watch URL lets the system pick a
                // handler.
                if (YouTubeIntents.isYouTubeInstalled(context)) {
                    Intent intent = new Intent(view.getContext(), YoutubePlayer.class);
                    intent.putExtra("id", reference.videoUrl);
                    view.getContext().startActivity(intent);
                } else {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + reference.videoUrl)));
                }
            } else if(!TextUtils.isEmpty(reference.url)){

                UtilsWithContext.firebaseEvent(knapp, null, "web", reference.url, "references");
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession)
                        .setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary))
                        .setShowTitle(true)
                        .build();

                // launchUrl takes an Activity, so this cast requires the adapter to be built with
                // an Activity context whenever a web reference is tapped.
                customTabsIntent.launchUrl((Activity) context, Uri.parse(reference.url));
            } else {
                Log.wtf(TAG,"No link found for the reference. Ignoring");
                return;
            }

            // Reached only after a video or web launch, since both early returns above skip it.
            view.setClickable(true);
        }
    }
}
