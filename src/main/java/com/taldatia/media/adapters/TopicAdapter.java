/*
 * Shows topics as icon-and-label rows and returns the tapped topic to the previous screen.
 * setTopics supplies entries of the form "name,drawableName" and refreshes the list.
 * onBindViewHolder splits each entry, looks up the drawable by its name, and styles the row: the
 * row whose name matches the constructor's topic, ignoring case, gets a white icon on a red
 * circle, and the others get a red tint on the plain circle background. MyViewHolder handles a tap
 * by putting the label into the result intent, finishing the activity and asking it to run its
 * transition back.
 */
package com.taldatia.media.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.taldatia.media.CategoryActivity;
import com.taldatia.media.R;
import com.taldatia.media.utils.UtilsWithContext;

public class TopicAdapter extends RecyclerView.Adapter {

    /**
     * Host activity, used to resolve drawable names; on a tap it is also cast to CategoryActivity.
     */
    private AppCompatActivity mActivity;

    /**
     * Must be set through setTopics before the list is laid out, because getItemCount reads its
     * length.
     */
    String []mTopics;

    /**
     * Topic name compared, without regard to case, against each row's name to pick the highlighted
     * row.
     */
    private String mTopic;

    public TopicAdapter(AppCompatActivity activity, String topic)
    {
        mActivity = activity;

        mTopic= topic;
    }

    public void setTopics(String [] topics)
    {
        mTopics=topics;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_category_item, parent, false);

        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        String str = mTopics[position];

        // Each entry is "name,drawableName"
        String []strArray = str.split(",");

        // An entry with no comma, or with more than one (for example "News,ic_news,x", which
        // splits into three parts), binds nothing for that position.
        if (strArray != null && strArray.length == 2) {

           String topicName = strArray[0];
           String drawableName = strArray[1];

            // getIdentifier finds the drawable by name in this app's package, so "News,ic_news"
            // resolves the resource named ic_news.
            int id = mActivity.getResources().getIdentifier(drawableName, "drawable", mActivity.getPackageName());

            MyViewHolder topicHolder = (TopicAdapter.MyViewHolder) holder;

            topicHolder.mImageView.setImageResource(id);

            topicHolder.mTextView.setText(topicName);

            if(topicName.equalsIgnoreCase(mTopic))
            {
                topicHolder.mImageView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

                topicHolder.mImageView.setBackgroundResource(R.drawable.ic_circle_red);
            }
            else
            {
                topicHolder.mImageView.setColorFilter(Color.parseColor("#FFC62828"), PorterDuff.Mode.SRC_ATOP);

                topicHolder.mImageView.setBackgroundResource(R.drawable.img_background_circle);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mTopics.length;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView  mTextView;

        public ImageView mImageView;

        public LinearLayout mlinearLayout;

        public MyViewHolder(View view) {

            super(view);

            view.setOnClickListener(this);

           mTextView = (TextView) view.findViewById(R.id.textView);
            mImageView = (ImageView) view.findViewById(R.id.imageView);
            mlinearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);

        }

        @Override
        public void onClick(View v) {

            // The cast requires the host to be a CategoryActivity; with any other activity, a tap
            // throws ClassCastException.
            CategoryActivity activity = ((CategoryActivity) mActivity);

            // Turns off further taps on this row while the activity finishes.
            v.setClickable(false);

            Intent intent = new Intent();

            // The caller reads the result under the "topic" key, and the value is the label text
            // as shown.
            intent.putExtra("topic",mTextView.getText());

            UtilsWithContext.firebaseEvent(null, null, null, String.valueOf(mTextView.getText()), "category_selection");

            mActivity.setResult(Activity.RESULT_OK, intent);

            mActivity.finish();

            activity.transitionBacktoMainActivity();
        }

    }
}
