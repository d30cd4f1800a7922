/*
 * Feeds a vertical RecyclerView with a mixed news list, where each entry becomes a large or small
 * article card, a quote card, a tweet card, a horizontal nested list for grouped entries, or a
 * progress loader for a null entry. Two lists share the state: mNewsFeeds is what is shown, and
 * mNewsFeedsFull is the unfiltered copy that the title Filter searches and that addNewsFeeds and
 * setNewsFeeds keep in step. Taps open links through a Custom Tabs session bound in the
 * constructor, or start YoutubePlayer with a video id. Nested horizontal adapters send taps back
 * through onHorizontalRecyclerViewItemClicked with the row position captured at bind time. The
 * owner must call unbindCustomTabsService to release the binding.
 */
package com.taldatia.media.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.taldatia.media.R;
import com.taldatia.media.YoutubePlayer;
import com.taldatia.media.newsfeed.recyclerViewItemClickListener.OnHorizontalRecyclerViewItemClickListener;
import com.taldatia.media.pojo.Category;
import com.taldatia.media.pojo.Entities;
import com.taldatia.media.pojo.Hashtag;
import com.taldatia.media.pojo.Mention;
import com.taldatia.media.pojo.NewsFeed;
import com.taldatia.media.pojo.Quote;
import com.taldatia.media.pojo.Url;
import com.taldatia.media.utils.Log;
import com.taldatia.media.utils.Utils;
import com.taldatia.media.utils.UtilsWithContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import static com.bumptech.glide.request.RequestOptions.fitCenterTransform;

/**
 * Implements Filterable so a search string can narrow the shown list, and the horizontal click
 * listener so taps in nested rows are handled here with access to the outer list.
 */
public class NewsFeedsVerticalAxisAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements OnHorizontalRecyclerViewItemClickListener,
        Filterable {

    private static final String TAG = "NewsFeedsVerticalAxisAdapter";

    private static final String CUSTOM_TAB_PACKAGE_NAME = "com.android.chrome";

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; any id not
     * matched there, including VIEW_TYPE_LOADING, falls through to the loader layout.
     */
    private static final int NEWS_FEED_TYPE = 1;
    private static final int HOR_NEWS_FEEDS_TYPE = 2;
    private static final int SMALL_NEWS_FEED_TYPE = 3;
    private static final int QUOTE_NEWS_FEED_TYPE = 4;
    private static final int TWITTER_NEWS_FEED_TYPE = 5;
    private static final int VIEW_TYPE_LOADING = 6;

    /**
     * Used for Glide loads, Custom Tabs launches, toasts and starting YoutubePlayer; layouts are
     * inflated with the parent's context instead.
     */
    private final Context mContext;

    /**
     * The list the RecyclerView shows, which may hold null entries as loading markers. When passed
     * in through the constructor or setNewsFeeds it is the caller's own list object, so filtering,
     * addNull and removeNull change that list in place.
     */
    private List<NewsFeed> mNewsFeeds;

    /**
     * Used to turn a NewsFeed's categoryId into a display name; may be null, in which case the
     * cards fall back to the feed's own category text.
     */
    private List<Category> mCategoryList;

    private CustomTabsServiceConnection mCustomTabsServiceConnection;
    /**
     * Set when the service connects and cleared on disconnect; only read to create the session.
     */
    private CustomTabsClient mClient;
    /**
     * Stays null until the service connects; CustomTabsIntent.Builder accepts a null session, so
     * links opened before the connection use a builder with no session.
     */
    private CustomTabsSession mCustomTabsSession;

    /**
     * Unfiltered copy of every loaded entry; performFiltering always reads from it, so clearing
     * the search can restore entries the filter hid.
     */
    private List<NewsFeed> mNewsFeedsFull;

    /**
     * The list reference is kept as is, while mNewsFeedsFull gets its own copy, so later filtering
     * rewrites the caller's list but not the search source.
     */
    public NewsFeedsVerticalAxisAdapter(final Context context,
                                        final List<NewsFeed> newsFeeds,
                                        final List<Category> categoryList) {
        mContext = context;

        mNewsFeeds = newsFeeds;

        mCategoryList = categoryList;

        // With a null list both fields stay null until addNewsFeeds or setNewsFeeds creates them;
        // getItemCount reports zero meanwhile.
        if (mNewsFeeds != null) {
            mNewsFeedsFull = new ArrayList<>(mNewsFeeds);
        }

        // The callbacks run after binding completes, so the client and session are filled in
        // asynchronously after the constructor returns.
        mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {

                mClient = client;

                // Asks the browser to warm up before the first launch, which is why the service is
                // bound as soon as the adapter exists.
                client.warmup(0);

                // A session with no callback; every CustomTabsIntent.Builder in this class is
                // given it.
                mCustomTabsSession = mClient.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the client is dropped; mCustomTabsSession keeps its last value after a
                // disconnect.
                mClient = null;
            }
        };

        // The boolean result of the bind is not checked; if no connection ever arrives the session
        // simply stays null.
        CustomTabsClient.bindCustomTabsService(mContext,
                CUSTOM_TAB_PACKAGE_NAME,
                mCustomTabsServiceConnection);
    }

    /**
     * Releases the binding made in the constructor, using the context passed in rather than
     * mContext, so the caller should pass the context that owns the binding.
     */
    public void unbindCustomTabsService(Context context) {

        if (mCustomTabsServiceConnection == null) {
            return;
        }

        context.unbindService(mCustomTabsServiceConnection);
    }

    /**
     * verticalRecyclerViewPosition is the row position given to setOnItemClickListener when the
     * row was bound. The class of the tapped view picks the action: a CardView plays a "YouTube"
     * item or opens an "Article" url, a TextView or ImageView opens the tweet author's page, and a
     * LinearLayout opens the item url.
     */
    @Override
    public void onHorizontalRecyclerViewItemClicked(int verticalRecyclerViewPosition,
                                                    int horizontalRecyclerViewItemPosition, View view) {

        // Reads the tapped child from the group of the row in the currently shown list, so the row
        // must still be a group entry at that position.
        final NewsFeed newsFeed = mNewsFeeds.get(verticalRecyclerViewPosition)
                .newsFeedGroup.get(horizontalRecyclerViewItemPosition);

        if (view instanceof CardView) {

            // Other news types on a CardView tap do nothing; the two type checks are independent,
            // not an if/else chain.
            if (newsFeed.newsType.equals("YouTube")) {

                if (UtilsWithContext.isConnected()) {

                    String videoId = newsFeed.videoId;

                    Intent intent = new Intent(mContext, YoutubePlayer.class);

                    intent.putExtra("id", videoId);

                    mContext.startActivity(intent);

                } else {

                    showToastMessage("No internet to play");
                }
            }

            if (newsFeed.newsType.equals("Article")) {

                handleCustomTabIntent(newsFeed.url);
            }

        } else if (view instanceof TextView || view instanceof ImageView) {

            // Expects tweetAuthor to be set on the tapped child.
            handleCustomTabIntent(newsFeed.tweetAuthor.getUrl());

        } else if (view instanceof LinearLayout) {

            handleCustomTabIntent(newsFeed.url);
        }
    }

    @Override
    public Filter getFilter() {
        // Always the same Filter instance, so successive searches share one worker.
        return newsFeedFilter;
    }

    private Filter newsFeedFilter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            List<NewsFeed> filteredList = new ArrayList<>();

            // An empty or null constraint restores every entry, groups included, unchanged.
            if (constraint == null || constraint.length() == 0) {

                filteredList.addAll(mNewsFeedsFull);

            } else {

                // Matching is a case-insensitive substring test on trimmed text; for example the
                // constraint " Mars " becomes "mars" and matches the title "Mission to Mars".
                String searchString = constraint.toString().toLowerCase().trim();

                for (NewsFeed item :
                        mNewsFeedsFull) {

                    // With a query set, a single entry without a title is dropped, and a group
                    // entry is considered only when its type is non-null.
                    if (item.newsFeedGroup == null && item.title != null) {

                        if (item.title.toLowerCase().trim().contains(searchString)) {

                            filteredList.add(item);
                        }

                    } else if (item.newsFeedGroup != null && item.type != null) {

                        // A group is rebuilt from its matching children only. For example, a
                        // "videos" group of five with two matching titles becomes a new NewsFeed
                        // holding those two with type "videos", while a group with no match is
                        // dropped. Building a new NewsFeed leaves the original group in
                        // mNewsFeedsFull intact for later searches.
                        if (item.newsFeedGroup.size() > 0) {

                            List<NewsFeed> list = new ArrayList<>();

                            for (NewsFeed newsFeed :
                                    item.newsFeedGroup) {

                                if (newsFeed.title != null &&
                                        newsFeed.title.toLowerCase().trim().contains(searchString)) {

                                    list.add(newsFeed);
                                }
                            }

                            if (list.size() > 0) {

                                filteredList.add(new NewsFeed(list, item.type));
                            }
                        }
                    }
                }
            }

            FilterResults filterResults = new FilterResults();

            // Only values is set; publishResults reads nothing else from the results.
            filterResults.values = filteredList;

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // With no shown list the results are discarded. A loading entry from addNull stays
            // last, for removeNull to take away.
            if (mNewsFeeds != null) {

                boolean loading = !mNewsFeeds.isEmpty() && mNewsFeeds.get(mNewsFeeds.size() - 1) == null;

                // Clearing and refilling keeps mNewsFeeds the same object rather than swapping in
                // the result list, so a caller holding that list sees the filtered contents.
                mNewsFeeds.clear();

                // Raw cast of the ArrayList built in performFiltering.
                mNewsFeeds.addAll((List) results.values);

                if (loading) {

                    mNewsFeeds.add(null);
                }

                // A full refresh; article layouts picked at random are stored on the NewsFeed
                // objects themselves, so entries that survive a filter keep their layout.
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Inflates the layout for the id from getItemViewType; the final fallthrough serves
     * VIEW_TYPE_LOADING.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == NEWS_FEED_TYPE) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_news_feed_item, parent, false);

            return new NewsFeedViewHolder(view);
        }

        if (viewType == HOR_NEWS_FEEDS_TYPE) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_horizontal_rv_in_vertical_rv, parent, false);

            return new HorizontalRvViewHolder(view);
        }

        if (viewType == SMALL_NEWS_FEED_TYPE) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_small_news_feed_item, parent, false);

            return new SmallNewsFeedViewHolder(view);
        }

        if (viewType == QUOTE_NEWS_FEED_TYPE) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_quote_news_feed_item, parent, false);

            return new QuoteNewsFeedViewHolder(view);
        }

        if (viewType == TWITTER_NEWS_FEED_TYPE) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_twitter_news_feed_item_vertical, parent, false);

            return new TwitterNewsFeedViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_vertical_rv_loader, parent, false);

        return new LoadingViewHolder(view);
    }

    /**
     * Dispatches on the holder's class rather than the view type; any holder not matched is cast
     * to LoadingViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof NewsFeedViewHolder) {

            showNewsFeedViewHolder((NewsFeedViewHolder) holder, position);

        } else if (holder instanceof HorizontalRvViewHolder) {

            showHorizontalRvViewHolder((HorizontalRvViewHolder) holder, position);

        } else if (holder instanceof SmallNewsFeedViewHolder) {

            showSmallNewsFeedViewHolder((SmallNewsFeedViewHolder) holder, position);

        } else if (holder instanceof QuoteNewsFeedViewHolder) {

            showQuoteNewsFeedViewHolder((QuoteNewsFeedViewHolder) holder, position);

        } else if (holder instanceof TwitterNewsFeedViewHolder) {

            showTwitterNewsFeedViewHolder((TwitterNewsFeedViewHolder) holder, position);

        } else {

            showLoadingView((LoadingViewHolder) holder, position);
        }
    }

    /**
     * Expects tweetAuthor to be non-null; verified state, avatar, name, username, text, date and
     * the card tap are bound from it and the entry.
     */
    private void showTwitterNewsFeedViewHolder(TwitterNewsFeedViewHolder holder, int position) {

        final NewsFeed newsFeed = mNewsFeeds.get(position);

        if (newsFeed.tweetAuthor.isVerified()) {

            holder.ivVerified.setVisibility(View.VISIBLE);

        } else {

            holder.ivVerified.setVisibility(View.GONE);
        }

        // Without an avatar URL, Glide.clear removes an image a recycled holder may still show,
        // and the tap listener is removed.
        if (newsFeed.tweetAuthor.getProfileImageUrl() != null &&
                !newsFeed.tweetAuthor.getProfileImageUrl().isEmpty()) {

            Glide.with(mContext)
                    .load(newsFeed.tweetAuthor.getProfileImageUrl())
                    .apply(fitCenterTransform())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.placeholder)
                            .fitCenter())
                    .into(holder.ivProfileImageHolder);

            holder.ivProfileImageHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    handleCustomTabIntent(newsFeed.tweetAuthor.getUrl());
                }
            });
        } else {

            Glide.with(mContext).clear(holder.ivProfileImageHolder);

            holder.ivProfileImageHolder.setOnClickListener(null);
        }

        if (newsFeed.tweetAuthor.getName() != null
                && !newsFeed.tweetAuthor.getName().isEmpty()) {

            holder.tvAuthorName.setText(newsFeed.tweetAuthor.getName());

            holder.tvAuthorName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    handleCustomTabIntent(newsFeed.tweetAuthor.getUrl());
                }
            });
        }

        if (newsFeed.tweetAuthor.getUsername() != null
                && !newsFeed.tweetAuthor.getUsername().isEmpty()) {

            // Shows the username with an "@" prefix, e.g. "example" becomes "@example".
            holder.tvAuthorUsername.setText("@".concat(newsFeed.tweetAuthor.getUsername()));

            holder.tvAuthorUsername.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    handleCustomTabIntent(newsFeed.tweetAuthor.getUrl());
                }
            });
        }

        if (newsFeed.text != null && !newsFeed.text.isEmpty()) {

            String text = newsFeed.text;

            // Each URL entity's raw string is replaced by its display form; String.replace swaps
            // every occurrence, so a link repeated twice in the text is rewritten both times.
            if (newsFeed.entities != null &&
                    newsFeed.entities.getUrls() != null &&
                    !newsFeed.entities.getUrls().isEmpty()) {

                for (Url url :
                        newsFeed.entities.getUrls()) {

                    text = text.replace(url.getUrl(), url.getDisplayUrl());
                }
            }

            holder.tvText.setText(text);
        } else {

            // Clearing the text keeps a recycled holder from showing an earlier tweet's text.
            holder.tvText.setText("");
        }

        // Joda's DateTime.parse throws IllegalArgumentException on a string it cannot read, and
        // that exception leaves the bind.
        if (newsFeed.isoDate != null &&
                !newsFeed.isoDate.isEmpty()) {

            holder.tvPublishedTime.setText(Utils.formatCreatedDate(
                    DateTime.parse(newsFeed.isoDate).getMillis()));
        }

        // A tap anywhere on the card opens the tweet's own url, separate from the author links
        // above.
        holder.llCardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                handleCustomTabIntent(newsFeed.url);
            }
        });
    }

    /**
     * Opens a non-empty url in a Custom Tab with the primary toolbar color and the page title
     * shown, using whatever session exists at that moment. A null or empty url only logs and opens
     * nothing.
     */
    public void handleCustomTabIntent(String url) {

        if (url != null && !url.isEmpty()) {

            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession)
                    .setToolbarColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                    .setShowTitle(true)
                    .build();

            customTabsIntent.launchUrl(mContext, Uri.parse(url));

        } else {

            Log.wtf(TAG, "No link found for the NewsFeed. Ignoring");
        }
    }

    /**
     * Produces one entry per hashtag and per mention, hashtags first, each pairing a "start,end"
     * range string with a tap handler; makeLinks turns these into clickable spans.
     */
    public List<Pair<String, View.OnClickListener>> makePairList(Entities entities) {

        List<Pair<String, View.OnClickListener>> list = new ArrayList<>();

        List<Hashtag> hashtags = entities.getHashtags();
        List<Mention> mentions = entities.getMentions();
        List<Url> urls = entities.getUrls();

        /**
         * For hashtags
         */

        if (hashtags != null && !hashtags.isEmpty()) {

            for (Hashtag hashtag : hashtags) {

                // The link is built by appending the tag and a fixed source query parameter to the
                // hashtag page path.
                final String hashUrl = "https://twitter.com/hashtag/"
                        + hashtag.getTag()
                        + "?src=hashtag_click";

                // For example, a hashtag from offset 4 to 9 gives the key "4,9", which makeLinks
                // splits and parses back into integers.
                String range = hashtag.getStart()
                        + ","
                        + hashtag.getEnd();

                list.add(new Pair<>(
                        range, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        handleCustomTabIntent(hashUrl);
                    }
                }));
            }
        }

        /**
         * For mentions
         */

        if (mentions != null && !mentions.isEmpty()) {

            for (Mention mention : mentions) {

                // The profile link is the site root followed by the mention's username.
                final String mentionUrl = "https://twitter.com/" + mention.getUsername();

                String range = mention.getStart()
                        + ","
                        + mention.getEnd();

                list.add(new Pair<>(
                        range, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        handleCustomTabIntent(mentionUrl);
                    }
                }));
            }
        }

        return list;
    }

    /**
     * The range numbers are used directly as character offsets into text, so each must satisfy 0 ≤
     * start ≤ end ≤ text length, or setSpan throws IndexOutOfBoundsException. A key without a
     * comma makes spans[1] throw ArrayIndexOutOfBoundsException.
     */
    public void makeLinks(List<Pair<String, View.OnClickListener>> pairList,
                          String text, TextView tvText) {

        android.util.Log.d(TAG, "text:" + text);

        SpannableString spannableString = new SpannableString(text);

        for (final Pair<String, View.OnClickListener> pair : pairList) {

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                    // Delegates to the listener made in makePairList, so the span opens that
                    // pair's hashtag or mention link.
                    pair.second.onClick(widget);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Keeps the default link drawing, such as its color, and turns off only the
                    // underline.
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };

            // Each pair key holds the span range as "start,end"
            String[] spans = pair.first.split(",");

            android.util.Log.d(TAG, "start: " + Integer.parseInt(spans[0]));

            android.util.Log.d(TAG, "end: " + Integer.parseInt(spans[1]));

            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge outside the
            // clickable range.
            spannableString.setSpan(
                    clickableSpan,
                    Integer.parseInt(spans[0]),
                    Integer.parseInt(spans[1]),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        tvText.setMovementMethod(LinkMovementMethod.getInstance());
        tvText.setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    /**
     * Expects the entry's quote to be non-null. Content is wrapped in double quotes and the author
     * gets a "- " prefix, e.g. content Be kind and author Anon show as "Be kind" and - Anon.
     */
    private void showQuoteNewsFeedViewHolder(QuoteNewsFeedViewHolder holder, int position) {

        if (mNewsFeeds.get(position).newsType.equals("Quote")) {

            Quote quote = mNewsFeeds.get(position).quote;

            if (!TextUtils.isEmpty(quote.content)) {

                holder.tvContent.setText("\"".concat(quote.content).concat("\""));
            }

            if (!TextUtils.isEmpty(quote.author)) {

                holder.tvAuthor.setText("- ".concat(quote.author));
            }
        }
    }

    /**
     * Binds the smaller article card; fields with empty values are left as the layout or a
     * recycled holder had them.
     */
    private void showSmallNewsFeedViewHolder(@NonNull SmallNewsFeedViewHolder holder,
                                             int position) {

        final NewsFeed newsFeed = mNewsFeeds.get(position);

        //Set news title
        if (!TextUtils.isEmpty(newsFeed.title)) {

            holder.mTextViewTitle.setText(Utils.getStringFormatted(newsFeed.title));
        }

        //Set news source
        if (!TextUtils.isEmpty(newsFeed.source)) {

            holder.mTextViewSource.setText(newsFeed.source);
        }

        //Set news summary
        if (!TextUtils.isEmpty(newsFeed.summary)) {

            holder.mTextViewSummary.setText(Utils.getStringFormatted(newsFeed.summary));
        }

        //Set news category
        if (mCategoryList != null && newsFeed.categoryId != null
                && mCategoryList.size() > 0) {

            String categoryName = getCategoryName(newsFeed.categoryId);

            if (!TextUtils.isEmpty(categoryName)) {

                holder.mTextViewCategory.setText("#".concat(categoryName));
            }

        } else {

            if (!TextUtils.isEmpty(newsFeed.category)) {

                holder.mTextViewCategory.setText("#".concat(newsFeed.category));
            }
        }

        //Set news time
        if (!TextUtils.isEmpty(newsFeed.isoDate)) {

            holder.mTextViewTime.setText(Utils.formatCreatedDate(
                    DateTime.parse(newsFeed.isoDate).getMillis()));
        }

        //Set source image
        if (!TextUtils.isEmpty(newsFeed.sourceImageUrl)) {

            Glide.with(mContext).load(newsFeed.sourceImageUrl)
                    .apply(fitCenterTransform())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.placeholder)
                            .fitCenter())
                    .into(holder.mSourceImageView);
        }

        //Set news image
        if (!TextUtils.isEmpty(newsFeed.imageURL)) {

            Glide.with(mContext).load(newsFeed.imageURL)
                    .apply(fitCenterTransform())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.placeholder)
                            .fitCenter())
                    .into(holder.mImageView);
        }

        // An empty url shows a toast and logs; otherwise this builds the same Custom Tab as
        // handleCustomTabIntent.
        holder.mCardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String url = newsFeed.url;

                if (TextUtils.isEmpty(url)) {

                    Toast.makeText(mContext, "Url is empty. Ignoring click",
                            Toast.LENGTH_SHORT).show();

                    Log.wtf(TAG, "No link found for the NewsFeed. Ignoring");

                } else {

                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession)
                            .setToolbarColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                            .setShowTitle(true)
                            .build();

                    customTabsIntent.launchUrl(mContext, Uri.parse(url));
                }
            }
        });
    }

    /**
     * The loader layout holds only a progress bar, so there is nothing to bind.
     */
    private void showLoadingView(LoadingViewHolder holder, int position) {
        //ProgressBar would be displayed
    }

    /**
     * The group's type decides the header: "articles" hides it and drops bottom padding, "videos"
     * shows the title "Videos" with 15dp top and bottom margins, "untitledCurated" hides it, and
     * any other type shows the type text with no top margin. A null group or type leaves the
     * nested adapter with an empty list.
     */
    private void showHorizontalRvViewHolder(@NonNull HorizontalRvViewHolder holder, int position) {

        List<NewsFeed> newsFeeds = new ArrayList<>();

        if (mNewsFeeds.get(position).newsFeedGroup != null &&
                mNewsFeeds.get(position).type != null) {

            if (!mNewsFeeds.get(position).type.equals("articles")) {

                newsFeeds = mNewsFeeds.get(position).newsFeedGroup;

                holder.llContainer.setVisibility(View.VISIBLE);

                // New WRAP_CONTENT params are built on each bind, so margins from a previous
                // binding of this holder never carry over.
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                if (mNewsFeeds.get(position).type != null) {

                    if (mNewsFeeds.get(position).type.equals("videos")) {

                        holder.tvTitle.setText("Videos");

                        llp.setMargins(convertDpToPixels(mContext, 18),
                                convertDpToPixels(mContext, 15),
                                convertDpToPixels(mContext, 18),
                                convertDpToPixels(mContext, 15));

                        holder.llContainer.setLayoutParams(llp);

                    } else {

                        if (!mNewsFeeds.get(position).type.equals("untitledCurated")) {

                            holder.tvTitle.setText(mNewsFeeds.get(position).type);

                        } else {

                            holder.llContainer.setVisibility(View.GONE);
                        }

                        llp.setMargins(convertDpToPixels(mContext, 18), 0,
                                convertDpToPixels(mContext, 18),
                                convertDpToPixels(mContext, 15));

                        holder.llContainer.setLayoutParams(llp);
                    }
                }

                // Values go through convertDpToPixels; at density 2.0, 12dp becomes 24 pixels.
                holder.recyclerView.setPadding(convertDpToPixels(mContext, 12), 0,
                        convertDpToPixels(mContext, 12), convertDpToPixels(mContext, 15));

            } else {

                newsFeeds = mNewsFeeds.get(position).newsFeedGroup;

                holder.llContainer.setVisibility(View.GONE);

                holder.recyclerView.setPadding(convertDpToPixels(mContext, 12), 0,
                        convertDpToPixels(mContext, 12), 0);
            }
        }

        // A fresh adapter and layout manager are made on every bind, so a recycled holder never
        // keeps the previous row's items.
        final NewsFeedsHorizontalAxisAdapter adapter = new NewsFeedsHorizontalAxisAdapter(
                mContext, newsFeeds);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
                RecyclerView.HORIZONTAL, false);

        holder.recyclerView.setLayoutManager(layoutManager);
        holder.recyclerView.setAdapter(adapter);
        // Nested scrolling is turned off so the horizontal list does not join the outer list's
        // nested scrolling.
        holder.recyclerView.setHasFixedSize(true);
        holder.recyclerView.setNestedScrollingEnabled(false);

        // The bound position is what the nested adapter reports back on a tap, to find this row
        // again in mNewsFeeds.
        adapter.setOnItemClickListener(this, position);
    }

    /**
     * Expects newsType to be non-null. The image is made visible first so a holder recycled from
     * an imageless article shows its picture again; the play icon appears for every type except
     * "Article".
     */
    private void showNewsFeedViewHolder(@NonNull NewsFeedViewHolder holder, int position) {

        final NewsFeed newsFeed = mNewsFeeds.get(position);

        holder.mImageView.setVisibility(View.VISIBLE);

        if (newsFeed.newsType.equals("Article")) {

            holder.mIvPlay.setVisibility(View.GONE);

        } else {

            holder.mIvPlay.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(newsFeed.title)) {

            holder.mTextViewTitle.setText(Utils.getStringFormatted(newsFeed.title));
        }

        if (!TextUtils.isEmpty(newsFeed.summary)) {

            holder.mTextViewSubTitle.setText(Utils.getStringFormatted(newsFeed.summary));
        }

        if (mCategoryList != null && newsFeed.categoryId != null &&
                mCategoryList.size() > 0) {

            String categoryName = getCategoryName(newsFeed.categoryId);

            if (!TextUtils.isEmpty(categoryName)) {

                holder.mTextViewCategory.setText("#".concat(categoryName));
            }

        } else if (newsFeed.category != null) {

            holder.mTextViewCategory.setText("#".concat(newsFeed.category));
        }

        if (!TextUtils.isEmpty(newsFeed.source)) {

            holder.mTextViewSource.setText(newsFeed.source);
        }

        if (!TextUtils.isEmpty(newsFeed.isoDate)) {

            holder.mTextViewTime.setText(Utils.formatCreatedDate(
                    DateTime.parse(newsFeed.isoDate).getMillis()));
        }

        if (!TextUtils.isEmpty(newsFeed.sourceImageUrl)) {

            Glide.with(mContext).load(newsFeed.sourceImageUrl)
                    .apply(fitCenterTransform())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.placeholder)
                            .fitCenter())
                    .into(holder.mSourceImageView);
        }

        // The type and either the video id or the url are stored on the holder for its own
        // onClick.
        holder.mNewsType = newsFeed.newsType;

        if (newsFeed.newsType.equals("YouTube")) {

            holder.mVideoId = newsFeed.videoId;

        } else {

            holder.mUrl = newsFeed.url;
        }

        if (newsFeed.newsType.equals("YouTube")) {

            // Video entries expect thumbnails to be set and load its high-resolution image with a
            // center crop.
            Glide.with(mContext).load(newsFeed.thumbnails.getHigh())
                    .apply(fitCenterTransform())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.placeholder)
                            .centerCrop())
                    .into(holder.mImageView);

        } else {

            // Expects imageURL to be non-null; an empty string hides the image view.
            if (newsFeed.imageURL.isEmpty()) {

                holder.mImageView.setVisibility(View.GONE);

            } else {

                Glide.with(mContext).load(newsFeed.imageURL)
                        .apply(fitCenterTransform())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.placeholder)
                                .error(R.drawable.placeholder)
                                .centerCrop())
                        .into(holder.mImageView);
            }
        }
    }

    @Override
    public int getItemCount() {

        // A null list means no rows.
        return mNewsFeeds == null ? 0 : mNewsFeeds.size();
    }

    /**
     * A null entry is the loader, any entry with a group is a horizontal row, an "Article" with an
     * image gets a random layout remembered on the entry, "Quote" and "Twitter" get their own
     * cards, and everything else uses NEWS_FEED_TYPE.
     */
    @Override
    public int getItemViewType(int position) {

        if (mNewsFeeds.get(position) == null) {

            return VIEW_TYPE_LOADING;

        } else if (mNewsFeeds.get(position).newsFeedGroup != null) {

            return HOR_NEWS_FEEDS_TYPE;

        } else {

            if (mNewsFeeds.get(position).newsType.equals("Article") &&
                    !mNewsFeeds.get(position).imageURL.isEmpty()) {

                // Articles with an image get a random, then remembered, layout
                if (mNewsFeeds.get(position).viewType == 0) {

                    // randomNumberFromInterval(1, 6) gives 1 to 6; only 1 and 2 are below 3, so
                    // about one article in three gets the small card.
                    if (randomNumberFromInterval(1, 6) < 3) {

                        mNewsFeeds.get(position).viewType = SMALL_NEWS_FEED_TYPE;

                        return SMALL_NEWS_FEED_TYPE;

                    } else {

                        mNewsFeeds.get(position).viewType = NEWS_FEED_TYPE;

                        return NEWS_FEED_TYPE;
                    }

                } else {

                    // Reusing the stored type keeps an article's layout the same each time it is
                    // rebound or the list is refreshed.
                    return mNewsFeeds.get(position).viewType;
                }

            } else if (mNewsFeeds.get(position).newsType.equals("Quote")) {

                return QUOTE_NEWS_FEED_TYPE;

            } else if (mNewsFeeds.get(position).newsType.equals("Twitter")) {

                return TWITTER_NEWS_FEED_TYPE;

            } else {

                return NEWS_FEED_TYPE;
            }
        }
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {

        /**
         * Held so the loader view is found once; nothing sets it afterward.
         */
        ProgressBar progressBar;

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);

            this.progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Holds the nested list plus the header container and title that showHorizontalRvViewHolder
     * shows, hides and spaces per group type.
     */
    public static class HorizontalRvViewHolder
            extends RecyclerView.ViewHolder {

        public RecyclerView recyclerView;

        public TextView tvTitle;

        public LinearLayout llContainer;

        public HorizontalRvViewHolder(@NonNull View itemView) {
            super(itemView);

            recyclerView = itemView.findViewById(R.id.rv_horizontal_news_feed);

            tvTitle = itemView.findViewById(R.id.rv_horizontal_title_news_feed);

            llContainer = itemView.findViewById(R.id.rv_horizontal_ll_title_container_news_feed);
        }
    }

    /**
     * An inner class, not static, so onClick can reach mContext, mCustomTabsSession and the toast
     * helper of the outer adapter.
     */
    public class NewsFeedViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public TextView mTextViewTitle;
        public TextView mTextViewSubTitle;
        public TextView mTextViewCategory;
        public TextView mTextViewSource;
        public ImageView mSourceImageView;
        public TextView mTextViewTime;
        public ImageView mImageView;
        public ImageView mIvPlay;

        public String mUrl;
        public String mNewsType;
        public String mVideoId;

        public NewsFeedViewHolder(@NonNull View itemView) {
            super(itemView);

            // The whole item is the tap target; its action comes from the fields set in
            // showNewsFeedViewHolder.
            itemView.setOnClickListener(this);

            mTextViewTitle = itemView.findViewById(R.id.card_title);
            mTextViewSubTitle = itemView.findViewById(R.id.card_subtitle);
            mImageView = itemView.findViewById(R.id.card_image);
            mSourceImageView = itemView.findViewById(R.id.card_source_image);
            mTextViewCategory = itemView.findViewById(R.id.card_category);
            mTextViewSource = itemView.findViewById(R.id.card_source);
            mTextViewTime = itemView.findViewById(R.id.card_time);
            mIvPlay = itemView.findViewById(R.id.iv_play);
        }

        @Override
        public void onClick(View v) {

            // Expects mNewsType to have been set by a bind; types other than "Article" and
            // "YouTube" do nothing.
            if (mNewsType.equals("Article")) {

                // A null url and an empty url both skip the launch, each with its own log call.
                if (mUrl == null) {

                    Log.e(TAG, "Url is empty. Ignoring click");

                } else {

                    if (!TextUtils.isEmpty(mUrl)) {

                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(mCustomTabsSession)
                                .setToolbarColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                                .setShowTitle(true)
                                .build();

                        customTabsIntent.launchUrl(mContext, Uri.parse(mUrl));

                    } else {

                        Log.wtf(TAG, "No link found for the NewsFeed. Ignoring");
                    }
                }

            } else if (mNewsType.equals("YouTube")) {

                // Connectivity is checked before the player is started; offline taps only show a
                // toast.
                if (UtilsWithContext.isConnected()) {

                    playYouTubeVideo(mVideoId);

                } else {

                    showToastMessage("No internet to play");
                }
            }
        }
    }

    /**
     * Private fields are still readable by the outer adapter, since Java lets an enclosing class
     * access its nested classes' private members.
     */
    public static class SmallNewsFeedViewHolder
            extends RecyclerView.ViewHolder {

        private TextView mTextViewTitle;
        private TextView mTextViewSource;
        private TextView mTextViewSummary;
        private TextView mTextViewTime;
        private TextView mTextViewCategory;

        private ImageView mImageView;
        private ImageView mSourceImageView;

        private CardView mCardContainer;

        public SmallNewsFeedViewHolder(@NonNull View itemView) {
            super(itemView);

            mTextViewTitle = itemView.findViewById(R.id.tv_title_small_news_feed);

            mTextViewSource = itemView.findViewById(R.id.tv_source_small_news_feed);

            mTextViewSummary = itemView.findViewById(R.id.tv_summary_small_news_feed);

            mTextViewTime = itemView.findViewById(R.id.tv_time_small_news_feed);

            mTextViewCategory = itemView.findViewById(R.id.tv_category_small_news_feed);

            mImageView = itemView.findViewById(R.id.iv_image_small_news_feed);

            mSourceImageView = itemView.findViewById(R.id.iv_source_image_small_news_feed);

            mCardContainer = itemView.findViewById(R.id.cv_small_news_feed);
        }
    }

    public static class QuoteNewsFeedViewHolder
            extends RecyclerView.ViewHolder {

        /**
         * Filled from the quote entry in showQuoteNewsFeedViewHolder.
         */
        private TextView tvContent;
        private TextView tvAuthor;

        public QuoteNewsFeedViewHolder(@NonNull View itemView) {
            super(itemView);

            tvContent = itemView.findViewById(R.id.tv_content_quote);

            tvAuthor = itemView.findViewById(R.id.tv_author_quote);
        }
    }

    public static class TwitterNewsFeedViewHolder
            extends RecyclerView.ViewHolder {

        public ImageView ivVerified;
        public ImageView ivProfileImageHolder;
        public TextView tvText;
        public TextView tvAuthorName;
        public TextView tvAuthorUsername;
        public TextView tvPublishedTime;

        /**
         * The card's outer container, used as the tap target that opens the tweet url.
         */
        public LinearLayout llCardContainer;

        public TwitterNewsFeedViewHolder(@NonNull View itemView) {
            super(itemView);

            ivVerified = itemView.findViewById(R.id.twitter_verified);

            ivProfileImageHolder = itemView.findViewById(R.id.twitter_profile_picture);

            tvText = itemView.findViewById(R.id.tv_twitter_text);

            tvAuthorName = itemView.findViewById(R.id.twitter_name);

            tvAuthorUsername = itemView.findViewById(R.id.twitter_username);

            tvPublishedTime = itemView.findViewById(R.id.twitter_published_time);

            llCardContainer = itemView.findViewById(R.id.ll_twitter_news_feed_container);
        }
    }

    /**
     * A null id shows a toast; otherwise YoutubePlayer starts with the id under the "id" extra,
     * the same extra the horizontal tap path uses.
     */
    private void playYouTubeVideo(String videoId) {

        if (videoId == null) {

            Toast.makeText(mContext, "No video link found", Toast.LENGTH_SHORT).show();

        } else {

            Intent intent = new Intent(mContext, YoutubePlayer.class);

            intent.putExtra("id", videoId);

            mContext.startActivity(intent);
        }
    }

    /**
     * Counts the shown entries by kind, skipping loader nulls. Single entries count by newsType
     * "YouTube", "Article" or "Quote"; groups count only when typed "videos" or "articles", and
     * then only their "YouTube" and "Article" children. For example [Article, null, "videos" group
     * of 3 YouTube, Quote] gives youTubeCount 3, articleCount 1, quoteCount 1. A null newsType
     * throws NullPointerException at the switch.
     */
    public Map<String, Integer> getSkip() {

        Map<String, Integer> map = new HashMap<>();

        int youTubeCount = 0, articleCount = 0, quoteCount = 0;

        if (mNewsFeeds != null) {

            for (NewsFeed newsFeed : mNewsFeeds) {

                if (newsFeed != null) {

                    if (newsFeed.newsFeedGroup == null) {

                        switch (newsFeed.newsType) {

                            case "YouTube":
                                youTubeCount++;
                                break;

                            case "Article":
                                articleCount++;
                                break;

                            case "Quote":
                                quoteCount++;
                                break;
                        }

                    } else {

                        if (newsFeed.type != null && (
                                newsFeed.type.equals("videos") ||
                                        newsFeed.type.equals("articles"))) {

                            for (NewsFeed groupItem : newsFeed.newsFeedGroup) {

                                switch (groupItem.newsType) {

                                    case "YouTube":
                                        youTubeCount++;
                                        break;

                                    case "Article":
                                        articleCount++;
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }

        map.put("youTubeCount", youTubeCount);
        map.put("articleCount", articleCount);
        map.put("quoteCount", quoteCount);

        return map;
    }

    public int randomNumberFromInterval(int min, int max) {

        // Math.random is in [0, 1); for min 1 and max 6 the product lies in [0, 6), truncates to 0
        // to 5, and adding min gives 1 to 6 inclusive.
        return min + (int) (Math.random() * (max - min + 1));
    }

    /**
     * Appends to both lists and makes the shown list if needed. Entries go after whatever is last,
     * so a loader added by addNull should be removed first to stay at the end.
     */
    public void addNewsFeeds(List<NewsFeed> newsFeeds) {

        if (mNewsFeeds == null) {

            mNewsFeeds = new ArrayList<>();

            mNewsFeedsFull = new ArrayList<>();
        }

        mNewsFeedsFull.addAll(newsFeeds);

        // A copy is added so the caller's list is not shared with mNewsFeeds.
        mNewsFeeds.addAll(new ArrayList<>(newsFeeds));

        notifyDataSetChanged();
    }

    public void setCategoryList(List<Category> categoryList) {

        // The list is copied, so later changes by the caller do not reach the adapter; a null
        // argument throws NullPointerException.
        mCategoryList = new ArrayList<>(categoryList);

        notifyDataSetChanged();
    }

    /**
     * The search source becomes a copy while the shown list is the caller's own object, as in the
     * constructor.
     */
    public void setNewsFeeds(List<NewsFeed> newsFeedList) {

        mNewsFeedsFull = new ArrayList<>(newsFeedList);

        mNewsFeeds = newsFeedList;

        notifyDataSetChanged();
    }

    /**
     * Clears only the shown list, leaves mNewsFeedsFull as it was and sends no change notice, so
     * the caller must refresh the view.
     */
    public void emptyNewsFeedsArray() {

        if (mNewsFeeds != null) {

            mNewsFeeds.clear();
        }
    }

    /**
     * A null entry is drawn as the loader by getItemViewType; expects mNewsFeeds to exist.
     */
    public void addNull() {

        mNewsFeeds.add(null);

        notifyItemInserted(mNewsFeeds.size() - 1);
    }

    /**
     * Removes the last entry whatever it is, so it must be the loader from addNull and the list
     * must not be empty. With 11 entries, index 10 goes, the size drops to 10, and
     * notifyItemRemoved(10) names the old index.
     */
    public void removeNull() {

        mNewsFeeds.remove(mNewsFeeds.size() - 1);

        notifyItemRemoved(mNewsFeeds.size());
    }

    public int convertDpToPixels(Context context, int valueInDp) {

        // The result is truncated, not rounded; 15dp at density 1.5 is 22.5 and becomes 22 pixels.
        return (int) (valueInDp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Scans the whole list, so when ids repeat the last match wins; no match returns "". Callers
     * check that mCategoryList is non-null before calling.
     */
    public String getCategoryName(String categoryId) {

        String categoryTitle = "";

        for (Category category :
                mCategoryList) {

            if (category.getId().equals(categoryId)) {

                categoryTitle = category.getName();
            }
        }

        return categoryTitle;
    }

    private void showToastMessage(String toastMessage) {

        Toast.makeText(mContext, toastMessage, Toast.LENGTH_SHORT).show();
    }
}
