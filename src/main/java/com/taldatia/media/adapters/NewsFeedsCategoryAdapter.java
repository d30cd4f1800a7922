/*
 * Lists categories as tappable entries. An entry is styled as selected when its id is in
 * mSelectedCategories; otherwise it is unselected, with text color following the system night
 * mode. Taps go to the OnCategoryItemClickListener along with the holder's adapter position at tap
 * time and the holder itself. Replacing the category list or the selection rebinds every row, and
 * the last holder bound is kept for getViewHolder.
 */
package com.taldatia.media.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.taldatia.media.R;
import com.taldatia.media.newsfeed.recyclerViewItemClickListener.OnCategoryItemClickListener;
import com.taldatia.media.pojo.Category;

import java.util.List;

public class NewsFeedsCategoryAdapter extends RecyclerView.Adapter<NewsFeedsCategoryAdapter.NewsFeedCategoryViewHolder> {
    private List<Category> mCategoryList;
    private Context mContext;
    private OnCategoryItemClickListener mCategoryItemClickListener;
    /**
     * Ids of the selected categories; null means nothing is selected.
     */
    private List<String> mSelectedCategories;
    /**
     * Holder from the most recent bind, which is whichever row was bound last rather than a
     * particular position.
     */
    private NewsFeedCategoryViewHolder viewHolder;

    public NewsFeedsCategoryAdapter(Context context, List<Category> categoryList, OnCategoryItemClickListener categoryItemClickListener, List<String> selectedCategories) {
        mContext = context;
        mCategoryList = categoryList;
        mCategoryItemClickListener = categoryItemClickListener;
        mSelectedCategories = selectedCategories;
    }

    @Override
    public NewsFeedCategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_news_feeds_category_items, viewGroup, false);
        return new NewsFeedCategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final NewsFeedCategoryViewHolder newsFeedCategoryViewHolder, int i) {
        viewHolder = newsFeedCategoryViewHolder;
        // A null category leaves the recycled holder with the text, style and click listener it
        // had from its previous row.
        if (mCategoryList.get(i) != null) {
            if (mSelectedCategories != null) {
                // Matching uses the list's contains, so the ids must be equal to getId() results.
                // Selected rows get white text on the selected background whatever the night mode.
                if (mSelectedCategories.contains(mCategoryList.get(i).getId())) {
                    newsFeedCategoryViewHolder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    newsFeedCategoryViewHolder.frameLayout.setBackgroundResource(R.drawable.btn_bg_selected_category);
                } else {
                    if(isDarkModeEnabled()){
                        newsFeedCategoryViewHolder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    }else{
                        newsFeedCategoryViewHolder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                    }
                    newsFeedCategoryViewHolder.frameLayout.setBackgroundResource(R.drawable.btn_bg_unselected_category);
                }
            } else {
                if(isDarkModeEnabled()){
                    newsFeedCategoryViewHolder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                }else{
                    newsFeedCategoryViewHolder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                }
                newsFeedCategoryViewHolder.frameLayout.setBackgroundResource(R.drawable.btn_bg_unselected_category);
            }
            newsFeedCategoryViewHolder.tvName.setText(mCategoryList.get(i).getName());
            newsFeedCategoryViewHolder.frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the tap happens instead of capturing i, so it
                    // stays right after items shift; it can be RecyclerView.NO_POSITION while the
                    // row is being removed.
                    mCategoryItemClickListener.onCategoryItemClickListener(newsFeedCategoryViewHolder.getAdapterPosition(), newsFeedCategoryViewHolder);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mCategoryList == null ? 0 : mCategoryList.size();
    }

    public void addCategoryList(List<Category> categoryList) {
        // The caller's list is kept by reference and not copied, so later changes to it show after
        // the next rebind.
        mCategoryList = categoryList;
        notifyDataSetChanged();
    }

    public void setSelectedCategories(List<String> selectedCategories) {
        // A null selection shows every row as unselected.
        mSelectedCategories = selectedCategories;
        notifyDataSetChanged();
    }

    public static class NewsFeedCategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public FrameLayout frameLayout;

        public NewsFeedCategoryViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name_category);
            frameLayout = (FrameLayout) itemView.findViewById(R.id.fl_category_name_container);
        }
    }

    public Boolean isDarkModeEnabled(){
        Configuration configuration = mContext.getResources().getConfiguration();
        boolean isDarkModeEnable = false;
        // uiMode packs several fields, so the mask keeps only the night bits. Only
        // UI_MODE_NIGHT_YES counts as dark; NIGHT_NO and NIGHT_UNDEFINED both count as light.
        if((configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES){
            isDarkModeEnable = true;
        }
        return isDarkModeEnable;
    }

    public NewsFeedCategoryViewHolder getViewHolder() {
        // May be null before any row has been bound.
        return viewHolder;
    }
}
