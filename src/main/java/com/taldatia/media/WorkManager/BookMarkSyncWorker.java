/*
 * Runs as a WorkManager job that pushes locally stored bookmarks to the remote side for the
 * signed-in user and reports the result asynchronously. startWork wraps GetAndSetBookmark's
 * callback in a future, so the job ends only when onSuccess or onFailure is called. Success also
 * clears the bookmark-sync-needed flag. Failure, or having no signed-in user, ends the work as
 * failed and leaves the flag set.
 */
package com.taldatia.media.WorkManager;

import android.content.Context;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.taldatia.media.sync.GetAndSetBookmark;
import com.taldatia.media.utils.SharedPreferenceManager;
import com.taldatia.media.utils.VolleyCallback;

public class BookMarkSyncWorker extends ListenableWorker {
    private static final String TAG = "BookMarkSyncWorker";
    private GetAndSetBookmark getAndSetBookmark;
    /**
     * Read once when the worker is built, so a sign-in after that point is not seen by this run.
     */
    private FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
    SharedPreferenceManager prefManager;

    public BookMarkSyncWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        getAndSetBookmark = new GetAndSetBookmark(context);
        prefManager = new SharedPreferenceManager(context);
    }

    @Override
    public ListenableFuture<Result> startWork() {
        return CallbackToFutureAdapter.getFuture(completer -> {
            VolleyCallback callback = new VolleyCallback() {
                @Override
                public void onSuccess() {
                    completer.set(Result.success());
                    prefManager.setIsBookmarkSyncNeeded(false);
                }

                @Override
                public void onFailure() {
                    completer.set(Result.failure());
                }
            };
            if (user != null){
                getAndSetBookmark.onlyAddBookmarksToRemote(user, callback, false);
            }
            else {
               return completer.set(Result.failure());
            }
            return callback;
        });
    }
}
