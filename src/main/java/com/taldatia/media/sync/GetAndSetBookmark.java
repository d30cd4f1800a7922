/*
 * Moves bookmarks between the local article database and the backend's per-user bookmark list.
 * onlyAddBookmarksToRemote reads every bookmarked article id with its folder and posts them as one
 * JSON array. getBookmarksFromRemote downloads that array, inserts each entry into the database
 * and merges the folder names into the "bookmarks_folder_list" preference. Both queue work on one
 * shared static thread, so calls run in the order they were submitted and never overlap. Each call
 * ends in onFailure when a step throws, or otherwise in onSuccess.
 */
package com.taldatia.media.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseUser;
import com.taldatia.media.Bookmark;
import com.taldatia.media.db.ArticleDatabaseHelper;
import com.taldatia.media.db.KnapColumns;
import com.taldatia.media.loaders.AbstractLoader;
import com.taldatia.media.utils.Log;
import com.taldatia.media.utils.Utils;
import com.taldatia.media.utils.VolleyCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps a signed-in user's bookmarks on the backend ({base}bookmarks/{uid}, a JSON array of
 * {"articleId", "folder"}). Both calls run on one background thread, one after the other, and the
 * callback is called on that thread.
 */
public class GetAndSetBookmark {
    private static final String TAG = GetAndSetBookmark.class.getSimpleName();
    /**
     * Content type of the POST body that carries the bookmark array.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Name of the default folder: sent for a local bookmark with no folder, passed as the fallback
     * when reading a remote entry's folder, and put at the front of the folder list when absent.
     */
    private static final String ALL_BOOKMARKS = "All Bookmarks";

    /**
     * Static, so all instances share this one thread and their jobs queue one after another.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context mContext;

    public GetAndSetBookmark(Context context) {
        // Keeps the application context so an instance created from an activity does not hold that
        // activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Pushes every local bookmark to the user's list on the backend. Its one caller,
     * BookMarkSyncWorker, passes false for alsoGetBookmarks: nothing is read back.
     */
    public void onlyAddBookmarksToRemote(final FirebaseUser user, final VolleyCallback callback,
                                         final boolean alsoGetBookmarks) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The whole local set goes in one POST; two bookmarks give a two-element
                    // array, and an empty database posts "[]".
                    JSONArray local = readLocalBookmarks();
                    Request request = new Request.Builder()
                            .url(bookmarksUrl(user))
                            .post(RequestBody.create(JSON, local.toString()))
                            .build();
                    // An exception from the database read or the request lands in the catch;
                    // onSuccess sits outside the try, so an exception thrown by the callback
                    // itself is not reported as onFailure.
                    AbstractLoader.call(request);
                    Log.d(TAG, "Pushed %d bookmarks", local.length());
                } catch (Exception e) {
                    Log.e(TAG, "Unable to push the bookmarks", e);
                    callback.onFailure();
                    return;
                }
                callback.onSuccess();
            }
        });
    }

    /**
     * Fetches the user's bookmarks from the backend into the database, and adds their folders to
     * the folder list.
     */
    public void getBookmarksFromRemote(final FirebaseUser user, final VolleyCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder().url(bookmarksUrl(user)).build();
                    // A body that is not a JSON array throws here, before any row is written, and
                    // the call reports failure.
                    saveBookmarks(new JSONArray(AbstractLoader.call(request)));
                } catch (Exception e) {
                    Log.e(TAG, "Unable to fetch the bookmarks", e);
                    callback.onFailure();
                    return;
                }
                callback.onSuccess();
            }
        });
    }

    private HttpUrl bookmarksUrl(FirebaseUser user) {
        // addPathSegment encodes the uid as a single segment, so the URL is always the base plus
        // bookmarks/uid with no extra path levels.
        return HttpUrl.get(AbstractLoader.backendUrl(mContext)).newBuilder()
                .addPathSegment("bookmarks")
                .addPathSegment(user.getUid())
                .build();
    }

    private JSONArray readLocalBookmarks() throws Exception {
        JSONArray array = new JSONArray();
        Cursor cursor = ArticleDatabaseHelper.getInstance(mContext).getAllBookmarkArticleIds();
        try {
            // A null cursor and an empty result both leave the array empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String folder = cursor.getString(cursor.getColumnIndexOrThrow(KnapColumns.BOOKMARK_FOLDER));
                    JSONObject object = new JSONObject();
                    object.put("articleId", cursor.getString(cursor.getColumnIndexOrThrow(KnapColumns.ARTICLE_ID)));
                    // TextUtils.isEmpty covers null too, so the backend never gets an empty folder
                    // name.
                    object.put("folder", TextUtils.isEmpty(folder) ? ALL_BOOKMARKS : folder);
                    array.put(object);
                } while (cursor.moveToNext());
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return array;
    }

    /**
     * Bookmarks already stored keep their folder. New folders are appended to the preference
     * "bookmarks_folder_list", which starts with "All Bookmarks".
     */
    private void saveBookmarks(JSONArray remote) {
        ArticleDatabaseHelper db = ArticleDatabaseHelper.getInstance(mContext);
        List<String> folders = new ArrayList<>();
        for (int i = 0; i < remote.length(); i++) {
            JSONObject object = JsonUtils.getJSONObject(remote, i);
            Bookmark bookmark = new Bookmark(JsonUtils.getString(object, "articleId"),
                    JsonUtils.getString(object, "folder", ALL_BOOKMARKS));
            // Entries without an article id are neither stored nor counted toward folders.
            if (TextUtils.isEmpty(bookmark.getArticleId())) {
                continue;
            }
            db.insertBookmarkArticleId(bookmark.getArticleId(), bookmark.getFolderName());
            // Collects each folder name once in first-seen order; entries in folders A, B, A give
            // [A, B].
            if (!TextUtils.isEmpty(bookmark.getFolderName()) && !folders.contains(bookmark.getFolderName())) {
                folders.add(bookmark.getFolderName());
            }
        }
        // The count is the array length, which includes entries skipped for a missing id.
        Log.d(TAG, "Stored %d remote bookmarks", remote.length());
        addFolders(folders);
    }

    private void addFolders(List<String> newFolders) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String stored = prefs.getString("bookmarks_folder_list", null);
        List<String> folders = new ArrayList<>();
        if (!TextUtils.isEmpty(stored)) {
            // The stored value is read back by splitting on commas.
            folders.addAll(Arrays.asList(stored.split(",")));
        }
        // Added at index 0 only when missing; if it is already stored anywhere, it keeps its
        // place.
        if (!folders.contains(ALL_BOOKMARKS)) {
            folders.add(0, ALL_BOOKMARKS);
        }
        // New names go after the stored ones, skipping duplicates; stored "All Bookmarks,Work"
        // plus [Work, Travel] gives [All Bookmarks, Work, Travel].
        for (String folder : newFolders) {
            if (!folders.contains(folder)) {
                folders.add(folder);
            }
        }
        // Written even when no new folder was found, so a missing preference ends up holding at
        // least "All Bookmarks"; apply saves in the background.
        prefs.edit().putString("bookmarks_folder_list", Utils.arrayToString(folders)).apply();
    }
}
