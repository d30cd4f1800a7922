package com.taldatia.media.tasks;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.taldatia.media.SummaryFragment;
import com.taldatia.media.utils.Log;

/**
 * Retained fragment without a view, added by MainActivity under the tag "task_fragment". It
 * outlives configuration changes, so a task that finishes later still reaches the activity of
 * the moment: the result goes to the summary card the reader is looking at.
 */
public class TaskFragment extends Fragment {
    private static final String TAG = TaskFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    /**
     * Hands the outcome to the visible SummaryFragment of the activity. Nothing happens while
     * detached or when no summary card is visible.
     */
    public void onPostExecute(AsyncTask task, Throwable ex, Object result) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Log.w(TAG, "Not attached, dropping the result of %s", task);
            return;
        }
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SummaryFragment && fragment.getUserVisibleHint()) {
                ((SummaryFragment) fragment).onPostExecute(task, ex, result);
                return;
            }
        }
        Log.w(TAG, "No visible summary card for the result of %s", task);
    }
}
