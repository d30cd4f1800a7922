/*
 * Shows one article (a Knapp) as a card and turns taps on it into video playback, the detail
 * screen, sharing, bookmarking or a reload filtered by category or tag. The view fields are
 * assigned from outside this class, and bindData then fills them. If no Knapp was supplied,
 * bindData restarts a loader built from articleId and runs again when the loader delivers.
 * Bookmark state comes from three places: a database lookup on bind, a BookmarkArticle task whose
 * outcome arrives in onPostExecute, and the detail screen's result handled by handleDetailResult.
 * Navigation is handed to the host, which is cast to MainActivity or MainActivity_.
 */
package com.taldatia.media;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.taldatia.media.db.ArticleDatabaseHelper;
import com.taldatia.media.extras.AppRater;
import com.taldatia.media.extras.ListDialog;
import com.taldatia.media.loaders.KnappLoader;
import com.taldatia.media.pojo.Knapp;
import com.taldatia.media.signup.LoginActivity;
import com.taldatia.media.tasks.AbstractAsyncTask;
import com.taldatia.media.tasks.BookmarkArticle;
import com.taldatia.media.tasks.TaskFragment;
import com.taldatia.media.utils.Log;
import com.taldatia.media.utils.Utils;
import com.taldatia.media.utils.UtilsWithContext;

import in.uncod.android.bypass.Bypass;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SummaryFragment extends Fragment implements LoaderManager.LoaderCallbacks<Knapp> {
    private static final String TAG = SummaryFragment.class.getSimpleName();
    /**
     * The article being shown; null until it is supplied as an argument or delivered by the
     * loader, and bindData treats null as "load it first".
     */
    Knapp knapp;
    /**
     * Id that onCreateLoader uses to fetch the article when knapp is null; every successful bind
     * overwrites it with knapp.articleId.
     */
    public String articleId;
    /**
     * When true, maybeShowTutorial dims the card and shows an overlay that a tap dismisses.
     */
    boolean showTutorial = false;
    FrameLayout summary_layout;
    TextView titleView;
    TextView summary;
    TextView category;
    TextView subCategory;
    TextView tagView;
    TextView dateView;
    ImageView cover;
    ImageView summaryPlay;
    ImageView btnBookmarked;
    FloatingActionButton share;
    View no_internet;
    View loading;
    View content_main;
    RelativeLayout relativeLayout;
    View viewLine;
    FrameLayout frameLayout;
    /**
     * Last value passed to setUserVisibleHint; showInAppNotifications only shows spotlights while
     * this is true.
     */
    private boolean isVisibleToUserGlobal;
    /**
     * Copied from knapp in bindData; videoURL decides whether the play button appears and what
     * summaryVideo opens.
     */
    String imageURL, videoURL;
    /**
     * Set in bindData, so bookmark() relies on bindData having run first.
     */
    private FirebaseAuth mAuth;

    void summaryPlay() {
        summaryVideo();
    }

    /**
     * Opens the in-app player only for URLs that contain "youtube" and yield an id. Any other
     * video URL is ignored without feedback, and when offline a snackbar is shown instead.
     */
    void summaryVideo() {
        if (!UtilsWithContext.isConnected()) {
            Snackbar.make(content_main, getString(R.string.message_check_connection), Snackbar.LENGTH_LONG).show();
            return;
        }

        if (videoURL != null && videoURL.contains("youtube")) {
            String videoId = getYoutubeId(videoURL);
            if (videoId != null) {
                Intent i = new Intent(getContext(), YoutubePlayer.class);
                i.putExtra("id", videoId);
                getContext().startActivity(i);
            }
        }
    }

    // Extracts the video id from a YouTube watch, videos or embed URL
    private String getYoutubeId(String videoURL) {
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(videoURL);
        // find() takes the first match only; a URL with none of the three prefixes returns null,
        // and summaryVideo then does nothing.
        if (matcher.find())
            return matcher.group();
        else
            return null;
    }

    /**
     * An article with an empty summary does not open the detail screen; the user is told it is a
     * single-page article instead.
     */
    public void launchDetails() {

        if (!TextUtils.isEmpty(knapp.summary)) {
            UtilsWithContext.firebaseEvent(knapp, "summary", "detail", null, FirebaseAnalytics.Event.SELECT_CONTENT);
            // Request code 65 is the code onActivityResult matches to route the detail screen's
            // result into handleDetailResult.
            DetailsActivity_.intent(this).knapp(knapp).startForResult(65);
            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        } else
            Snackbar.make(summary_layout, R.string.message_single_page_article, Snackbar.LENGTH_LONG).show();
    }


    /**
     * With RESULT_OK, a null bookmarkFlag means the detail screen returned no bookmark extra, so
     * the activity is asked to remove the current item and move on. A non-null flag only refreshes
     * the bookmark icon, with 0 meaning not bookmarked. Other result codes do nothing beyond the
     * rating and search calls above.
     */
    void handleDetailResult(int resultCode, Byte bookmarkFlag) {
        Log.d(TAG, "Handling message to move forward");
        AppRater.app_launched(getActivity());
        ((MainActivity) getActivity()).showSearchInApp();
        switch (resultCode) {
            default:
                break;
            case Activity.RESULT_OK:
                if (bookmarkFlag == null)
                    ((MainActivity) getActivity()).removeCurrentAndMove();
                else {
                    updateBookmarkImage(bookmarkFlag != 0);
                }
                break;
        }
    }

    public void checkCurrentFragment() {
        ((MainActivity) getActivity()).invokeSummaryToLaunchDetails();
    }

    /**
     * Asks the host activity to reload content for the shown category with an empty tag.
     */
    public void restartActivityWithCategory() {
        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
        intent.putExtra("topic", category.getText());
        intent.putExtra("subCategory", "");
        ((MainActivity_) getActivity()).restartLoaderMethod(category.getText().toString(), "");
    }

    public void restartActivityWithTag() {
        String topTag = null;
        try {
            // Drops the first two characters of the displayed tag text. One-character text makes
            // subSequence throw, which is caught and leaves topTag null; exactly two characters
            // give an empty tag. In both cases nothing is reloaded.
            topTag = String.valueOf(tagView.getText().subSequence(2, tagView.getText().length()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(topTag)) {
            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
            intent.putExtra("tag", topTag);
            intent.putExtra("topic", "");
            intent.putExtra("subCategory", "");
            ((MainActivity_) getActivity()).restartLoaderMethod("", topTag);
        }
    }

    /**
     * Reloads by the sub-category text, passed in the same argument slot as a category.
     */
    public void restartActivityWithSubCategory() {
        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
        intent.putExtra("topic", subCategory.getText());
        ((MainActivity_) getActivity()).restartLoaderMethod(subCategory.getText().toString(), "");
    }

    void shareKnapp() {
        try {
            // The share button stays unclickable until onResume re-enables it, which blocks
            // repeated taps while the chooser is open.
            share.setClickable(false);
            summary_layout.destroyDrawingCache();
            summary_layout.setDrawingCacheEnabled(true);
            // A null intent from the helper counts as failure; any exception while building or
            // launching the chooser leads to the same "unable to share" snackbar.
            Intent intent = UtilsWithContext.shareKnapp(knapp.title, knapp.articleUrl, knapp.articleId, knapp.summary, null);
            if (intent != null) startActivity(Intent.createChooser(intent, "Share Knapps"));
            else
                Snackbar.make(summary_layout, R.string.unable_to_share, Snackbar.LENGTH_LONG).show();
            UtilsWithContext.firebaseEvent(knapp, "detail", null, null, "share");
        } catch (Exception e) {
            Log.e(TAG, "Exception occured while sharing %s", e);
            Snackbar.make(summary_layout, R.string.unable_to_share, Snackbar.LENGTH_LONG).show();
        }
    }


    /**
     * Signed-out users are sent to login and no bookmark change is made.
     */
    public void bookmark() {
        FirebaseUser user = mAuth.getCurrentUser();
        if (user != null) {
            toggleBookmark(knapp, null, false);
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    public void toggleBookmark(Knapp knapp, String folderName, boolean isNewFolder) {
        UtilsWithContext.firebaseEvent(knapp, "summary", null, null, "bookmarked");
        // Reads the comma-separated folder list from preferences. For example, "All
        // Bookmarks,Reading" gives two folders, so an unbookmarked article opens the folder picker
        // instead of being saved. With zero or one folder, or when the article is already
        // bookmarked, a BookmarkArticle task runs directly in the "All Bookmarks" folder unless a
        // name is given.
        String bookmarkFolders = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("bookmarks_folder_list", null);
        String[] folders = null;
        if (!TextUtils.isEmpty(bookmarkFolders)) {
            folders = bookmarkFolders.split(",");
        }
        if (folders != null && folders.length > 1 && knapp.bookmarked == 0) {
            String folder = getBookmarkFolder(knapp.articleId);
            showListDialog(folders, folder);
        } else {
            // The task is handed the fragment tagged "task_fragment" if the manager has one;
            // otherwise the lookup gives null.
            TaskFragment taskFragment = (TaskFragment) getFragmentManager().findFragmentByTag("task_fragment");
            AbstractAsyncTask bookmarkTask = new BookmarkArticle(getContext());
            bookmarkTask.taskFragment = taskFragment;
            bookmarkTask.execute(new Bookmark(knapp, (folderName == null ? "All Bookmarks" : folderName), isNewFolder));
        }
    }

    /**
     * Long-press handler; it only records the analytics event.
     */
    public void bookmarkWithFolder() {
        UtilsWithContext.firebaseEvent(knapp, "summary", null, null, "bookmarked");
    }

    /**
     * The article's current folder, passed to the picker as the preselected choice.
     */
    private String getBookmarkFolder(String articleId) {
        return ArticleDatabaseHelper.getInstance(getContext()).getBookmarkFolder(articleId);
    }

    /**
     * Takes Object because onPostExecute passes the task result through unchanged; a non-Boolean
     * argument fails the cast.
     */
    private void updateBookmarkImage(Object isBookmarked) {
        if ((Boolean) isBookmarked) {
            btnBookmarked.setImageResource(R.drawable.bookmark_full);
        } else {
            btnBookmarked.setImageResource(R.drawable.bookmark_empty);
        }
    }

    /**
     * Only ever marks the article as bookmarked; a false result leaves knapp.bookmarked and the
     * icon as they were. The isAdded check skips the update when the fragment was removed while
     * the lookup ran.
     */
    void updateBookmark(boolean isBookmarked) {
        if (isAdded() && isBookmarked) {
            knapp.bookmarked = 1;
            btnBookmarked.setImageResource(R.drawable.bookmark_full);
        }
    }

    private void showListDialog(String[] folders, String currentFolder) {
        ListDialog dialog = ListDialog.newInstance(folders, currentFolder, knapp);
        dialog.show(getActivity().getSupportFragmentManager(), "Select a folder");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KnappApplication.watch(this, getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the share button that shareKnapp made unclickable.
        share.setEnabled(true);
        share.setClickable(true);
    }

    /**
     * Looks up the bookmark state in the database off the main thread and applies it through
     * updateBookmark.
     */
    class UpdateBookmark extends AsyncTask<String, Void, Boolean> {


        @Override
        protected Boolean doInBackground(String... params) {
            String articleId = params[0];
            return ArticleDatabaseHelper.getInstance(getContext()).isKnappBookmarked(articleId);
        }

        @Override
        protected void onPostExecute(Boolean isBookmarked) {
            updateBookmark(isBookmarked);
        }
    }

    /**
     * Handles completion of a BookmarkArticle task and ignores other task types. On success the
     * result must be a Boolean. It is stored in knapp.bookmarked as 1 or 0, so the next toggle
     * sees the new state.
     */
    public void onPostExecute(AsyncTask asyncTask, Throwable ex, Object result) {
        if (asyncTask instanceof BookmarkArticle) {
            if (ex != null) {
                Log.wtf(TAG, "bookmark failed", ex);
                Toast.makeText(getContext(), R.string.message_bookmark_failed, Toast.LENGTH_SHORT).show();
            } else {
                boolean isBookmarked = (boolean) result;
                knapp.bookmarked = (byte) (isBookmarked ? 1 : 0);
                String message = (isBookmarked ? getString(R.string.message_bookmark_saved) : getString(R.string.message_bookmark_removed));
                Snackbar.make(summary_layout, message, Snackbar.LENGTH_LONG).show();
                updateBookmarkImage(result);
            }
        }
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Runs once the views are bound. The early return leaves the loading view visible until
     * onLoadFinished supplies the article and calls this again.
     */
    public void bindData() {
        mAuth = FirebaseAuth.getInstance();
        if (knapp == null) {
            Log.d(TAG, "bindData: knapp is null restarting loader");
            loading.setVisibility(View.VISIBLE);
            // Loader id 95; restartLoader drops any earlier load, so a fresh KnappLoader is built
            // for the current articleId.
            getLoaderManager().restartLoader(95, null, this);
            return;
        } else {
            loading.setVisibility(View.GONE);
            content_main.setVisibility(View.VISIBLE);
        }
        articleId = knapp.articleId;
        new UpdateBookmark().execute(knapp.articleId);
        titleView.setText(knapp.title);
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The font-size preference picks a dimension resource by name; the default "1" resolves to
        // title_size_1. The stored value must have matching title_size_ and text_size_ dimensions.
        String titleSize = "title_size_" + mPrefs.getString("fontSizelist", "1");
        final int titleSizeId = getResources().getIdentifier(titleSize, "dimen", getActivity().getPackageName());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(titleSizeId));
        // The tag is hidden and the category shown by default; when a sub-category exists, the
        // category label is hidden and the sub-category shown instead.
        tagView.setVisibility(View.INVISIBLE);
        category.setVisibility(View.VISIBLE);
        subCategory.setVisibility(View.VISIBLE);
        category.setText(knapp.category);
        if (!TextUtils.isEmpty(knapp.subCategory)) {
            category.setVisibility(View.GONE);
            subCategory.setText(knapp.subCategory);
        }
        dateView.setText(Utils.formatCreatedDate(knapp.createdDate));
        String summaryText = Utils.stripHtml(knapp.summary);
        // With a summary, its markdown is rendered into the text view and the cover is
        // center-cropped; without one, the summary view is removed and the cover is fitted whole.
        if (!TextUtils.isEmpty(summaryText)) {
            Bypass bypass = UtilsWithContext.bypass();
            summary.setMinHeight((int) getResources().getDimension(R.dimen.summary_height));
            summary.setText(bypass.markdownToSpannable(summaryText));
            String textSize = "text_size_" + mPrefs.getString("fontSizelist", "1");
            final int textSizeId = getResources().getIdentifier(textSize, "dimen", getActivity().getPackageName());
            summary.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(textSizeId));
            Glide.with(this).load(knapp.imageUrl).apply(RequestOptions.fitCenterTransform()).apply(new RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).centerCrop()).into(cover);
        } else {
            summary.setVisibility(View.GONE);
            Glide.with(this).load(knapp.imageUrl).apply(RequestOptions.fitCenterTransform()).apply(new RequestOptions().placeholder(R.drawable.placeholder).error(R.drawable.placeholder).fitCenter()).into(cover);
        }
        share.bringToFront();
        btnBookmarked.setVisibility(View.VISIBLE);
        imageURL = knapp.imageUrl;
        videoURL = knapp.videoUrl;
        // The play button is only ever made visible here, never hidden.
        if (videoURL != null && videoURL.contains("youtube")) summaryPlay.setVisibility(View.VISIBLE);
    }

    @Override
    public Loader<Knapp> onCreateLoader(int id, Bundle args) {
        Log.d(TAG, "onCreateLoader: ");
        // The loader is built from articleId, which must already be set when bindData finds knapp
        // null.
        return new KnappLoader(getContext(), articleId);
    }

    @Override
    public void onLoadFinished(Loader<Knapp> loader, Knapp data) {
        Log.d(TAG, "onLoadFinished: ");
        // A null result replaces the spinner with the no-internet view and leaves knapp null.
        if (data == null) {
            loading.setVisibility(View.GONE);
            no_internet.setVisibility(View.VISIBLE);
            Log.w(TAG, "onLoadFinished: Unable to find the article. returning");
            return;
        }
        // Only the first delivery is bound; a later one while knapp is set is logged and dropped.
        if (knapp == null) {
            knapp = data;
            bindData();
        } else Log.wtf(TAG, "Loader called when the data is present. Ignoring");
    }

    @Override
    public void onLoaderReset(Loader<Knapp> loader) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisibleToUserGlobal = isVisibleToUser;
    }

    /**
     * A tap on the overlay hides it and restores full opacity to the card dimmed to 0.1 below;
     * getView() must be non-null here.
     */
    public void maybeShowTutorial() {
        if (showTutorial) {
            getView().findViewById(R.id.llOverlay_fragment).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.llOverlay_fragment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getView().findViewById(R.id.llOverlay_fragment).setVisibility(View.GONE);
                    getView().findViewById(R.id.summary_layout).setAlpha(1);
                }
            });
            getView().findViewById(R.id.summary_layout).setAlpha(0.1f);
        }
    }

    /**
     * Guides the user to bookmarking first, then sharing: the share spotlight is only considered
     * once "spotlight_bookmarks" is set and "spotlight_share" is not. Nothing shows while another
     * spotlight is flagged as running, and if that flag was never stored, a snackbar held by the
     * activity counts as running. Any exception is logged and swallowed.
     */
    void showInAppNotifications() {
        try {
            if (isAdded() && getActivity() != null) {
                FragmentActivity activity = getActivity();
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                boolean isAnySpotlightTourRunning = defaultSharedPreferences.getBoolean("is_spotlight_showing", ((MainActivity) activity).mSnackbar != null);
                if (isAnySpotlightTourRunning) return;
                if (isVisibleToUserGlobal && btnBookmarked != null && share != null) {
                    if (defaultSharedPreferences.getBoolean("spotlight_bookmarks", false) && !defaultSharedPreferences.getBoolean("spotlight_share", false))
                        ((MainActivity) activity).spotlight = ((MainActivity) activity).spotlightView(defaultSharedPreferences, share, "spotlight_share", R.string.spotlight_heading_share, R.string.spotlight_sub_heading_share);
                    if (!defaultSharedPreferences.getBoolean("spotlight_bookmarks", false))
                        ((MainActivity) activity).spotlight = ((MainActivity) activity).spotlightView(defaultSharedPreferences, btnBookmarked, "spotlight_bookmarks", R.string.spotlight_heading_bookmarks, R.string.spotlight_sub_heading_bookmarks);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred in spotlightview:: %s", e);
        }
    }
}
