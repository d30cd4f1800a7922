/*
 * Dialog that lists folder names as single-choice items and bookmarks an item into the folder the
 * user taps. newInstance stores the entries, an optional current value and the Knapp in the
 * arguments, and onCreate reads them back, using the entries as their own values. onCreateDialog
 * checks the entry that matches the current value. selectItemListener passes a newly chosen folder
 * to toggleBookmark, which starts a BookmarkArticle task tied to the task fragment.
 */
package com.taldatia.media.extras;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.taldatia.media.Bookmark;
import com.taldatia.media.R;
import com.taldatia.media.pojo.Knapp;
import com.taldatia.media.tasks.AbstractAsyncTask;
import com.taldatia.media.tasks.BookmarkArticle;
import com.taldatia.media.tasks.TaskFragment;
import com.taldatia.media.utils.UtilsWithContext;

public class ListDialog extends DialogFragment {

    SharedPreferences prefs;
    private CharSequence[] mEntries;
    private CharSequence[] mEntryValues;
    private String mValue;
    /**
     * Index of the checked entry, or -1 when none is checked; each tap is compared with it so a
     * tap on the current folder is skipped.
     */
    private int mClickedDialogEntryIndex;
    private boolean mValueSet;
    private Knapp knapp;

    // The choices go in the arguments, which a fragment rebuilt with its activity gets back.
    public static ListDialog newInstance(CharSequence[] entries, Knapp knapp) {
        ListDialog listDialog = new ListDialog();
        Bundle args = new Bundle();
        args.putCharSequenceArray("entries", entries);
        args.putParcelable("knapp", knapp);
        listDialog.setArguments(args);
        return listDialog;
    }

    /**
     * Same as the other factory, but also passes value as the folder to preselect.
     */
    public static ListDialog newInstance(CharSequence[] entries, String value, Knapp knapp) {
        ListDialog listDialog = new ListDialog();
        Bundle args = new Bundle();
        args.putCharSequenceArray("entries", entries);
        args.putString("value", value);
        args.putParcelable("knapp", knapp);
        listDialog.setArguments(args);
        return listDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEntries = getArguments().getCharSequenceArray("entries");
        // The values are the entries themselves, so the tapped label is the folder name that gets
        // passed on.
        mEntryValues = mEntries;
        mValue = getArguments().getString("value");
        knapp = getArguments().getParcelable("knapp");

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);

        builder.setTitle("Select a folder");
        // With a null label no confirm button is shown.
        builder.setPositiveButton(null, null);

        /**
         * The typical interaction for list-based dialogs is to have
         * click-on-an-item dismiss the dialog instead of the user having to
         * press 'Ok'.
         */
        mClickedDialogEntryIndex = getValueIndex();
        builder.setSingleChoiceItems(mEntries, mClickedDialogEntryIndex, selectItemListener);
        return builder.create();
    }

    private int getValueIndex() {
        return findIndexOfValue(mValue);
    }

    /**
     * Scans from the last entry down, so with duplicate names the highest index wins; a null value
     * or a null entry array gives -1, and no item is checked. For entries {"Inbox", "Work"} and
     * value "Work" the result is 1.
     */
    public int findIndexOfValue(String value) {
        if (value != null && mEntryValues != null) {
            for (int i = mEntryValues.length - 1; i >= 0; i--) {
                if (mEntryValues[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    DialogInterface.OnClickListener selectItemListener
            = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A tap on the already checked folder only closes the dialog; a different folder
            // becomes the checked one and is bookmarked.
            if (mClickedDialogEntryIndex != which) {
                mClickedDialogEntryIndex = which;
                mValue = mEntryValues[mClickedDialogEntryIndex].toString();
                toggleBookmark(knapp, mValue, true);
            }
            dialog.dismiss();
        }
    };

    /**
     * Records a "bookmarked" event through UtilsWithContext.firebaseEvent, then runs
     * BookmarkArticle with a Bookmark for this folder; the task is given the fragment tagged
     * task_fragment, or null if no fragment with that tag has been added.
     */
    public void toggleBookmark(Knapp knapp, String folderName, boolean firebase) {
        UtilsWithContext.firebaseEvent(knapp, "summary", null, null, "bookmarked");
        TaskFragment mTaskFragment = (TaskFragment) getFragmentManager().findFragmentByTag("task_fragment");
        AbstractAsyncTask asyncTask = new BookmarkArticle(getContext());
        asyncTask.taskFragment = mTaskFragment;
        asyncTask.execute(new Bookmark(knapp, folderName, firebase));
    }
}
