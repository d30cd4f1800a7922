/*
 * Keeps a local SQLite store of articles (knapps) with their sections, references and tags, plus
 * bookmarks and the ids of articles already notified, all reached through one shared helper
 * instance. saveKnapps writes a batch in a single transaction, rewriting each article's child
 * rows, while the cache_only, search_only and tag_only flags on each knapp row record how it was
 * saved. Unread, new-article and newest-date queries only consider rows with cache_only = 0.
 * Bookmarks copy the article's display fields into their own table, so deleteOlderThan's cascading
 * prune of old knapps leaves them in place. Methods returning a Cursor hand it to the caller to
 * close, whereas the boolean existence checks close their own.
 */
package com.taldatia.media.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.taldatia.media.pojo.Knapp;
import com.taldatia.media.utils.Log;
import com.taldatia.media.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ArticleDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version on next
     * open; any new step needs its own oldVersion guard there, while onCreate's statements must
     * already produce the final schema.
     */
    public static final int DATABASE_VERSION = 11;
    public static final String DATABASE_NAME = "knapptemp22.db";
    public static final String TAG = ArticleDatabaseHelper.class.getSimpleName();
    /**
     * Application context captured in the constructor; only onUpgrade reads it, to reset
     * preferences when the knapps table is rebuilt.
     */
    private Context mContext;
    /**
     * Table names are spliced directly into every SQL string in this class, so renaming one
     * without an upgrade step would point all statements at a table that existing databases lack.
     */
    public static String TABLE_KNAPPS = "table_knapps";
    public static String TABLE_SECTIONS = "table_sections";
    public static String TABLE_REFERENCES = "table_references";
    public static String TABLE_BOOKMARKS = "table_bookmarks";
    public static String TABLE_KNAPP_TAGS = "knapp_tags";
    public static String TABLE_NOTIFICATIONS = "table_notifications";

    /**
     * Assigned in the static block below and reused by both onCreate and onUpgrade, so each string
     * always describes the latest schema of its table.
     */
    public static String CREATE_KNAPPS_TABLE;
    public static String CREATE_SECTIONS_TABLE;
    public static String CREATE_REFERENCES_TABLE;
    public static String CREATE_BOOKMARKS_TABLE;
    public static String CREATE_KNAPP_TAGS_TABLE;
    public static String CREATE_NOTIFICATIONS_TABLE;
    public static String DROP_KNAPP_TABLE;

    static {
        // article_id is UNIQUE, which lets saveKnapps's INSERT OR REPLACE overwrite an article by
        // id and makes the column a valid parent key for the child tables' REFERENCES clauses. New
        // rows default to cache_only 1, search_only 0, tag_only 0 and read 0.
        CREATE_KNAPPS_TABLE = "CREATE TABLE " + TABLE_KNAPPS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
            ", article_id TEXT UNIQUE" +
            ", staus TEXT" +
            ", article_type TEXT" +
            ", category TEXT" +
            ", sub_category TEXT" +
            ", created_date TEXT" +
            ", image_url TEXT" +
            ", modified_date TEXT" +
            ", summery TEXT" +
            ", title TEXT" +
            ", cache_only INTEGER NOT NULL DEFAULT 1" +
            ", search_only INTEGER NOT NULL DEFAULT 0" +
            ", tag_only INTEGER NOT NULL DEFAULT 0" +
            ", video_url TEXT" +
            ", article_url TEXT" +
            ", show_notification  BOOLEAN DEFAULT FALSE" +
            ", read INTEGER NOT NULL DEFAULT 0)";

        // Each section row points at its knapp by article_id; the cascades only take effect on a
        // connection with foreign_keys enabled, which deleteOlderThan switches on before deleting.
        CREATE_SECTIONS_TABLE = "CREATE TABLE " + TABLE_SECTIONS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                ", article_id TEXT REFERENCES " + TABLE_KNAPPS + "(article_id) ON UPDATE CASCADE ON DELETE CASCADE" +
                ", section_image_url TEXT" +
                ", section_id TEXT" +
                ", section_text TEXT" +
                ", section_video_url TEXT" +
                ", section_title TEXT)";

        CREATE_REFERENCES_TABLE = "CREATE TABLE " + TABLE_REFERENCES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                ", article_id TEXT REFERENCES " + TABLE_KNAPPS + "(article_id) ON UPDATE CASCADE ON DELETE CASCADE" +
                ", reference_id TEXT" +
                ", link_text TEXT" +
                ", link_thumbnail TEXT" +
                ", video_url TEXT" +
                ", link_url TEXT)";

        // Bookmarks copy the article's display columns instead of referencing table_knapps, so a
        // bookmark stays readable after its knapp row is pruned; article_id UNIQUE allows at most
        // one bookmark per article.
        CREATE_BOOKMARKS_TABLE = "CREATE TABLE " + TABLE_BOOKMARKS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                ", bookmark_folder TEXT" +
                " ,staus TEXT" +
                ", article_type TEXT" +
                ", category TEXT" +
                ", sub_category TEXT" +
                ", created_date TEXT" +
                ", image_url TEXT" +
                ", modified_date TEXT" +
                ", summery TEXT" +
                ", title TEXT" +
                ", video_url TEXT" +
                ", article_url TEXT" +
                ", article_id TEXT UNIQUE)";

        // Holds one row per tag name per article; saveKnapps deletes and rewrites an article's
        // rows on each save.
        CREATE_KNAPP_TAGS_TABLE = "CREATE TABLE " + TABLE_KNAPP_TAGS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                ", tag_name TEXT" +
                ",article_id TEXT REFERENCES " + TABLE_KNAPPS + "(article_id) ON UPDATE CASCADE ON DELETE CASCADE)";

        // article_id UNIQUE makes a second insert of the same id fail, which addNotifiedArticle
        // reports as false.
        CREATE_NOTIFICATIONS_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NOTIFICATIONS+" (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                ", article_id TEXT UNIQUE)";

        // Used only by the oldVersion < 5 upgrade step; dropping the table discards every cached
        // article and, where cascades are enforced, nothing else, since the child tables are left
        // to be rewritten.
        DROP_KNAPP_TABLE = "DROP TABLE " + TABLE_KNAPPS;
    }

    /**
     * Created lazily by getInstance; every caller shares this one helper and therefore the
     * SQLiteDatabase it opens.
     */
    private static ArticleDatabaseHelper sInstance;

    /**
     * Private so instances come only from getInstance; keeping the application context stops the
     * long-lived singleton from holding on to whatever narrower context was passed in.
     */
    private ArticleDatabaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // onCreate runs only for a database file with no version yet, creating all six tables
        // directly at the current schema, so a fresh install never goes through onUpgrade's steps.
        db.execSQL(CREATE_KNAPPS_TABLE);
        db.execSQL(CREATE_REFERENCES_TABLE);
        db.execSQL(CREATE_SECTIONS_TABLE);
        db.execSQL(CREATE_BOOKMARKS_TABLE);
        db.execSQL(CREATE_KNAPP_TAGS_TABLE);
        db.execSQL(CREATE_NOTIFICATIONS_TABLE);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Steps are independent if-blocks keyed on the stored version, so one upgrade runs every
        // step newer than it, in order; from version 6, for example, it runs the < 7, < 9 and < 11
        // blocks and adds article_url to knapps as well as bookmarks.
        if (oldVersion == 1) {
            String query = "ALTER TABLE " + TABLE_KNAPPS + " ADD search_only INTEGER NOT NULL DEFAULT 0";
            db.execSQL(query);
        }
        // These ALTERs run for any version below 3; for those databases the knapps table is then
        // dropped and recreated by the < 5 block, so only the sections column survives from this
        // step.
        if (oldVersion < 3) {
            String query = "ALTER TABLE " + TABLE_KNAPPS + " ADD show_notification BOOLEAN DEFAULT FALSE";
            db.execSQL(query);
            query = "ALTER TABLE " + TABLE_SECTIONS + " ADD section_video_url TEXT";
            db.execSQL(query);
            query = "ALTER TABLE " + TABLE_KNAPPS + " ADD tag_only INTEGER NOT NULL DEFAULT 0";
            db.execSQL(query);
        }

        if (oldVersion < 3) {
            // Tag table creation for databases below version 3, kept after the column additions in
            // its own guarded block.
            db.execSQL(CREATE_KNAPP_TAGS_TABLE);
        }

        if (oldVersion < 5) {
            // Recreate the knapps table and reset the sync state
            db.execSQL(DROP_KNAPP_TABLE);
            db.execSQL(CREATE_KNAPPS_TABLE);
            if (mContext != null) {
                // The timestamps last_updated and last_displayed_time_created go to 0 and the
                // category, subCategory and selected_tag strings to empty, each through its own
                // edit().apply().
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                preferences.edit().putLong("last_updated", 0L).apply();
                preferences.edit().putLong("last_displayed_time_created", 0L).apply();
                preferences.edit().putString("category", "").apply();
                preferences.edit().putString("subCategory", "").apply();
                preferences.edit().putString("selected_tag", "").apply();
            }
        }
        // Only a database stored at exactly version 5 takes this step; anything older got the full
        // current knapps schema, video_url included, from the recreate above.
        if (oldVersion == 5) {
            String query = "ALTER TABLE " + TABLE_KNAPPS + " ADD video_url TEXT";
            db.execSQL(query);
        }
        if (oldVersion < 7) {
            // SQLite's ADD COLUMN takes one column per statement, so each display column that
            // insertBookmark writes is added by its own ALTER.
            String query = "ALTER TABLE " + TABLE_BOOKMARKS + " ADD bookmark_folder TEXT";
            db.execSQL(query);

            query = "ALTER TABLE " + TABLE_BOOKMARKS + " ADD staus TEXT";
            db.execSQL(query);

            query = "ALTER TABLE " + TABLE_BOOKMARKS + " ADD article_type TEXT";
            db.execSQL(query);

            query = "ALTER TABLE " + TABLE_BOOKMARKS + " ADD category TEXT";
            db.execSQL(query);

            query = "ALTER TABLE " + TABLE_BOOKMARKS + " ADD sub_category TEXT";
            db.execSQL(query);

            query = "ALTER TABLE " + TABLE_BOOKMARKS + " ADD created_date TEXT";
            db.execSQL(query);

            query = "ALTER TABLE " + TABLE_BOOKMARKS + " ADD image_url TEXT";
            db.execSQL(query);

            query = "ALTER TABLE " + TABLE_BOOKMARKS + " ADD modified_date TEXT";
            db.execSQL(query);

            query = "ALTER TABLE " + TABLE_BOOKMARKS + " ADD summery TEXT";
            db.execSQL(query);

            query = "ALTER TABLE " + TABLE_BOOKMARKS + " ADD title TEXT";
            db.execSQL(query);

            query = "ALTER TABLE " + TABLE_BOOKMARKS + " ADD video_url TEXT";
            db.execSQL(query);
        }
        if(oldVersion < 9)
        {
            // From version 9 on the table already exists, so only older databases create it here.
            db.execSQL(CREATE_NOTIFICATIONS_TABLE);
        }
        if(oldVersion < 11){

            // a knapps table recreated above already has the article_url column
            if (oldVersion >= 5) {
                String query = "ALTER TABLE " + TABLE_KNAPPS + " ADD article_url TEXT";
                db.execSQL(query);
            }

            // Runs for every version below 11, because the recreate in the < 5 block touched only
            // the knapps table and never gave bookmarks this column.
            String bookmarkQuery = "ALTER TABLE " + TABLE_BOOKMARKS + " ADD article_url TEXT";
            db.execSQL(bookmarkQuery);

        }
    }

    /**
     * Synchronized so concurrent first calls cannot create two helpers; the context argument only
     * matters on the first call and is ignored afterwards.
     */
    public static synchronized ArticleDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ArticleDatabaseHelper(context);
        }
        return sInstance;
    }

    /**
     * Runs SELECT 1 with the id bound as a parameter and reports whether any row came back; the
     * cursor is closed in finally even when the query throws, and the exception then propagates to
     * the caller.
     */
    public boolean isKnappExists(final String articleId) {
        boolean isExist = false;
        Cursor knappCursor = null;
        try {
            String columns[] = {"1"};
            String where = "article_id = ?";
            String[] args = {articleId};

            knappCursor = getReadableDatabase().query(TABLE_KNAPPS, columns, where, args, null, null, null);
            isExist = knappCursor.moveToFirst();
        } finally {
            Utils.closeSilently(knappCursor);
        }
        return isExist;
    }

    /**
     * Same probe against the sections table: true when the article has at least one stored
     * section. saveKnapps pairs it with isKnappExists to decide whether an article is already
     * fully stored.
     */
    public boolean isKnappSectionExists(final String articleId) {
        boolean isExist = false;
        Cursor knappCursor = null;
        try {
            String columns[] = {"1"};
            String where = "article_id = ?";
            String[] args = {articleId};

            knappCursor = getReadableDatabase().query(TABLE_SECTIONS, columns, where, args, null, null, null);
            isExist = knappCursor.moveToFirst();
        } finally {
            Utils.closeSilently(knappCursor);
        }
        return isExist;
    }

    public Cursor queryKnapps(final String[] projection,
                              final String selection,
                              final String[] selectionArgs,
                              final String sortOrder) {
        SQLiteDatabase db = getReadableDatabase();
        // Pass-through over table_knapps with no grouping; the returned cursor belongs to the
        // caller, who must close it.
        return db.query(TABLE_KNAPPS,
            projection,
            selection,
            selectionArgs,
            null,
            null,
            sortOrder);
    }


    public Cursor querySections(final String articleId,
                              final String[] projection,
                              final String selection,
                              final String[] selectionArgs,
                              final String sortOrder) {
        // Rows are filtered by articleId alone: a non-empty selection makes the method log and
        // return null instead of a cursor, and selectionArgs is never read, so callers must handle
        // the null return.
        if (!TextUtils.isEmpty(selection)) {
            Log.wtf(TAG, "Ignoring non empty selection clause for the sections");
            return null;
        }

        SQLiteDatabase db = getReadableDatabase();
        final String fullSelection = "article_id = ?";

        return db.query(TABLE_SECTIONS,
            projection,
            fullSelection,
            new String[] { articleId },
            null,
            null,
            sortOrder);
    }

    public Cursor queryReferences(final String articleId,
                                final String[] projection,
                                final String selection,
                                final String[] selectionArgs,
                                final String sortOrder) {
        // Same contract as querySections, on table_references: a non-empty selection yields null,
        // selectionArgs is unused and rows are filtered by articleId only.
        if (!TextUtils.isEmpty(selection)) {
            Log.wtf(TAG, "Ignoring non empty selection clause for the references");
            return null;
        }

        SQLiteDatabase db = getReadableDatabase();
        final String fullSelection = "article_id = ?";

        return db.query(TABLE_REFERENCES,
            projection,
            fullSelection,
            new String[] { articleId },
            null,
            null,
            sortOrder);
    }

    public Cursor getTags(String articleId) {
       String[] parameters = new String[]{articleId};
        String query = "Select tag_name From "+TABLE_KNAPP_TAGS+" WHERE article_id = ?";
        // Returns one row per tag of the article in no defined order; the caller closes the
        // cursor.
        return getReadableDatabase().rawQuery(query,parameters);
    }

    public Cursor queryTags(String tagName) {

        // article_id and _id exist in both joined tables, so they are qualified with the knapps
        // table name to avoid an ambiguous-column error; the remaining columns exist only in
        // knapps.
        String columns = "summery,created_date,image_url,title,category,sub_category,"
                +TABLE_KNAPPS+".article_id,"
                +TABLE_KNAPPS+"._id";

        // Only articles with search_only = 0 carrying the exact tag name are returned, newest
        // created_date first; an article appears once for each matching tag row.
        String query = "Select "+ columns +" from " +TABLE_KNAPPS
                + " INNER JOIN "+ TABLE_KNAPP_TAGS + " on "+TABLE_KNAPPS+".article_id = "
                + TABLE_KNAPP_TAGS +".article_id WHERE search_only = 0 AND tag_name = ? "
                + "ORDER BY created_date DESC";

        String[] parameters = new String[]{tagName};
        return getReadableDatabase().rawQuery(query,parameters);
    }

    public boolean isKnappBookmarked(final String articleId) {
        boolean exists = false;
        Cursor knappCursor = null;
        try {
            String columns[] = {"1"};
            String where = "article_id = ?";
            String[] args = {articleId};

            // article_id is UNIQUE in the bookmarks table, so at most one row can match.
            knappCursor = getReadableDatabase().query(TABLE_BOOKMARKS, columns, where, args, null, null, null);
            exists = knappCursor.moveToFirst();
        } finally {
            Utils.closeSilently(knappCursor);
        }
        return exists;
    }


    public Cursor listBookmarked(String bookmarkFolder) {

        String selection = null;
        String[] selectionArgs = null;


        // Passing null or any name containing "All Bookmarks" lists every bookmark. Other names
        // match as a substring through LIKE: "Work" is bound as "%Work%" and also matches a folder
        // named "Homework", and % or _ inside the name act as wildcards.
        if (bookmarkFolder != null && !bookmarkFolder.contains("All Bookmarks")) {
            selection = "bookmark_folder" + " LIKE ?";
            selectionArgs = new String[]{"%" + bookmarkFolder + "%"};

        }
        String[] columns = new String[]{
                "article_id",
                "bookmark_folder",
                "article_type",
                "category",
                "sub_category",
                "created_date",
                "image_url",
                "modified_date",
                "summery",
                "title",
                "article_url",
                "video_url"
        };


        // Newest created_date first; the caller owns and closes the cursor.
        return getReadableDatabase()
                .query(
                        TABLE_BOOKMARKS, columns,
                        selection, selectionArgs,
                        null,
                        null,
                        "created_date DESC"
                );
    }

    public boolean insertBookmarkArticleId(String articleId, String bookmarkFolder) {

        try {
            // Returns true both when it inserts and when the article is already bookmarked, in
            // which case its folder is left unchanged; false only when the check or insert throws.
            // Only article_id and bookmark_folder are written, leaving the display columns empty
            // until updateBookmarkDetails fills them.
            if (!isKnappBookmarked(articleId)) {
                // The constructor argument is just an initial capacity, so putting two values here
                // is fine.
                ContentValues knappContentValues = new ContentValues(1);
                knappContentValues.put("article_id", articleId);
                knappContentValues.put("bookmark_folder", bookmarkFolder);
                getWritableDatabase().insertOrThrow(TABLE_BOOKMARKS, null, knappContentValues);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Returns every bookmark's id and folder, or null when the query throws, so callers must
     * null-check before reading and close the cursor afterwards.
     */
    public Cursor getAllBookmarkArticleIds() {

        String[] columns = new String[]{
                "article_id", "bookmark_folder"
        };
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().query(TABLE_BOOKMARKS, columns,
                    null,
                    null, null, null, null);
        } catch (Exception e) {
            Log.e("ArticleDatabase", "" + e);
        }
        return cursor;
    }

    public Cursor getKnapp(String articleId, String[] fields) {
        String where = "article_id = ?";
        String[] args = {articleId};

        // Looks up by article_id first; if nothing matches, that cursor is closed and the same
        // string is tried against article_url, so a link can stand in for an id.
        Cursor cursor = getReadableDatabase().query(TABLE_KNAPPS, fields, where, args, null, null, null);

        if (cursor.moveToFirst()){
            return cursor;
        }
        else {
            cursor.close();
            where = "article_url = ?";
            // This second cursor is returned even when empty; whichever cursor comes back, the
            // caller must close it.
            cursor = getReadableDatabase().query(TABLE_KNAPPS, fields, where, args, null, null, null);
            return cursor;
        }

    }

    public int updateKnapp(ContentValues values, String where, String[] args) {
        int count = 0;
        try {
            // Returns the number of rows changed, or 0 when the update throws; 0 therefore also
            // covers a where clause that matched nothing.
            count = getWritableDatabase().update(TABLE_KNAPPS, values, where, args);
        } catch (Exception e) {
            Log.e(TAG, "exception occurred while fetching the article", e);
        }

        return count;
    }



    public boolean toggleBookmark(Knapp knapp, String bookmarkFolder, boolean seedDb) {
        boolean result = false;
        Cursor bookmarkCursor = null;
        try {
            // With seedDb true the article is inserted without a check, which returns false when
            // it is already bookmarked because article_id is UNIQUE. Otherwise an existing
            // bookmark is deleted and an absent one inserted.
            if (!seedDb) {

                final String columns[] = {"1"};
                final String where = "article_id = ?";
                String[] args = {knapp.articleId};

                bookmarkCursor = getReadableDatabase().
                        query(TABLE_BOOKMARKS, columns, where, args, null, null, null);
                if (bookmarkCursor.moveToFirst()) {
                    // result stays false on removal, so a false return means either the bookmark
                    // was removed or its insert failed.
                    getWritableDatabase().delete(TABLE_BOOKMARKS, where, args);
                } else {
                    result = insertBookmark(knapp, bookmarkFolder);
                }

            } else {
                result = insertBookmark(knapp, bookmarkFolder);
            }
        } finally {
            Utils.closeSilently(bookmarkCursor);
        }
        return result;
    }

    public boolean insertBookmark(Knapp knapp, String bookmarkFolder) {
        try {
            // Copies the knapp's display fields into a new row; a null articleType or videoUrl is
            // stored as an empty string and other null fields as SQL NULL.
            ContentValues knappContentValues = new ContentValues(1);
            knappContentValues.put("article_id", knapp.articleId);
            knappContentValues.put("bookmark_folder", bookmarkFolder);
            knappContentValues.put("article_type", (knapp.articleType == null) ? "" : knapp.articleType);
            knappContentValues.put("category", knapp.category);
            knappContentValues.put("sub_category", knapp.subCategory);
            knappContentValues.put("created_date", knapp.createdDate);
            knappContentValues.put("image_url", knapp.imageUrl);
            knappContentValues.put("article_url", knapp.articleUrl);
            knappContentValues.put("modified_date", knapp.modifiedDate);
            knappContentValues.put("summery", knapp.summary);
            knappContentValues.put("title", knapp.title);
            knappContentValues.put("video_url", knapp.videoUrl != null ? knapp.videoUrl : "");

            // insertOrThrow raises on a duplicate article_id; the catch below logs it and the
            // method returns false.
            getWritableDatabase().insertOrThrow(TABLE_BOOKMARKS, null, knappContentValues);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "exception occurred while inserting bookmarked article", e);
        }
        return false;
    }

    public boolean updateBookmarkDetails(Knapp knapp, String articleId) {
        try {
            // Refreshes the display columns of an existing bookmark, leaving article_id and
            // bookmark_folder as they are.
            ContentValues bookmarkContentValues = new ContentValues(1);
            bookmarkContentValues.put("article_type", (knapp.articleType == null) ? "" : knapp.articleType);
            bookmarkContentValues.put("category", knapp.category);
            bookmarkContentValues.put("sub_category", knapp.subCategory);
            bookmarkContentValues.put("created_date", knapp.createdDate);
            bookmarkContentValues.put("image_url", knapp.imageUrl);
            bookmarkContentValues.put("modified_date", knapp.modifiedDate);
            bookmarkContentValues.put("summery", knapp.summary);
            bookmarkContentValues.put("title", knapp.title);
            bookmarkContentValues.put("article_url", knapp.articleUrl);
            bookmarkContentValues.put("video_url", knapp.videoUrl != null ? knapp.videoUrl : "");

            final String where = "article_id = ?";
            String[] args = {articleId};
            // The number of rows updated is not checked, so true is returned even when no bookmark
            // has this articleId.
            getWritableDatabase().update(TABLE_BOOKMARKS, bookmarkContentValues, where, args);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "exception occurred while inserting bookmarked article", e);
        }
        return false;
    }

    /**
     * add the article Id to the local db to track the notified articles
     * @param articleId article id of the notified article.
     */
    public boolean addNotifiedArticle(String articleId) {
        try {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put("article_id", articleId);
            // A second call for the same id fails on the UNIQUE constraint, so false means either
            // already recorded or a database error.
            getWritableDatabase().insertOrThrow(TABLE_NOTIFICATIONS, null, contentValues);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "exception occurred while inserting notified article id", e);
            return false;
        }
    }


    /**
     * to check the notified the message for the given article id
     * @param articleId article id to look up
     * @return true if the article id has already been notified
     */
    public boolean checkArticleIdForNotification(String articleId){
        boolean exist = true;
        Cursor cursor = null;
        try {
            final String where = "article_id = ?";
            String[] args = {articleId};
            String[] columns = {"article_id"};
            cursor = getReadableDatabase().query(TABLE_NOTIFICATIONS,columns,where,args,null,null,null);
            // moveToFirst is true when a row exists; a query error propagates out after the cursor
            // is closed in finally.
            exist = cursor.moveToFirst();
        }finally {
            Utils.closeSilently(cursor);
        }
        return exist;
    }

    /**
     * Fetches bookmark folders for given article id
     * @param articleId string
     * @return the bookmark folder of the article, or null if not found
     */
    public String getBookmarkFolder(final String articleId) {
        Cursor folderCursor = null;
        String bookmarkFolder = null;
        try {
            folderCursor = getReadableDatabase()
                    .query(TABLE_BOOKMARKS,
                            new String[]{"bookmark_folder"},
                            "article_id = ?",
                            new String[]{articleId},
                            null,
                            null,
                            null
                    );

            try {
                final int folderIndex = folderCursor.getColumnIndex("bookmark_folder");
                 // Walks every matching row and keeps the last folder, though article_id is UNIQUE
                 // so there is at most one. An empty or NULL folder is reported as "All
                 // Bookmarks", while no matching row leaves the result null.
                 if(folderCursor.moveToFirst()){
                     do{
                         bookmarkFolder = folderCursor.getString(folderIndex);

                         if(TextUtils.isEmpty(bookmarkFolder)){
                             bookmarkFolder = "All Bookmarks";
                         }

                     }while (folderCursor.moveToNext());
                 }

            } catch (IllegalStateException se) {
                // An IllegalStateException while reading the cursor is printed and whatever folder
                // was read so far is returned.
                se.printStackTrace();
            }

        } catch (IllegalStateException se) {
            se.printStackTrace();
        } finally {
            Utils.closeSilently(folderCursor);
        }

        return bookmarkFolder;
            }

    /**
     * fetches the list of bookmark folders from  the bookmark table
     * @return the list of unique folder in bookmark table
     */
    public List<String> getBookmarkFolders() {
        Cursor folderCursor = null;
        List<String> folders = new ArrayList<>();

        try {
            folderCursor = getReadableDatabase()
                    .rawQuery(
                            "SELECT DISTINCT bookmark_folder from "+ TABLE_BOOKMARKS,null);

            // DISTINCT yields one entry per stored folder value, and a bookmark saved with a NULL
            // folder contributes a null element. An empty table gives an empty list, never null.
            final int folderIndex = folderCursor.getColumnIndex("bookmark_folder");
            if(folderCursor.moveToFirst()){
                do{
                    String folderName = folderCursor.getString(folderIndex);
                    folders.add(folderName);
                }while (folderCursor.moveToNext());
            }

        } catch (IllegalStateException se) {
            se.printStackTrace();
        } finally {
            Utils.closeSilently(folderCursor);
        }

        return folders;

    }

    public void markAsRead(final String articleId) {

        ContentValues values = new ContentValues(1);
        // The Boolean true reaches SQLite as 1, the value unreadNumber excludes through read = 0.
        values.put("read", true);

        final String where = "article_id = ?";
        final String[] args = {articleId};

        getWritableDatabase().update(TABLE_KNAPPS, values, where, args);
    }

    public int saveKnapps(final List<Knapp> knapps) {
        // Defaults cacheOnly to true: such articles are kept for lookup but left out of the
        // unread, new-article and newest-date queries, which all require cache_only = 0.
        return saveKnapps(knapps, true);
    }

    public int saveKnapps(final List<Knapp> knapps, boolean cacheOnly) {
        return saveKnapps(knapps, cacheOnly, false, false);
    }

    public int saveKnapps(final List<Knapp> knapps, boolean cacheOnly, boolean searchOnly, boolean tagOnly) {
        // Returns 0 for a null or empty list without touching the database. Otherwise returns how
        // many articles were already stored with at least one section, and also 0 when any insert
        // reports 0, since that early return skips setTransactionSuccessful and endTransaction
        // rolls back the whole batch.
        if (knapps == null || knapps.size() == 0) {
            Log.e(TAG, "saveKnapps: empty knapps sent ignoring");
            return 0;
        }

        Log.d(TAG, "Saving knapps %d with cache only %s", knapps.size(), cacheOnly, tagOnly);
        int ignoredKnapps = 0;
        SQLiteDatabase db = getWritableDatabase();

        // INSERT OR REPLACE resolves a clash on the UNIQUE article_id by removing the old row and
        // inserting a new one, so the article gets a fresh _id and unlisted columns such as read
        // and show_notification return to their defaults.
        String KNAPP_INSER_QUERY = "INSERT OR REPLACE INTO " + TABLE_KNAPPS + " (article_id, staus, article_type, category" +
            ", sub_category, created_date, image_url, modified_date, summery, title, cache_only, search_only, tag_only, article_url, video_url) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?)";

        String SECTION_INSERT_QUERY = "INSERT INTO " + TABLE_SECTIONS +
            " (article_id, section_image_url, section_video_url, section_id, section_text, section_title) VALUES (?, ?, ?, ?, ?, ?)";

        String REFERENCE_INSERT_QUERY = "INSERT INTO " + TABLE_REFERENCES +
            " (article_id, reference_id, link_text, link_thumbnail, video_url, link_url) VALUES (?, ?, ?, ?, ?, ?)";

        String TAG_KNAPP_INSERT_QUERY = "INSERT INTO " + TABLE_KNAPP_TAGS +
                " (article_id, tag_name) VALUES (?, ?)";

        String SECTION_DELETE_QUERY = "DELETE FROM " + TABLE_SECTIONS + " WHERE article_id = ?";
        String REFERENCE_DELETE_QUERY = "DELETE FROM " + TABLE_REFERENCES + " WHERE article_id = ?";

        String TAG_KNAPP_DELETE_QUERY = "DELETE FROM " + TABLE_KNAPP_TAGS + " WHERE article_id = ?";

        try {
            db.beginTransaction();

            // The statements are compiled once and rebound for each article; each bind replaces
            // the previous value at its index, and every index is bound before each execution.
            SQLiteStatement knappStatement = db.compileStatement(KNAPP_INSER_QUERY);
            SQLiteStatement sectionStatement = db.compileStatement(SECTION_INSERT_QUERY);
            SQLiteStatement refrenceStatement = db.compileStatement(REFERENCE_INSERT_QUERY);
            SQLiteStatement tagKnappStatement = db.compileStatement(TAG_KNAPP_INSERT_QUERY);

            SQLiteStatement sectionDeleteStatement = db.compileStatement(SECTION_DELETE_QUERY);
            SQLiteStatement referenceDeleteStatement = db.compileStatement(REFERENCE_DELETE_QUERY);
            SQLiteStatement tagKnappDeleteStatement = db.compileStatement(TAG_KNAPP_DELETE_QUERY);

            for (Knapp k : knapps) {
                // Example: three articles saved with cacheOnly true, one already stored with
                // sections, leaves that one untouched, writes the other two and returns 1. With
                // cacheOnly and searchOnly both false the stored one is still counted but
                // rewritten.
                if (isKnappExists(k.articleId) && isKnappSectionExists(k.articleId)) {
                    ignoredKnapps++;
                    if (cacheOnly || searchOnly) {
                        Log.e(TAG, "Article %s already exists. Ignoring cache only", k.articleId);
                        continue;
                    } else {
                        Log.i(TAG, "replacing the article %s", k.articleId);
                    }

                }
                // With searchOnly a knapp row is written only for an article not stored yet, and
                // the article's sections and references are still replaced and its tags deleted.
                if (!searchOnly || !isKnappExists(k.articleId)) {
                    // bindString throws IllegalArgumentException on null, so category,
                    // subCategory, imageUrl, summary and title must be non-null, while the other
                    // strings fall back to "". Such an exception propagates after endTransaction
                    // rolls the batch back.
                    knappStatement.bindString(1, k.articleId);
                    knappStatement.bindString(2, k.status == null ? "" : k.status);
                    knappStatement.bindString(3, k.articleType == null ? "" : k.articleType);
                    knappStatement.bindString(4, k.category);
                    knappStatement.bindString(5, k.subCategory);
                    knappStatement.bindLong(6, k.createdDate);
                    knappStatement.bindString(7, k.imageUrl);
                    knappStatement.bindLong(8, k.modifiedDate);
                    knappStatement.bindString(9, k.summary);
                    knappStatement.bindString(10, k.title);
                    knappStatement.bindLong(11, cacheOnly ? 1 : 0);
                    knappStatement.bindLong(12, searchOnly ? 1 : 0);
                    knappStatement.bindLong(13, tagOnly ? 1 : 0);
                    knappStatement.bindString(14, k.articleUrl == null ? "" : k.articleUrl);
                    knappStatement.bindString(15, k.videoUrl == null ? "" : k.videoUrl);
                    if (knappStatement.executeInsert() == 0) {
                        Log.e(TAG, "saveKnapps: Failed to insert knapp %s", k.articleId);
                        return 0;
                    }
                }

                // delete old data of reference, tags and sections
                referenceDeleteStatement.bindString(1, k.articleId);
                // Runs for every article that gets this far, even when its knapp row was not
                // rewritten, so the child rows always match the incoming object: an article with
                // an empty sections list ends up with none stored.
                referenceDeleteStatement.executeUpdateDelete();

                sectionDeleteStatement.bindString(1, k.articleId);
                sectionDeleteStatement.executeUpdateDelete();

                tagKnappDeleteStatement.bindString(1, k.articleId);
                tagKnappDeleteStatement.executeUpdateDelete();

                if (k.sections != null && k.sections.size() > 0) {
                    for (Knapp.Section section : k.sections) {
                        sectionStatement.bindString(1, k.articleId);
                        sectionStatement.bindString(2, section.imageUrl == null ? "" : section.imageUrl);
                        sectionStatement.bindString(3, section.videoUrl == null ? "" : section.videoUrl);
                        // section._id, text and title must be non-null for the same bindString
                        // reason; the image and video URLs fall back to "".
                        sectionStatement.bindString(4, section._id);
                        sectionStatement.bindString(5, section.text);
                        sectionStatement.bindString(6, section.title);
                        if (sectionStatement.executeInsert() == 0) {
                            Log.e(TAG, "saveKnapps: Failed to insert section %s for article %s", section.title,
                                k.articleId);
                            return 0;
                        }
                    }
                }

                if (k.references != null && k.references.size() > 0) {
                    for (Knapp.Reference ref : k.references) {
                        refrenceStatement.bindString(1, k.articleId);
                        // ref._id must be non-null; the other reference fields fall back to "".
                        refrenceStatement.bindString(2, ref._id);
                        refrenceStatement.bindString(3, ref.text == null ? "" : ref.text);
                        refrenceStatement.bindString(4, ref.thumbnail == null ? "" : ref.thumbnail);
                        refrenceStatement.bindString(5, ref.videoUrl == null ? "" : ref.videoUrl);
                        refrenceStatement.bindString(6, ref.url == null ? "" : ref.url);
                        if (refrenceStatement.executeInsert() == 0) {
                            Log.e(TAG, "saveKnapps: Failed to insert reference for article %s", k.articleId);
                            return 0;
                        }
                    }
                }

                if (k.tags != null && k.tags.size() > 0 && !searchOnly) {
                    for (String tag : k.tags) {
                        // Each tag becomes its own row with no uniqueness check, so duplicate
                        // names in k.tags produce duplicate rows.
                        tagKnappStatement.bindString(1, k.articleId);
                        tagKnappStatement.bindString(2, tag);
                        if (tagKnappStatement.executeInsert() == 0) {
                            Log.e(TAG, "saveKnapps: Failed to insert tags for article %s", k.articleId);
                            return 0;
                        }
                    }
                }
            }
            // Reached only when every article got through without an early return or exception;
            // endTransaction in finally commits only when this flag was set.
            db.setTransactionSuccessful();
            Log.d(TAG, "saveKnapps: Successfully saved the articles");
        } finally {
            db.endTransaction();
        }

        // Counts articles found already stored, whether they were skipped or rewritten.
        return ignoredKnapps;
    }

    public void deleteOlderThan() {
        // 30 days in milliseconds
        deleteOlderThan(System.currentTimeMillis() - 2592000000L);
    }

    public void deleteOlderThan(long time) {
        SQLiteDatabase db = getWritableDatabase();
        // SQLite connections start with foreign key enforcement off; turning it on makes the
        // delete below cascade to the sections, references and tags of the removed knapps.
        // Bookmarks have no such link and are kept.
        db.execSQL("PRAGMA foreign_keys = 1");
        Log.d(TAG, "deleteOlderThan: deleting knapps older than %s", time);
        db.delete(TABLE_KNAPPS, "created_date < ?", new String[] { String.valueOf(time) });
    }

    public long unreadNumber() {
        // Counts knapps still unread among rows saved with cacheOnly false; markAsRead sets read
        // to 1 and removes an article from this count.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_KNAPPS, "read = 0 AND cache_only = 0");
    }


    public long getBookmarkCountOfFolder(String folderName) {

        // Exact match on the folder name, unlike listBookmarked's substring LIKE; bookmarks with a
        // NULL folder match no name.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_BOOKMARKS,
                "bookmark_folder=?", new String[]{folderName});
    }

    public long bookmarkCount(){
        return DatabaseUtils.queryNumEntries(getReadableDatabase(),TABLE_BOOKMARKS);
    }

    public long newArticlesAfter(final long createdTime) {
        // Strictly greater, so an article created exactly at createdTime is not counted;
        // cache-only rows are excluded.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_KNAPPS, "created_date > ? AND cache_only = 0",
            new String[] { String.valueOf(createdTime) });
    }

    public long getLastModified() {
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT MAX(modified_date) FROM " + TABLE_KNAPPS + " WHERE cache_only = 0";
        // Newest modified_date among knapps saved with cacheOnly false, read back as a single long
        // through longForQuery.
        return DatabaseUtils.longForQuery(db, query, null);
    }

    public long getLastCreated() {
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT MAX(created_date) FROM " + TABLE_KNAPPS + " WHERE cache_only = 0";
        // Same as getLastModified but over created_date.
        return DatabaseUtils.longForQuery(db, query, null);
    }

    public void deleteAllBookmarks() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Removes every bookmark row; the knapps table is not touched.
        db.execSQL("delete from " + TABLE_BOOKMARKS);
    }

    public void deleteBookmarksInFolder(String folderName) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Exact, parameter-bound folder match; bookmarks in other folders, including ones whose
        // name merely contains this one, are kept.
        db.execSQL("delete from " + TABLE_BOOKMARKS + " where bookmark_folder=?", new Object[]{folderName});
    }
}
