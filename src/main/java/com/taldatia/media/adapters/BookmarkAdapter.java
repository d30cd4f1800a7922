/*
 * Backs a RecyclerView of bookmark folder tiles followed by one extra tile that creates a folder.
 * Folder names arrive through setBookmarks. Creating or deleting a folder rebuilds that array,
 * saves it to default shared preferences under "bookmarks_folder_list" and refreshes the list. The
 * view holder routes input: a folder tap goes to the hosting activity through CallbackInterface,
 * the last tile opens the create dialog, and a long press reveals a delete button. The create and
 * delete paths cast the context to CategoryActivity.
 */
package com.taldatia.media.adapters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldatia.media.CategoryActivity;
import com.taldatia.media.KnappApplication;
import com.taldatia.media.R;
import com.taldatia.media.db.ArticleDatabaseHelper;
import com.taldatia.media.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.MyViewHolder> {

    private static final String TAG = BookmarkAdapter.class.getSimpleName();
    SharedPreferences pref =
            PreferenceManager.getDefaultSharedPreferences(KnappApplication.context);
    private final Context mContext;
    private final String mSelectedTopic;
    /**
     * Name of the open bookmark folder, or null. "All Bookmarks" is treated the same as null when
     * picking the highlight.
     */
    private final String mSelectedBookmarkFolder;

    /**
     * Null until setBookmarks runs. After that, indexes 0 to length - 1 are folder tiles and index
     * length is the create tile.
     */
    String[] mBookmarkFolders;
    private String newBookmarkFolder;
    private CallbackInterface mCallback;
    public ProgressDialog mProgressDialog;

    public BookmarkAdapter(AppCompatActivity context, String selectedTopic, String selectedBookmarkFolder) {
        mContext = context;
        mSelectedBookmarkFolder = selectedBookmarkFolder;
        mSelectedTopic = selectedTopic;
        // If the activity does not implement CallbackInterface, the failure is only logged and
        // mCallback stays null.
        try {
            mCallback = (CallbackInterface) context;
        } catch (ClassCastException e) {
            Log.e(TAG, "Must implement the CallbackInterface in the Activity", e);
        }
    }

    /**
     * Reuses the alert_box layout with its text field and create button made visible. The dialog
     * closes only when a valid new name is added, so an empty or rejected name just shows a toast.
     */
    private void createNewBookmarkFolder() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = ((CategoryActivity)mContext).getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_box, null);
        alertDialog.setView(dialogView);
        alertDialog.setCancelable(true);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        title.setText("Create new bookmark folder");
        EditText editText = (EditText) dialogView.findViewById(R.id.editText);
        Button positiveButton = (Button) dialogView.findViewById(R.id.create);
        editText.setVisibility(View.VISIBLE);
        positiveButton.setVisibility(View.VISIBLE);
        final Dialog dialog = alertDialog.show();
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    newBookmarkFolder = editText.getText().toString();
                    if (validateFolderName(newBookmarkFolder))
                        return;
                    else {
                        Log.d("new", newBookmarkFolder);
                        addBookmarkFolder(newBookmarkFolder);
                        ((CategoryActivity)mContext).isMainPageLoadingNeeded = true;

                        dialog.dismiss();
                    }
                }
                else
                    Toast.makeText(mContext, "Enter a folder name.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns true to reject a name. The literal text "null" is refused, and so is any exact,
     * case-sensitive match in mBookmarkFolders, so "Work" and "work" can both exist.
     */
    private boolean validateFolderName(String name) {
        if(name.equals("null")){
            Toast.makeText(mContext, "Cannot create bookmark folder with null as name", Toast.LENGTH_SHORT).show();
            return true;
        }
        boolean folderExists = Arrays.asList(mBookmarkFolders).contains(name);
        if(folderExists)
            Toast.makeText(mContext, "Already exists", Toast.LENGTH_SHORT).show();
         return folderExists;
    }

    /**
     * True only while the Bookmarks topic is open on exactly this folder. onLongClick uses it so
     * the folder being viewed is never offered for deletion.
     */
    public boolean isFolderASelectedCategory(String folderName){
        if(mSelectedTopic.equals("Bookmarks")){
            if(mSelectedBookmarkFolder != null && mSelectedBookmarkFolder.equals(folderName))
                return true;
        }
        return false;
    }

    /**
     * Deletes the folder's rows from the database first, then drops the name from the array and
     * saves the shortened list. Finally it closes the progress dialog opened by the delete
     * confirmation.
     */
    private void deleteBookmarkFolder(String folderName) {
        ArticleDatabaseHelper databaseHelper = ArticleDatabaseHelper.getInstance(mContext);
        databaseHelper.deleteBookmarksInFolder(folderName);
        ArrayList<String> tempBookmarkList = new ArrayList<String>(Arrays.asList(mBookmarkFolders));
        // ArrayList.remove(Object) drops only the first equal entry.
        tempBookmarkList.remove(folderName);
        mBookmarkFolders = tempBookmarkList.toArray(new String[tempBookmarkList.size()]);
        // The list is wrapped in a one-element String[][] for Utils.arrayToString.
        // addBookmarkFolder writes the same key in the same way.
        pref.edit().putString("bookmarks_folder_list", Utils.arrayToString(new String[][]{mBookmarkFolders})).apply();
        if(mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        notifyDataSetChanged();
    }

    private void addBookmarkFolder(String newBookmarkFolder) {
        ArrayList<String> tempBookmarkList = new ArrayList<String>(Arrays.asList(mBookmarkFolders));
        tempBookmarkList.add(newBookmarkFolder);
        mBookmarkFolders = tempBookmarkList.toArray(new String[tempBookmarkList.size()]);
        pref.edit().putString("bookmarks_folder_list", Utils.arrayToString(new String[][]{mBookmarkFolders})).apply();
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's array as given. Add and delete later build a new array, so the caller's
     * array is not changed by them.
     */
    public void setBookmarks(String[] bookmarkFolders) {
        mBookmarkFolders = bookmarkFolders;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_bookmark_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // A delete button shown by a long press belongs to the folder the holder showed then.
        holder.mDismiss.setVisibility(View.GONE);
        // Matches the extra tile counted by getItemCount. For example, with 3 folders, positions 0
        // to 2 are folders and position 3 is the create tile.
        if(position == mBookmarkFolders.length){
            holder.mImageView.setImageResource(R.drawable.add_folder);
            holder.mTextView.setText("Create new folder");
            // Clears any circle background and tint left on a recycled holder.
            holder.mImageView.setBackgroundResource(0);
            holder.mImageView.clearColorFilter();
        }
        else {
            // The "All Bookmarks" tile stands for the plain Bookmarks topic, so its name becomes
            // "Bookmarks" before it is compared with mSelectedTopic and mSelectedBookmarkFolder.
            String selectedBookmarkFolder;
            if(mBookmarkFolders[position].equals("All Bookmarks"))
                selectedBookmarkFolder = "Bookmarks";
            else
                selectedBookmarkFolder = mBookmarkFolders[position];

            holder.mImageView.setImageResource(R.drawable.folder);

            holder.mTextView.setText(mBookmarkFolders[position]);
            // Example with topic "Bookmarks" and no open folder: the All Bookmarks tile maps to
            // "Bookmarks", so it takes this branch and is highlighted. A "Work" tile fails here,
            // and because "Work" differs from the null folder it falls to the iconColor branch.
            // The tile equal to the open folder gets the final highlight branch.
            if((selectedBookmarkFolder.equals(mSelectedTopic) && (mSelectedBookmarkFolder == null || mSelectedBookmarkFolder.equals("All Bookmarks")))){
                holder.mImageView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                holder.mImageView.setBackgroundResource(R.drawable.ic_circle_red);
            }
            else if(!selectedBookmarkFolder.equals(mSelectedBookmarkFolder)){
                int iconColor = Color.parseColor("#FFC62828");
                holder.mImageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
                holder.mImageView.setBackgroundResource(R.drawable.img_background_circle);
            }
            else {
                holder.mImageView.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                holder.mImageView.setBackgroundResource(R.drawable.ic_circle_red);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One more than the folder count, for the create tile. An empty array gives 1 (only the
        // create tile), while null gives 0.
        if (mBookmarkFolders != null)
            return mBookmarkFolders.length + 1;
        else
            return 0;
    }

    /**
     * Implemented by the hosting activity. It receives the tapped tile's displayed text, so the
     * All Bookmarks tile sends "All Bookmarks", not the mapped "Bookmarks".
     */
    public interface CallbackInterface{
        void onBookmarkFolderSelected(String title);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView mTextView;
        public ImageView mImageView;
        public LinearLayout mlinearLayout;
        public ImageButton mDismiss;

        public MyViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            mTextView = (TextView) v.findViewById(R.id.textView);
            mImageView = (ImageView) v.findViewById(R.id.imageView);
            mlinearLayout = (LinearLayout) v.findViewById(R.id.linearLayout);

            mDismiss = (ImageButton) v.findViewById(R.id.dismiss);

        }

        @Override
        public void onClick(View v) {
            // The create tile is the last position, so a folder named "Create new folder" still
            // opens as a folder.
            final String selectedBookmarkFolder = String.valueOf(mTextView.getText());
            if (getAdapterPosition() == mBookmarkFolders.length)
                createNewBookmarkFolder();
            else
                mCallback.onBookmarkFolderSelected(selectedBookmarkFolder);
        }

        @Override
        public boolean onLongClick(View v) {
            // The name comes from the displayed text, so the delete dialog acts on the folder the
            // tile showed at the time of the long press.
            final String selectedBookmarkFolder = String.valueOf(mTextView.getText());
            if (getAdapterPosition() != mBookmarkFolders.length)
            {
                // All Bookmarks cannot be deleted. Returning false leaves the long press
                // unconsumed.
                if(selectedBookmarkFolder.equals("All Bookmarks"))
                    return false;
                if (!isFolderASelectedCategory(selectedBookmarkFolder)) {
                    mDismiss.setVisibility(View.VISIBLE);
                    mDismiss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new AlertDialog.Builder(mContext)
                                    .setTitle("Delete Bookmark folder")
                                    .setMessage("Are you sure you want to delete this Bookmark folder?")
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // continue with delete
                                            mDismiss.setVisibility(View.GONE);
                                            // Kept in the field so deleteBookmarkFolder can
                                            // dismiss it once its steps are done.
                                            mProgressDialog = new ProgressDialog(mContext);
                                            mProgressDialog.setTitle("Please do not go back. Deleting bookmarks...");
                                            mProgressDialog.show();
                                            deleteBookmarkFolder(selectedBookmarkFolder);
                                            ((CategoryActivity)mContext).isMainPageLoadingNeeded = true;
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            mDismiss.setVisibility(View.GONE);
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                    });
                    // Returning true consumes the long press, so Android does not also deliver a
                    // click for it.
                    return true;
                }
            }
            return false;
        }
    }
}
