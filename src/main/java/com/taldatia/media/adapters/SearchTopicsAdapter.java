/*
 * Shows a list of topic strings as labels, and tapping one sends a "labelChange" broadcast
 * carrying that label's text under "topicSearch". Each holder hides the label's remove control and
 * draws a light gray border on the item background.
 */
package com.taldatia.media.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldatia.media.R;

import java.util.ArrayList;

public class SearchTopicsAdapter extends RecyclerView.Adapter {

    ArrayList<String> tags = new ArrayList<>();
    public SearchTopicsAdapter(ArrayList<String> tags) {
        this.tags = tags;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.label_view, parent, false);

        return new SearchTopicsHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchTopicsHolder myViewHolder = (SearchTopicsHolder) holder;

        // Only the label text is bound here; the styling is set once per holder in its
        // constructor.
        myViewHolder.mLabelView.setText(tags.get(position));
    }


    @Override
    public int getItemCount() {
        return tags == null? 0 : tags.size();
    }

    class SearchTopicsHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView mLabelView;
        public TextView mLabelRemove;
        public LinearLayout mlinearLayout;

        public SearchTopicsHolder(View itemView) {
            super(itemView);

            mLabelView = (TextView) itemView.findViewById(R.id.labelView);
            mLabelRemove = (TextView) itemView.findViewById(R.id.labelRemove);
            // The remove control is hidden for every label in this list.
            mLabelRemove.setVisibility(View.GONE);

            // The cast requires the item layout's background to be a GradientDrawable, on which a
            // 2 pixel light gray stroke is drawn.
            GradientDrawable drawable = (GradientDrawable) itemView.getBackground();
            drawable.setStroke(2, Color.LTGRAY);
            // setBackground exists only from API level 16. Older versions keep the drawable
            // already attached, which carries the stroke because it was changed in place.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
                itemView.setBackground(drawable);
            }

            mLabelView.setTextColor(itemView.getResources().getColor(R.color.textColorPrimary));
            // Only the label text view is clickable, not the whole item.
            mLabelView.setOnClickListener(this);
            mlinearLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout);

        }
        @Override
        public void onClick(View view) {
            Intent intent = new Intent("labelChange");
            intent.putExtra("topicSearch", mLabelView.getText().toString());
            view.getContext().sendBroadcast(intent);
        }
    }

}
