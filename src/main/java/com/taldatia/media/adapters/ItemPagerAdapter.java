/*
 * Pages through an array of image URLs. Each page inflates pager_item, and Glide loads that page's
 * URL into its imageView, showing the placeholder drawable while loading and on error. The
 * inflated root view is also the key object returned to the pager, which is why isViewFromObject
 * and destroyItem treat that key as a LinearLayout.
 */
package com.taldatia.media.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.taldatia.media.R;

public class ItemPagerAdapter extends PagerAdapter {

    final String[] mItems;
    Context mContext;
    LayoutInflater mLayoutInflater;

    public ItemPagerAdapter(Context context, String[] items) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mItems = items;
    }

    @Override
    public int getCount() {
        // The page count is the array length, so the array must be non-null before the pager asks
        // for it.
        return mItems.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast means the root of pager_item must be a LinearLayout, or a ClassCastException is
        // thrown here.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);
        ImageView imageView = itemView.findViewById(R.id.imageView);
        Glide.with(mContext)
                .load(mItems[position])
                .apply(RequestOptions.fitCenterTransform())
                .apply(new RequestOptions()
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .centerCrop())
                .into(imageView);
        // The view is added to the container before it is returned as the key, because the pager
        // only keeps views the adapter has attached itself.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

}
