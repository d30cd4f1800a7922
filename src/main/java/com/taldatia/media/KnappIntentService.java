package com.taldatia.media;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;

import com.taldatia.media.db.ArticleDatabaseHelper;
import com.taldatia.media.utils.Log;

/**
 * Handles ACTION_DELETE by pruning articles older than seven days. Null intents and other actions
 * are ignored.
 */
public class KnappIntentService extends IntentService {

    public static final String ACTION_DELETE = "com.taldatia.media.action.DELETE_OLDER";
    private static final String TAG = KnappIntentService.class.getSimpleName();

    public KnappIntentService() {
        super("KnappIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Handling intent");
        if (intent == null) {
            // No intent to process
            return;
        }
        if (ACTION_DELETE.equals(intent.getAction())) {
            deleteOlder();
        }
    }

    private void deleteOlder() {
        Log.d(TAG, "Deleting older tasks");
        // The deletion runs on this service's worker thread, so onHandleIntent returns after it.
        new DeleteOlderTask().doInBackground();
    }

    class DeleteOlderTask extends AsyncTask<Void, Void, Void> {
        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param voids The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */

        @Override
        protected Void doInBackground(Void... voids) {
            long taskStartTime = System.currentTimeMillis();
            Log.d(TAG, "doInBackground: current time is %s", taskStartTime);
            ArticleDatabaseHelper db = ArticleDatabaseHelper.getInstance(KnappIntentService.this);
            // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms. This fits in an int, so the product does
            // not overflow before it is subtracted from the long.
            long deleteBeforeTime = taskStartTime - 7 * 24 * 60 * 60 * 1000;
            try {
                // Any failure is logged and swallowed, and the task always returns null.
                db.deleteOlderThan(deleteBeforeTime);
            } catch (Exception e) {
                Log.wtf(TAG, "Failed to delete the older items", e);
            }
            return null;
        }
    }
}
