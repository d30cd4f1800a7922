/*
 * Binds a list of NewsFeed items to a RecyclerView and gives each item one of two layouts: items
 * whose newsType is "Twitter" get the tweet layout and holder, and all others get the news card
 * layout. getItemViewType picks the type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder sends each holder by its class to showTwitterNewsFeeds or showNormalNewsFeeds.
 * Each clickable view calls the listener set through setOnItemClickListener, passing the stored
 * verticalPosition, the holder's current adapter position and the clicked view.
 */
package com.taldatia.media.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.taldatia.media.R;
import com.taldatia.media.newsfeed.recyclerViewItemClickListener.OnHorizontalRecyclerViewItemClickListener;
import com.taldatia.media.pojo.NewsFeed;
import com.taldatia.media.pojo.Url;
import com.taldatia.media.utils.Utils;

import java.util.List;

import org.joda.time.DateTime;

public class NewsFeedsHorizontalAxisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; the 0
     * returned for a null or empty list matches neither.
     */
    private static final int NORMAL_NEWSFEED  = 1;
    private static final int TWITTER_NEWSFEED = 2;

    private static final String TAG = "NewsFeedsHorizontalAxisAdapter";

    private Context               mContext;
    private List<NewsFeed>        mNewsFeeds;
    /**
     * Set only through setOnItemClickListener; every click handler below calls it without a null
     * check, so it must be set before the user can click.
     */
    OnHorizontalRecyclerViewItemClickListener itemClickListener;
    /**
     * Passed unchanged as the first argument of every click callback; it stays 0 until
     * setOnItemClickListener supplies another value.
     */
    private int verticalPosition = 0;

    /**
     * The list is stored as given, not copied, so getItemCount and the bind methods read its
     * current contents each time.
     */
    public NewsFeedsHorizontalAxisAdapter(Context mContext, List<NewsFeed> newsFeeds)
    {
        this.mContext = mContext;
        this.mNewsFeeds = newsFeeds;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Returns 0 for a null or empty list; getItemCount is then 0 too, so RecyclerView asks for
        // no position in that state.
        if( mNewsFeeds == null || mNewsFeeds.isEmpty() )
            return 0;

        final NewsFeed currentNewsFeedItem = mNewsFeeds.get(position);

        // Matching is exact and case-sensitive, so "twitter" in lower case gets the normal card
        // layout; a null newsType throws here.
        if (currentNewsFeedItem.newsType.equals("Twitter"))
        {
            return TWITTER_NEWSFEED;
        }
        else return NORMAL_NEWSFEED;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int i )
    {

        // Any type other than the two known codes, such as 0, yields null.
        if( i == NORMAL_NEWSFEED )
        {
            View view = LayoutInflater.from( parent.getContext() )
                    .inflate( R.layout.layout_newsfeed_horizontal_item, parent, false );
            return new NewsFeedViewHolder( view );
        }
        else if( i == TWITTER_NEWSFEED )
        {
            View view = LayoutInflater.from( parent.getContext() )
                    .inflate( R.layout.layout_twitter_news_feed_item_horizontal, parent, false );
            return new TwitterNewsFeedViewHolder( view );
        }
        else return null;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder viewHolder, int position )
    {
        // Dispatching on the holder class rather than the view type means each bind method only
        // receives the holder type it casts to.
        if (viewHolder instanceof NewsFeedViewHolder) {
            showNormalNewsFeeds((NewsFeedViewHolder) viewHolder, position);

        } else if (viewHolder instanceof  TwitterNewsFeedViewHolder) {

            showTwitterNewsFeeds((TwitterNewsFeedViewHolder) viewHolder, position);
        }
    }

    /**
     * Holders are recycled, so the verified badge and the tweet text are set both ways. The
     * listeners and author texts below are only set when their field is non-empty. tweetAuthor
     * must not be null.
     */
    private void showTwitterNewsFeeds(final TwitterNewsFeedViewHolder twitterNewsFeedViewHolder, int position)
    {
        final NewsFeed newsFeed = mNewsFeeds.get(position);

        //TwitterVerified
        if (newsFeed.tweetAuthor.isVerified()) twitterNewsFeedViewHolder.ivVerified.setVisibility(View.VISIBLE);
        else twitterNewsFeedViewHolder.ivVerified.setVisibility(View.GONE);

        // Glide shows the placeholder while loading and on error and fits the picture to the view;
        // the picture also passes clicks to the listener, like the card does.
        if (newsFeed.tweetAuthor.getProfileImageUrl() != null && !newsFeed.tweetAuthor.getProfileImageUrl().isEmpty())
        {
            Glide.with(mContext)
                    .load(newsFeed.tweetAuthor.getProfileImageUrl())
                    .apply(RequestOptions.fitCenterTransform())
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.placeholder)
                            .fitCenter())
                    .into(twitterNewsFeedViewHolder.ivProfileImageHolder);

            twitterNewsFeedViewHolder.ivProfileImageHolder.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // getAdapterPosition is read when the click happens, so it gives the holder's
                    // current position rather than the position it was bound at; RecyclerView
                    // returns NO_POSITION (-1) for a holder that is not bound.
                    itemClickListener.onHorizontalRecyclerViewItemClicked(verticalPosition, twitterNewsFeedViewHolder.getAdapterPosition(), view);
                }
            });
        }

        if(newsFeed.tweetAuthor.getName() != null && !newsFeed.tweetAuthor.getName().isEmpty())
        {
            twitterNewsFeedViewHolder.tvAuthorName.setText(newsFeed.tweetAuthor.getName());

            twitterNewsFeedViewHolder.tvAuthorName.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    itemClickListener.onHorizontalRecyclerViewItemClicked(verticalPosition,
                            twitterNewsFeedViewHolder.getAdapterPosition(), view);
                }
            });
        }

        if (newsFeed.tweetAuthor.getUsername() != null && !newsFeed.tweetAuthor.getUsername().isEmpty())
        {
            // The handle is shown with a leading @, so username abc becomes @abc.
            twitterNewsFeedViewHolder.tvAuthorUsername.setText("@" + newsFeed.tweetAuthor.getUsername());

            twitterNewsFeedViewHolder.tvAuthorUsername.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onHorizontalRecyclerViewItemClicked(verticalPosition,
                            twitterNewsFeedViewHolder.getAdapterPosition(), view);
                }
            });
        }

        if(newsFeed.text != null && !newsFeed.text.isEmpty())
        {
            String tempText = newsFeed.text;

            if (newsFeed.entities != null)
            {
                if (newsFeed.entities.getUrls() != null)
                {
                    if (!newsFeed.entities.getUrls().isEmpty())
                    {
                        // Each entity's url is swapped for its display form with String.replace,
                        // which replaces every occurrence; for example, text "read S" with url S
                        // and display D becomes "read D". A null url or display value throws.
                        for (Url iterateUrl: newsFeed.entities.getUrls())
                        {
                            tempText = tempText.replace(iterateUrl.getUrl(), iterateUrl.getDisplayUrl());
                        }
                    }
                }
            }

            twitterNewsFeedViewHolder.tvText.setText(tempText);
        }
        else
        {
            twitterNewsFeedViewHolder.tvText.setText( "" );
        }

        if(newsFeed.isoDate != null && !newsFeed.isoDate.isEmpty())
        {
            // Joda parses isoDate as ISO-8601 and the result goes to Utils.formatCreatedDate as
            // epoch milliseconds; a malformed string throws from parse.
            twitterNewsFeedViewHolder.tvPublishedTime.setText(Utils.formatCreatedDate(DateTime.parse(newsFeed.isoDate).getMillis()));
        }

        // The whole card calls the listener with the same first two arguments as the author views,
        // so only the view argument differs between them.
        twitterNewsFeedViewHolder.llCardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onHorizontalRecyclerViewItemClicked(verticalPosition,
                        twitterNewsFeedViewHolder.getAdapterPosition(), view);
            }
        });
    }

    /**
     * Fills the news card with the play icon for YouTube, the title, the source text, the source
     * logo and a main image. The main image comes from imageURL for Articles and from the high
     * thumbnail for every other type. An item with an empty newsType is left unbound and gets no
     * click listener, and a null newsType throws.
     */
    public void showNormalNewsFeeds(final NewsFeedViewHolder newsFeedViewHolder, int position)
    {
        if( mNewsFeeds.get( position ).newsType.isEmpty() )
        {
            return;
        }

        final NewsFeed newsFeedItem = mNewsFeeds.get( position );

        // The play overlay is set both ways because holders are recycled.
        if( newsFeedItem.newsType.equals( "YouTube" ) )
        {
            newsFeedViewHolder.ivPlay.setVisibility( View.VISIBLE );
        }
        else
        {
            newsFeedViewHolder.ivPlay.setVisibility( View.GONE );
        }

        if( !TextUtils.isEmpty( newsFeedItem.title ) )
        {
            // The title passes through Utils.getStringFormatted before display, while the source
            // text is shown unchanged.
            String newsTitle = Utils.getStringFormatted( newsFeedItem.title );

            newsFeedViewHolder.tvTitle.setText( newsTitle );
        }
        else
        {
            newsFeedViewHolder.tvTitle.setText( "" );
        }

        if( !TextUtils.isEmpty( newsFeedItem.source ) )
        {
            String newsSource = newsFeedItem.source;
            newsFeedViewHolder.tvSource.setText( newsSource );
        }
        else
        {
            newsFeedViewHolder.tvSource.setText( "" );
        }

        // A recycled holder may still show another item's pictures; an item without them shows
        // none.
        Glide.with( mContext ).clear( newsFeedViewHolder.ivSource );
        Glide.with( mContext ).clear( newsFeedViewHolder.ivImage );

        if( newsFeedItem.sourceImageUrl != null )
        {
            if( !newsFeedItem.sourceImageUrl.isEmpty() )
            {
                Glide.with( mContext )
                        .load( newsFeedItem.sourceImageUrl )
                        .apply( new RequestOptions()
                                .placeholder( R.drawable.placeholder )
                                .error( R.drawable.placeholder )
                                .fitCenter() )
                        .into( newsFeedViewHolder.ivSource );
            }
        }

        // Only "Article" items use imageURL; every other type, YouTube included, takes
        // thumbnails.getHigh(). If the chosen URL is null or empty, ivImage stays cleared from the
        // step above.
        if( newsFeedItem.newsType.equals( "Article" ) )
        {
            if( newsFeedItem.imageURL != null )
            {
                if( !newsFeedItem.imageURL.isEmpty() )
                {
                    Glide.with( mContext )
                            .load( newsFeedItem.imageURL )
                            .apply( new RequestOptions()
                                    .placeholder( R.drawable.placeholder )
                                    .error( R.drawable.placeholder )
                                    .fitCenter() )
                            .into( newsFeedViewHolder.ivImage );
                }
            }
        }
        else
        {
            if( newsFeedItem.thumbnails != null )
            {
                if( newsFeedItem.thumbnails.getHigh() != null )
                {
                    if( !newsFeedItem.thumbnails.getHigh().isEmpty() )
                    {
                        Glide.with( mContext )
                                .load( newsFeedItem.thumbnails.getHigh() )
                                .apply( new RequestOptions()
                                        .placeholder( R.drawable.placeholder )
                                        .error( R.drawable.placeholder )
                                        .fitCenter() )
                                .into( newsFeedViewHolder.ivImage );
                    }
                }
            }
        }

        // Set again on every bind; the position is read when the click happens, not captured from
        // this bind.
        newsFeedViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onHorizontalRecyclerViewItemClicked(verticalPosition,
                        newsFeedViewHolder.getAdapterPosition(), view);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty.
        return null == mNewsFeeds ? 0 : mNewsFeeds.size();
    }

    /**
     * Both values are read inside the click handlers when a click happens, so a later call also
     * changes what rows that are already bound report.
     */
    public void setOnItemClickListener(OnHorizontalRecyclerViewItemClickListener listener, int verticalPosition )
    {
        this.itemClickListener = listener;
        this.verticalPosition = verticalPosition;
    }

    /**
     * Inner holder for the news card layout; its private fields are reachable from the enclosing
     * adapter.
     */
    public class NewsFeedViewHolder extends RecyclerView.ViewHolder
    {

        private ImageView ivSource;

        private TextView tvTitle, tvSource;

        private ImageView ivPlay;

        private ImageView ivImage;

        private CardView cardView;

        public NewsFeedViewHolder( View itemView )
        {
            super( itemView );

            this.tvTitle = itemView.findViewById( R.id.tv_title_horizontal_item );
            this.tvSource = itemView.findViewById( R.id.tv_source_horizontal_item );
            this.ivImage = itemView.findViewById( R.id.iv_img_horizontal_item );
            this.ivSource = itemView.findViewById( R.id.iv_source_logo_horizontal_item );
            this.ivPlay = itemView.findViewById( R.id.iv_play_horizontal_item );
            this.cardView = itemView.findViewById( R.id.cv_horizontal_item );
        }
    }

    /**
     * Static holder for the tweet layout; its views are public and looked up once for each
     * inflated view.
     */
    public static class TwitterNewsFeedViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView ivVerified;
        public ImageView ivProfileImageHolder;
        public TextView tvText;
        public TextView tvAuthorName;
        public TextView tvAuthorUsername;
        public TextView tvPublishedTime;
        public LinearLayout llCardContainer;

        public TwitterNewsFeedViewHolder(View itemView)
        {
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

}
