/*
 * Shows search results as a list of Knapp items, in which null entries stand in as loading rows,
 * and returns the tapped article to the calling activity as its result. Callers set the query,
 * date range and topics, then supply items through setKnapps or addKnapps, and bracket a page load
 * with addLoader and removeLoader. When the topics include "Bookmarks", setKnapps starts one
 * KnappLoader per item that has an articleId but no title, and onLoadFinished swaps each loaded
 * Knapp into its slot. For that loading to start, setTopics must be called before setKnapps.
 */
package com.taldatia.media.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.taldatia.media.R;
import com.taldatia.media.loaders.KnappLoader;
import com.taldatia.media.pojo.Knapp;
import com.taldatia.media.utils.Log;
import com.taldatia.media.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements LoaderManager.LoaderCallbacks<Knapp>{

    private static final String TAG = SearchListAdapter.class.getSimpleName();
    /**
     * View types: knappValue marks a real item, and loadingValue marks a null placeholder entry in
     * knapps.
     */
    private static final int knappValue = 1;
    private static final int loadingValue = 2;
    private String dateRange;
    List<Knapp> knapps;
    List<String> topics;
    /**
     * Shared state: checkKnappData fills it, and onLoadFinished reads list positions back from it.
     */
    Bundle bundle = new Bundle();
    String query;
    Knapp knapp;
    private final AppCompatActivity mActivity;
    public SearchListAdapter(AppCompatActivity activity) {
        mActivity = activity;
    }

    public void setQuery(String query){
        this.query = query;
    }
    public void setDateRange(String dateRange) {
        this.dateRange = dateRange;
    }
    public void setTopics(List<String> topics) {
        this.topics = topics;
    }
    public class ProgressbarClass extends RecyclerView.ViewHolder{
        ProgressBar progressBar;
        public ProgressbarClass(@NonNull View itemView) {

            super(itemView);
            progressBar =(ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }


    class SearchItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        public TextView dateTimeLabel;
        public TextView categoryLabel;
        public ImageView thumbnail;
        public TextView summary;

        public SearchItemHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            title = (TextView) view.findViewById(R.id.titleView);
            dateTimeLabel = (TextView) view.findViewById(R.id.dateView);
            categoryLabel = (TextView) view.findViewById(R.id.categoryLabelView);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            summary = (TextView) view.findViewById(R.id.summaryView);
        }

        @Override
        public void onClick(View view){
            view.setClickable(false);
            Intent intent = new Intent();
            // The result list and query are attached only when a query or date range is set.
            // dateRange is always put, even when null, and topics only when present.
            if (!TextUtils.isEmpty(query) || !TextUtils.isEmpty(dateRange)) {
                // Copying into an ArrayList gives putExtra a Serializable value, whatever List
                // type knapps holds.
                intent.putExtra("knapps", new ArrayList<>(knapps));
                intent.putExtra("query", query);
            }
            intent.putExtra("dateRange", dateRange);
            if (topics != null) {
                intent.putExtra("topics", new ArrayList<>(topics));
            }

            // The article id was stored on the item view as a tag in onBindViewHolder.
            String selectedArticle = (String) view.getTag(R.id.article_id);
            intent.putExtra("selectedArticle", selectedArticle);
            // The calling activity receives RESULT_OK with these extras once this one finishes.
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        }
    }

    public void setKnapps(List<Knapp> knapps) {
        this.knapps = knapps;
        // Bookmark entries are fully loaded only when the previously set topics contain exactly
        // the string "Bookmarks".
        if (topics != null) {
            if (topics.contains("Bookmarks")) {
                checkKnappData();
            }
        }

        this.notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = null;
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if(viewType == knappValue) {
            view = inflater.inflate(R.layout.layout_search_item, parent, false);
            holder = new SearchItemHolder(view);
        }
        else if(viewType == loadingValue){
            Log.d(TAG, "Invoking progress bar");
             view = inflater.inflate(R.layout.progress_bar_item, parent, false);
             holder = new ProgressbarClass(view);
        }
        // Only the two view types returned by getItemViewType reach this method.
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case knappValue:
                SearchItemHolder searchItemHolder = (SearchItemHolder) holder;
                if (knapps == null || knapps.size() < position) {
                    Log.wtf(TAG, "No knapp at the position %d", position);
                    return;
                }
                // This field keeps the last bound knapp.
                knapp = knapps.get(position);
                holder.itemView.setTag(R.id.article_id, knapp.articleId);
                // A non-empty subCategory is shown in place of the category.
                if(TextUtils.isEmpty(knapp.subCategory)) {
                    searchItemHolder.categoryLabel.setText(knapp.category);
                }else{
                    searchItemHolder.categoryLabel.setText(knapp.subCategory);
                }

                searchItemHolder.dateTimeLabel.setText(Utils.formatCreatedDate(knapp.createdDate));
                searchItemHolder.title.setText(knapp.title);
                searchItemHolder.summary.setText(knapp.summary);
                // override(80,80) requests an 80 by 80 pixel image, which centerCrop fills by
                // cropping the source.
                Glide.with(mActivity)
                        .load(knapp.imageUrl)
                        .apply(RequestOptions.fitCenterTransform())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.placeholder)
                                .error(R.drawable.placeholder)
                                .override(80,80)
                                .centerCrop())
                        .into(searchItemHolder.thumbnail);
                break;
            case loadingValue:
                ((ProgressbarClass) holder).progressBar.setIndeterminate(true);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return knapps == null ? 0 :knapps.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry, as added by addLoader, is drawn as a progress row.
        return knapps.get(position) == null? loadingValue: knappValue;
    }

    public void addKnapps(List<Knapp> knapps) {
        if (this.knapps == null) {
            this.knapps = new ArrayList<>();
        }
        // New items are appended after whatever is already last; note that removeLoader removes
        // only a null sitting in the final slot.
        this.knapps.addAll(knapps);
        this.notifyDataSetChanged();
    }

    public void addLoader(){
        if(this.knapps == null){
            this.knapps = new ArrayList<>();
        }
        // The null entry becomes the progress row at the end of the list.
        this.knapps.add(null);
        this.notifyDataSetChanged();
    }
    public void removeLoader(){
        // Only a null in the last slot is removed. Calling this twice, or after items were
        // appended behind the loader, logs the message and leaves the list unchanged.
        if(this.knapps!= null && !this.knapps.isEmpty() && this.knapps.get(knapps.size()-1) == null) {
            Log.d(TAG, "Removing loader");
            this.knapps.remove(this.knapps.size() - 1);
            this.notifyDataSetChanged();
        } else {
            Log.d(TAG, "Unable to remove the loader");
        }
    }


    /**
     * The loader id is the item's position, and bundle maps articleId to that position. For
     * example, the third item with articleId "a" gets loader 2, and bundle holds "a"→2. The loaders
     * of an earlier list are destroyed first, so none of them is reused or delivers into this one.
     */
    private void checkKnappData() {
        if(knapps != null) {
            for (String articleId : bundle.keySet()) {
                mActivity.getSupportLoaderManager().destroyLoader(bundle.getInt(articleId));
            }
            bundle.clear();
            int pos = 0;
            for (Knapp knapp : knapps) {
                // Only entries with an articleId but no title get a loader. For example, with
                // [titled item, untitled "x"], only loader 1 starts, with "x" in its args.
                if (TextUtils.isEmpty(knapp.title) && !TextUtils.isEmpty(knapp.articleId)) {
                    bundle.putInt(knapp.articleId, pos);
                    Bundle b = new Bundle();
                    b.putString("articleId", knapp.articleId);
                    // initLoader reuses a loader that already exists under this id, and this
                    // adapter receives its callbacks.
                    mActivity.getSupportLoaderManager().initLoader(pos, b, this);
                }
                pos++;
            }
        }
    }
    @NonNull
    @Override
    public Loader<Knapp> onCreateLoader(int id, @Nullable Bundle args) {
        Log.d(TAG, "onCreateLoader KnappLoader: %s", args.getString("articleId"));
        return new KnappLoader(mActivity, args.getString("articleId"));
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Knapp> loader, Knapp data) {
        if (data == null) {
            Log.w(TAG, "onLoadFinished: Unable to find the article. returning");
            return;
        }
        Log.d(TAG, "onLoadFinished KnappLoader: %s", data.articleId);
        if(!TextUtils.isEmpty(data.title)) {
            // The position is looked up in bundle by the loaded article's id, and the loaded Knapp
            // replaces the placeholder at that index.
            int position = bundle.getInt(data.articleId);
            knapps.set(position, data);
            this.notifyDataSetChanged();
        } else {
            Log.wtf(TAG, "Loader called when the data is present. Ignoring");
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Knapp> loader) {

    }
}
