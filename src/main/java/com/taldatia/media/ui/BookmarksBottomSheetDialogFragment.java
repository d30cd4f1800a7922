/*
 * Shows the bookmark folders as a three-column grid in a bottom sheet. onCreateView inflates the
 * sheet, gives the grid equal spacing, builds a BookmarkAdapter from the hosting CategoryActivity,
 * the current topic and the open folder, then fills it with the names read from the default shared
 * preferences. The fields come only from the constructor, not from fragment arguments.
 */
package com.taldatia.media.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.taldatia.media.CategoryActivity;
import com.taldatia.media.R;
import com.taldatia.media.adapters.BookmarkAdapter;
import com.taldatia.media.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet on the topic picker listing the bookmark folders from the comma-separated
 * preference "bookmarks_folder_list", "All Bookmarks" first, plus BookmarkAdapter's create tile.
 * Picking a folder goes to the activity through BookmarkAdapter.CallbackInterface.
 */
public class BookmarksBottomSheetDialogFragment extends BottomSheetDialogFragment {

    private static final String TAG = BookmarksBottomSheetDialogFragment.class.getSimpleName();
    private final CategoryActivity mActivity;
    private final String mTopic;
    private final String mBookmarkFolder;

    /**
     * bookmarkFolder is the folder the feed shows; it is handed to BookmarkAdapter unchanged.
     */
    public BookmarksBottomSheetDialogFragment(CategoryActivity activity, String topic, String bookmarkFolder) {
        mActivity = activity;
        mTopic = topic;
        mBookmarkFolder = bookmarkFolder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_bookmarks, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.bookmark_recycler_view);
        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_spacing);
        recyclerView.addItemDecoration(new EqualSpacingItemDecoration(spacing, EqualSpacingItemDecoration.GRID));
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        BookmarkAdapter adapter = new BookmarkAdapter(mActivity, mTopic, mBookmarkFolder);
        recyclerView.setAdapter(adapter);
        // The folder list is read again from preferences each time the view is created.
        adapter.setBookmarks(bookmarkFolders());
        return view;
    }

    /**
     * Keeps the pieces in stored order, dropping empty ones and repeats. Example: "All
     * Bookmarks,Later,,Later" splits into four pieces; the first repeats the fixed entry, the
     * empty piece and the second Later are skipped, giving [All Bookmarks, Later].
     */
    private String[] bookmarkFolders() {
        String stored = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("bookmarks_folder_list", "");
        Log.d(TAG, "Bookmark folders %s", stored);
        List<String> folders = new ArrayList<>();
        folders.add("All Bookmarks");
        // An unset preference falls back to "" here, which leaves only the fixed entry.
        if (!TextUtils.isEmpty(stored)) {
            for (String folder : stored.split(",")) {
                // contains is a linear scan of the list built so far, so the first occurrence of a
                // name wins its place.
                if (!TextUtils.isEmpty(folder) && !folders.contains(folder)) {
                    folders.add(folder);
                }
            }
        }
        return folders.toArray(new String[folders.size()]);
    }
}
