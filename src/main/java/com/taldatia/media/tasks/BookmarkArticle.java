package com.taldatia.media.tasks;

import android.content.Context;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.taldatia.media.Bookmark;
import com.taldatia.media.WorkManager.BookMarkSyncWorker;
import com.taldatia.media.db.ArticleDatabaseHelper;
import com.taldatia.media.pojo.Knapp;
import com.taldatia.media.utils.Log;
import com.taldatia.media.utils.SharedPreferenceManager;

/**
 * Bookmarks or un-bookmarks one article in the given folder. The result is true when the article
 * ends up bookmarked. A Bookmark marked update (a folder picked in ListDialog) never removes: an
 * article already bookmarked is moved into the picked folder. After the change the bookmarks are
 * marked for sync and BookMarkSyncWorker is enqueued.
 */
public class BookmarkArticle extends AbstractAsyncTask<Object, Void, Boolean> {
    private static final String TAG = BookmarkArticle.class.getSimpleName();

    private final Context mContext;

    public BookmarkArticle(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    protected Boolean doWork(Object... bookmarks) {
        // Object: the callers run it as a raw AbstractAsyncTask, which passes an Object[].
        Bookmark bookmark = (Bookmark) bookmarks[0];
        Knapp knapp = bookmark.getKnapp();
        String folder = bookmark.getFolderName();
        ArticleDatabaseHelper db = ArticleDatabaseHelper.getInstance(mContext);

        // false means the toggle removed an existing bookmark (or the insert failed).
        boolean bookmarked = db.toggleBookmark(knapp, folder, false);
        if (!bookmarked && bookmark.isUpdate()) {
            bookmarked = db.toggleBookmark(knapp, folder, true);
        }
        Log.d(TAG, "Article %s bookmarked %s in %s", knapp.articleId, bookmarked, folder);

        new SharedPreferenceManager(mContext).setIsBookmarkSyncNeeded(true);
        WorkManager.getInstance(mContext)
                .enqueue(new OneTimeWorkRequest.Builder(BookMarkSyncWorker.class).build());
        return bookmarked;
    }
}
