package com.taldatia.media.utils;

import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.taldatia.media.R;
import com.taldatia.media.tasks.ShowDictionaryCallBack;

/**
 * Adds a "Dictionary" action to a TextView's text-selection menu. Choosing it hands the selected
 * text, trimmed, to the callback and closes the selection menu.
 */
public class TextSelectionActionCallback implements ActionMode.Callback {
    private static final String TAG = TextSelectionActionCallback.class.getSimpleName();

    private final TextView textView;
    private final ShowDictionaryCallBack callBack;

    public TextSelectionActionCallback(TextView textView, ShowDictionaryCallBack callBack) {
        this.textView = textView;
        this.callBack = callBack;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        menu.add(Menu.NONE, R.id.dictionary_action, 0, R.string.details_dictionary);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() != R.id.dictionary_action)
            return false;
        // The selection may have been made from either end, so start can be after end.
        int start = Math.max(0, Math.min(textView.getSelectionStart(), textView.getSelectionEnd()));
        int end = Math.max(0, Math.max(textView.getSelectionStart(), textView.getSelectionEnd()));
        String word = textView.getText().subSequence(start, end).toString().trim();
        Log.d(TAG, "Dictionary for '%s'", word);
        if (!TextUtils.isEmpty(word))
            callBack.showDictDialog(word);
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
    }
}
