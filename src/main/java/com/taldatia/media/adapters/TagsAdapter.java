/*
 * Lists hashtag-style tags and highlights the one matching the tag given to the constructor;
 * tapping a tag returns it to the caller as the activity result. The array arrives later through
 * setTags, which refreshes the list, and the item count is 0 until then. The click path finishes
 * the activity and then calls transitionBacktoMainActivity, so the activity passed in must be a
 * CategoryActivity.
 */
package com.taldatia.media.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.taldatia.media.CategoryActivity;
import com.taldatia.media.R;

public class TagsAdapter extends RecyclerView.Adapter{

    private String[] tags;
    private AppCompatActivity mActivity;
    /**
     * The tag to highlight. It is compared with each tag ignoring case, and a null never matches.
     */
    private String mtag;

    public TagsAdapter(String[] labels){

    }
    public TagsAdapter(AppCompatActivity activity, String tag) {
        this.mActivity = activity;
        this.mtag = tag;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView mTextView;
        public TextView mTextViewHash;
        public LinearLayout mlinearLayout;


        public MyViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            mTextView = (TextView) itemView.findViewById(R.id.textView);
            mTextViewHash = (TextView) itemView.findViewById(R.id.textViewHash);
            mlinearLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout);
        }

        @Override
        public void onClick(View view) {
            // Disabling the item first stops a second tap from sending the result again.
            view.setClickable(false);
            Intent intent = new Intent();
            // The tag text is returned under the "tag" extra with RESULT_OK.
            intent.putExtra("tag", mTextView.getText());
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
            ((CategoryActivity)mActivity).transitionBacktoMainActivity();

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_view, parent, false);

        return new MyViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Requires setTags to have run first. While tags is null, getItemCount returns 0, so no
        // bind happens.
        String cardTag = tags[position];
        MyViewHolder myViewHolder = (MyViewHolder) holder;

        myViewHolder.mTextView.setText(cardTag);

        // The current tag is matched ignoring case. It is drawn with a filled background and white
        // text; any other tag gets the layout's plain look back, as holders are reused.
        if(cardTag.equalsIgnoreCase(mtag)) {
            myViewHolder.mlinearLayout.setBackgroundResource(R.drawable.rectangle_full);
            myViewHolder.mTextView.setTextColor(Color.WHITE);
            myViewHolder.mTextViewHash.setTextColor(Color.WHITE);
        } else {
            int textColor = myViewHolder.itemView.getResources().getColor(R.color.textColorPrimary);
            // Resource id 0 removes the highlighted background left on a reused holder.
            myViewHolder.mlinearLayout.setBackgroundResource(0);
            myViewHolder.mTextView.setTextColor(textColor);
            myViewHolder.mTextViewHash.setTextColor(textColor);
        }
    }

    @Override
    public int getItemCount() {
        return tags == null? 0 : tags.length;
    }
    public void setTags(String[] tags) {
        this.tags = tags;
        this.notifyDataSetChanged();
    }


}
