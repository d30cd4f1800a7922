package com.taldatia.media.tasks;

import android.os.AsyncTask;

/**
 * AsyncTask whose work may throw. The exception is caught and, with the result, handed to
 * taskFragment on the main thread; with no taskFragment the outcome is dropped.
 */
public abstract class AbstractAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public TaskFragment taskFragment;

    private Throwable exception;

    protected abstract Result doWork(Params... params) throws Exception;

    @Override
    protected final Result doInBackground(Params... params) {
        try {
            return doWork(params);
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (taskFragment != null) {
            taskFragment.onPostExecute(this, exception, result);
        }
    }
}
