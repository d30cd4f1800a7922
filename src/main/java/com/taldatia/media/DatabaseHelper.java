/*
 * Stores articles, their sections, references and tags, plus a separate bookmark list, in one
 * SQLite database reached through a single shared helper from getInstance. saveKnapps writes a
 * batch of articles in one transaction and replaces each article's child rows by article_id. The
 * query methods hand back cursors the caller must close, while the existence and folder checks
 * close their own. The cache_only, search_only and tag_only flags set at save time decide which
 * rows the counters and the tag join see. deleteOlderThan relies on the foreign-key cascades on
 * the child tables to prune sections, references and tags along with their article.
 */
package com.taldatia.media;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.taldatia.media.pojo.Knapp;
import com.taldatia.media.utils.Log;
import com.taldatia.media.utils.Utils;

import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String TAG = DatabaseHelper.class.getSimpleName();
    public static final String DATABASE_NAME = "knapptemp22.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
     * oldVersion, so each raise needs a matching step there; a fresh install runs onCreate and
     * never onUpgrade.
     */
    public static final int DATABASE_VERSION = 8;

    public static String TABLE_REFERENCES = "table_references";
    public static String TABLE_SECTIONS = "table_sections";
    public static String TABLE_KNAPPS = "table_knapps";
    public static String TABLE_BOOKMARKS = "table_bookmarks";
    public static String TABLE_KNAPP_TAGS = "knapp_tags";


    /**
     * Created lazily by getInstance and never replaced, so every caller shares one helper and its
     * open database.
     */
    private static DatabaseHelper sInstance;

    /**
     * Holds the application context rather than the one passed in, so the singleton keeps no
     * Activity alive; onUpgrade needs it to reset preferences.
     */
    private Context mContext;

    /**
     * article_id is UNIQUE, which lets saveKnapps overwrite an article with INSERT OR REPLACE and
     * is what the child tables' REFERENCES clauses point at. cache_only defaults to 1, so a row
     * inserted without it counts as cache-only and is left out of unreadNumber, newArticlesAfter
     * and the MAX queries.
     */
    public static String CREATE_KNAPPS_TABLE = "CREATE TABLE " + TABLE_KNAPPS
                                                + " ("
                                                + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                                                + "article_id TEXT UNIQUE, "
                                                + "staus TEXT, "
                                                + "article_type TEXT, "
                                                + "category TEXT, "
                                                + "sub_category TEXT, "
                                                + "created_date TEXT, "
                                                + "image_url TEXT, "
                                                + "modified_date TEXT, "
                                                + "summery TEXT, "
                                                + "title TEXT, "
                                                + "cache_only INTEGER NOT NULL DEFAULT 1, "
                                                + "search_only INTEGER NOT NULL DEFAULT 0, "
                                                + "tag_only INTEGER NOT NULL DEFAULT 0, "
                                                + "video_url TEXT, "
                                                + "show_notification  BOOLEAN DEFAULT FALSE, "
                                                + "read INTEGER NOT NULL DEFAULT 0"
                                                + ")";

    public static String CREATE_SECTIONS_TABLE = "CREATE TABLE " + TABLE_SECTIONS
                                                    + " ("
                                                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                                                    + "article_id TEXT REFERENCES "
                                                    + TABLE_KNAPPS + "(article_id)"
                                                    + " ON UPDATE CASCADE ON DELETE CASCADE, "
                                                    + "section_image_url TEXT, "
                                                    + "section_id TEXT, "
                                                    + "section_text TEXT, "
                                                    + "section_video_url TEXT, "
                                                    + "section_title TEXT"
                                                    + ")";

    /**
     * Same cascade rule as the sections table; references are likewise deleted and rewritten per
     * article on each save.
     */
    public static String CREATE_REFERENCES_TABLE = "CREATE TABLE " + TABLE_REFERENCES
                                                    + " ("
                                                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                                                    + "article_id TEXT REFERENCES "
                                                    + TABLE_KNAPPS + "(article_id)"
                                                    + " ON UPDATE CASCADE ON DELETE CASCADE, "
                                                    + "reference_id TEXT, "
                                                    + "link_text TEXT, "
                                                    + "link_thumbnail TEXT, "
                                                    + "video_url TEXT, "
                                                    + "link_url TEXT"
                                                    + ")";

    /**
     * Bookmarks copy an article's display fields instead of referencing table_knapps, so they
     * survive deleteOlderThan and a rebuild of the articles table. The UNIQUE article_id allows
     * one bookmark per article.
     */
    public static String CREATE_BOOKMARKS_TABLE = "CREATE TABLE " + TABLE_BOOKMARKS
                                                    + " ("
                                                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                                                    + "bookmark_folder TEXT ,"
                                                    + "staus TEXT, "
                                                    + "article_type TEXT, "
                                                    + "category TEXT, "
                                                    + "sub_category TEXT, "
                                                    + "created_date TEXT, "
                                                    + "image_url TEXT, "
                                                    + "modified_date TEXT, "
                                                    + "summery TEXT, "
                                                    + "title TEXT, "
                                                    + "video_url TEXT, "
                                                    + "article_id TEXT UNIQUE"
                                                    + ")";

    /**
     * One row per article and tag name, with no uniqueness, so a tag repeated in an article's list
     * gives repeated rows and queryTags returns that article more than once.
     */
    public static String CREATE_KNAPP_TAGS_TABLE = "CREATE TABLE " + TABLE_KNAPP_TAGS
                                                    + " ("
                                                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                                                    + "tag_name TEXT,"
                                                    + "article_id TEXT REFERENCES "
                                                    + TABLE_KNAPPS + "(article_id)"
                                                    + " ON UPDATE CASCADE ON DELETE CASCADE"
                                                    + ")";

    /**
     * Used only by onUpgrade when rebuilding the articles table.
     */
    public static String DROP_KNAPP_TABLE = "DROP TABLE " + TABLE_KNAPPS;

    /**
     * Private so instances come only from getInstance.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context.getApplicationContext();
    }

    /**
     * Builds the current schema for a new database, so it must stay in step with what onUpgrade
     * produces from each older version.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_KNAPPS_TABLE);
        db.execSQL(CREATE_REFERENCES_TABLE);
        db.execSQL(CREATE_SECTIONS_TABLE);
        db.execSQL(CREATE_BOOKMARKS_TABLE);
        db.execSQL(CREATE_KNAPP_TAGS_TABLE);
    }

    /**
     * Steps are keyed on oldVersion alone and each test is independent, so an old database passes
     * through every step whose condition it meets, in order. Example: from version 4, the below-5
     * step rebuilds table_knapps with the current columns and the below-7 step adds the bookmark
     * columns; from version 7 no step runs. Any article rows are lost in the rebuild.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Databases at versions 1 and 2 also reach the below-5 rebuild further down, which
        // replaces the table these ALTERs change.
        if (oldVersion == 1) {
            db.execSQL("ALTER TABLE " + TABLE_KNAPPS + " ADD search_only INTEGER NOT NULL DEFAULT 0");
        }

        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE " + TABLE_KNAPPS + " ADD show_notification BOOLEAN DEFAULT FALSE");
            db.execSQL("ALTER TABLE " + TABLE_SECTIONS + " ADD section_video_url TEXT");
            db.execSQL("ALTER TABLE " + TABLE_KNAPPS + " ADD tag_only INTEGER NOT NULL DEFAULT 0");
        }

        if (oldVersion < 3) {
            // Databases below version 3 have no tag table yet.
            db.execSQL(CREATE_KNAPP_TAGS_TABLE);
        }

        if (oldVersion < 5) {
            // Dropping and recreating gives the current column set in one step, so no version
            // below 5 needs later ALTERs on table_knapps.
            db.execSQL(DROP_KNAPP_TABLE);
            db.execSQL(CREATE_KNAPPS_TABLE);

            if (mContext != null) {
                // Resets two long preferences to 0 and three string preferences to empty together
                // with the table rebuild; each edit is applied separately.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                prefs.edit().putLong("last_updated", 0l).apply();
                prefs.edit().putLong("last_displayed_time_created", 0l).apply();
                prefs.edit().putString("category", "").apply();
                prefs.edit().putString("subCategory", "").apply();
                prefs.edit().putString("selected_tag", "").apply();
            }
        }

        if (oldVersion == 5) {
            // Only version 5 adds video_url here; versions below 5 already received it from the
            // rebuilt table above.
            db.execSQL("ALTER TABLE " + TABLE_KNAPPS + " ADD video_url TEXT");

        }

        if (oldVersion < 7) {
            // Adds every bookmark column that CREATE_BOOKMARKS_TABLE declares besides _id and
            // article_id, so existing bookmarks read null in them; getBookmarkFolder maps a null
            // folder to "All Bookmarks".
            db.execSQL("ALTER TABLE " + TABLE_BOOKMARKS + " ADD bookmark_folder TEXT");
            db.execSQL("ALTER TABLE " + TABLE_BOOKMARKS + " ADD staus TEXT");
            db.execSQL("ALTER TABLE " + TABLE_BOOKMARKS + " ADD article_type TEXT");
            db.execSQL("ALTER TABLE " + TABLE_BOOKMARKS + " ADD category TEXT");
            db.execSQL("ALTER TABLE " + TABLE_BOOKMARKS + " ADD sub_category TEXT");
            db.execSQL("ALTER TABLE " + TABLE_BOOKMARKS + " ADD created_date TEXT");
            db.execSQL("ALTER TABLE " + TABLE_BOOKMARKS + " ADD image_url TEXT");
            db.execSQL("ALTER TABLE " + TABLE_BOOKMARKS + " ADD modified_date TEXT");
            db.execSQL("ALTER TABLE " + TABLE_BOOKMARKS + " ADD summery TEXT");
            db.execSQL("ALTER TABLE " + TABLE_BOOKMARKS + " ADD title TEXT");
            db.execSQL("ALTER TABLE " + TABLE_BOOKMARKS + " ADD video_url TEXT");
        }
    }

    /**
     * Synchronized so two threads racing on first use cannot build two helpers; the context from
     * the first call is the one kept.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context);
        }
        return sInstance;
    }

    /**
     * Selects the constant 1 only to test for a match; true when at least one row has this
     * article_id. saveKnapps calls it for each article inside its transaction.
     */
    public boolean isKnappExists(String articleId) {
        Cursor knappCursor = null;
        try {
            knappCursor = getReadableDatabase().query(TABLE_KNAPPS, new String[] {"1"}, "article_id = ?", new String[] {articleId}, null, null, null);
            return knappCursor.moveToFirst();
        } finally {
            Utils.closeSilently(knappCursor);
        }
    }

    /**
     * Pass-through query on table_knapps; the caller owns and must close the returned cursor.
     */
    public Cursor queryKnapps(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getReadableDatabase().query(TABLE_KNAPPS, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Sections are always filtered by articleId alone: a non-empty selection makes this log and
     * return null, and selectionArgs is never used, so callers must handle a null cursor.
     */
    public Cursor querySections(String articleId, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor sectionsCursor = null;
        if (!(TextUtils.isEmpty(selection))) {
            Log.wtf(TAG, "Ignoring non empty selection clause for the sections");
        } else {
            String[] articleIdSelectionArgs = new String[] {articleId};
            sectionsCursor = getReadableDatabase().query(TABLE_SECTIONS, projection, "article_id = ?", articleIdSelectionArgs, null, null, sortOrder);
        }

        return sectionsCursor;
    }

    /**
     * Same contract as querySections, for table_references: null on a non-empty selection,
     * otherwise every reference of articleId in sortOrder.
     */
    public Cursor queryReferences(String articleId, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor referencesCursor = null;
        if (!(TextUtils.isEmpty(selection))) {
            Log.wtf(TAG, "Ignoring non empty selection clause for the references");
        } else {
            String[] articleIdSelectionArgs = new String[] {articleId};
            referencesCursor = getReadableDatabase().query(TABLE_REFERENCES, projection, "article_id = ?", articleIdSelectionArgs, null, null, sortOrder);
        }

        return referencesCursor;
    }

    /**
     * Returns one tag_name row per stored tag of the article, duplicates included; the caller
     * closes the cursor.
     */
    public Cursor getTags(String articleId) {
        String query = "Select tag_name From " + TABLE_KNAPP_TAGS + " WHERE article_id = ?";
        String[] selectionArgs = {articleId};
        return getReadableDatabase().rawQuery(query, selectionArgs);
    }

    /**
     * Lists articles carrying the given tag, newest created first, leaving out rows saved as
     * search-only.
     */
    public Cursor queryTags(String tag) {
        String columns;

        // article_id and _id are qualified because both joined tables have those columns and bare
        // names would be ambiguous; the _id returned is the article row's.
        columns = "summery,"
                + "created_date,"
                + "image_url,"
                + "title,"
                + "category,"
                + "sub_category,"
                +  TABLE_KNAPPS + ".article_id,"
                +  TABLE_KNAPPS + "._id";

        // The inner join drops articles with no matching tag row, and the tag is bound as an
        // argument rather than concatenated.
        String query = "Select " + columns + " from " + TABLE_KNAPPS + " INNER JOIN"
                + " " + TABLE_KNAPP_TAGS + " on " + TABLE_KNAPPS + ".article_id = " + TABLE_KNAPP_TAGS + ".article_id WHERE search_only = 0 AND tag_name = ? ORDER BY created_date DESC";
        String[] selectionArgs = {tag};
        return getReadableDatabase().rawQuery(query, selectionArgs);

    }

    /**
     * Same probe as isKnappExists, against table_bookmarks.
     */
    public boolean isKnappBookmarked(String articleId) {
        Cursor bookmarkCursor = null;
        String[] projection = {"1"};
        String[] idsArgs = {articleId};
        String ARTICLE_ID_SELECTION = "article_id = ?";

        try {
            SQLiteDatabase db = getReadableDatabase();
            bookmarkCursor = db.query(TABLE_BOOKMARKS, projection, ARTICLE_ID_SELECTION, idsArgs, null, null, null);
            return bookmarkCursor.moveToFirst();
        } finally {
            Utils.closeSilently(bookmarkCursor);
        }
    }

    /**
     * A null folder, or any name containing "All Bookmarks", lists every bookmark. Otherwise
     * bookmark_folder is matched with LIKE on the name wrapped in %, a substring match that SQLite
     * applies case-insensitively for ASCII letters: "work" matches a stored "Work" and also
     * "Homework". Any % or _ in the name acts as a wildcard.
     */
    public Cursor listBookmarked(String bookmarksFolder) {
        String selection = null;
        String [] selectionArgs = null;

        if (bookmarksFolder != null && !bookmarksFolder.contains("All Bookmarks")) {
            selection = "bookmark_folder LIKE ?";
            selectionArgs = new String[] { "%" + bookmarksFolder +"%"};
        }

        String [] bookmark_columns = new String[] {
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
                "video_url"
        };
        String orderBy = "created_date DESC";
        return getReadableDatabase().query(TABLE_BOOKMARKS, bookmark_columns, selection, selectionArgs, null, null, orderBy);
    }

    /**
     * The caller closes the returned cursor; a null projection selects all columns.
     */
    public Cursor getKnapp(String articleId, String[] projection) {
        String ARTICLE_ID_SELECTION = "article_id = ?";
        String[] idsArgs = {articleId};

        return getReadableDatabase().query(TABLE_KNAPPS, projection, ARTICLE_ID_SELECTION, idsArgs, null, null, null);
    }

    /**
     * Returns the number of rows changed, or 0 when the update throws, since any exception is
     * logged and swallowed.
     */
    public int updateKnapp(ContentValues contentvalues, String knappWhere, String[] knappArg) {
        int count = 0;
        try {
            SQLiteDatabase db = getWritableDatabase();
            count = db.update(TABLE_KNAPPS, contentvalues, knappWhere, knappArg);
        } catch (Exception ex) {
            Log.e(TAG, "exception occurred while fetching the article", ex);
        }
        return count;
    }

    /**
     * Returns the bookmark state after the call: false after removing an existing bookmark,
     * otherwise the result of insertBookmark. With bookmarkFolderUpdate true it skips the lookup
     * and calls insertBookmark directly.
     */
    public boolean toggleBookmark(Knapp knapp, String bookmarkFolder, boolean bookmarkFolderUpdate) {
        Cursor bookmarkCursor = null;
        try {
            if (!bookmarkFolderUpdate) {
                String[] idsArgs = {knapp.articleId};
                String ARTICLE_ID_SELECTION = "article_id = ?";
                String[] projection = {"1"};

                SQLiteDatabase db = getReadableDatabase();
                bookmarkCursor = db.query(TABLE_BOOKMARKS, projection, ARTICLE_ID_SELECTION, idsArgs, null, null, null);

                // A match means the article is already bookmarked, so this branch deletes it and
                // reports false.
                if (bookmarkCursor.moveToFirst()) {
                    getWritableDatabase().delete(TABLE_BOOKMARKS, ARTICLE_ID_SELECTION, idsArgs);
                    return false;
                } else {
                    return insertBookmark(knapp, bookmarkFolder);
                }

            } else {
                return insertBookmark(knapp, bookmarkFolder);
            }
        } finally {
            Utils.closeSilently(bookmarkCursor);
        }
    }

    /**
     * Copies the article's display fields into a new row, storing null articleType and videoUrl as
     * empty strings. Any exception from insertOrThrow, including a UNIQUE clash on article_id, is
     * logged and turned into false.
     */
    public boolean insertBookmark(final Knapp knapp, String bookmarkFolder) {
        try {
            ContentValues values = new ContentValues(1);

            values.put("article_id", knapp.articleId);
            values.put("bookmark_folder", bookmarkFolder);
            values.put("article_type", knapp.articleType == null ? "" : knapp.articleType);
            values.put("category", knapp.category);
            values.put("sub_category", knapp.subCategory);
            values.put("created_date", knapp.createdDate);
            values.put("image_url", knapp.imageUrl);
            values.put("modified_date", knapp.modifiedDate);
            values.put("summery", knapp.summary);
            values.put("title", knapp.title);
            values.put("video_url", knapp.videoUrl == null ? "" : knapp.videoUrl);

            getWritableDatabase().insertOrThrow(TABLE_BOOKMARKS, null, values);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "exception occurred while inserting bookmarked article", e);
            return false;
        }
    }

    /**
     * Refreshes the copied display fields of the bookmark for articleId, leaving article_id and
     * bookmark_folder as they are. The updated-row count is not used, so true also comes back when
     * no bookmark matches; false comes only from an exception.
     */
    public boolean updateBookmarkDetails(final Knapp knapp, String articleId) {
        try {
            ContentValues values = new ContentValues(1);

            values.put("article_type", knapp.articleType == null ? "" : knapp.articleType);
            values.put("category", knapp.category);
            values.put("sub_category", knapp.subCategory);
            values.put("created_date", knapp.createdDate);
            values.put("image_url", knapp.imageUrl);
            values.put("modified_date", knapp.modifiedDate);
            values.put("summery", knapp.summary);
            values.put("title", knapp.title);
            values.put("video_url", knapp.videoUrl == null ? "" : knapp.videoUrl);

            String ARTICLE_ID_SELECTION = "article_id = ?";
            String[] idsArgs = {articleId};
            getWritableDatabase().update(TABLE_BOOKMARKS, values, ARTICLE_ID_SELECTION, idsArgs);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "exception occurred while inserting bookmarked article", e);
            return false;
        }
    }

    /**
     * Returns null when the article has no bookmark, and "All Bookmarks" when its folder column is
     * null. The loop keeps the last row's value, and a table created by onCreate holds at most one
     * row per article. An IllegalStateException from the cursor is printed, and the value read so
     * far is returned.
     */
    public String getBookmarkFolder(String article) {
        Cursor cursor = null;
        String folder = null;

        try {
            cursor = getReadableDatabase().query(TABLE_BOOKMARKS, new String[] {"bookmark_folder"}, "article_id = ?", new String [] {article}, null, null, null);

            final int colIndex = cursor.getColumnIndex("bookmark_folder");
            if (cursor.moveToFirst()) {
                do {
                    folder = cursor.getString(colIndex);
                    if (folder == null) folder= "All Bookmarks";
                } while (cursor.moveToNext());

            }
        } catch(IllegalStateException e) {
            e.printStackTrace();
        }finally {
            Utils.closeSilently(cursor);
        }

        return folder;
    }

    /**
     * Sets read to true, which SQLite stores as 1, so the article drops out of unreadNumber's read
     * = 0 count; nothing changes when no row has this id.
     */
    public void markAsRead(String articleId) {
        ContentValues values = new ContentValues(1);
        values.put("read", true);

        String ARTICLE_ID_SELECTION = "article_id = ?";
        String[] idsArgs = {articleId};
        getWritableDatabase().update(TABLE_KNAPPS, values, ARTICLE_ID_SELECTION, idsArgs);
    }

    /**
     * Defaults to a cache-only save: existing articles are skipped, and new rows get cache_only =
     * 1.
     */
    public int saveKnapps(List<Knapp> knapps) {
        return saveKnapps(knapps, true);
    }

    /**
     * Defaults searchOnly and tagOnly to false.
     */
    public int saveKnapps(List<Knapp> knapps, boolean cacheOnly) {
        return saveKnapps(knapps, cacheOnly, false, false);
    }

    /**
     * Writes the articles with their sections, references and tags in one transaction and returns
     * how many of them already existed, not how many were written; it returns 0 for a null or
     * empty list and whenever an insert reports failure. Example: three articles, one stored
     * already. With cacheOnly true that one is skipped, two are inserted and 1 is returned. With
     * cacheOnly and searchOnly false, all three are written, the stored one replaced, and 1 is
     * still returned.
     */
    public int saveKnapps(List<Knapp> knapps, boolean cacheOnly, boolean searchOnly, boolean tagOnly) {
        int status = 0;
        if (knapps == null || knapps.size() == 0) {
            Log.e(TAG, "saveKnapps: empty knapps sent ignoring");
            return status;
        }

        Log.d(TAG, "Saving knapps %d with cache only %s", knapps.size(), cacheOnly, tagOnly );

        final SQLiteDatabase db = getWritableDatabase();
        // On a clash with the UNIQUE article_id, OR REPLACE deletes the old row and inserts a new
        // one, so a replaced article gets a new _id.
        final String INSERT_KNAPPS_STATEMENT = "INSERT OR REPLACE INTO " + TABLE_KNAPPS + " ("
                + "article_id, "
                + "staus, "
                + "article_type, "
                + "category, "
                + "sub_category, "
                + "created_date, "
                + "image_url, "
                + "modified_date, "
                + "summery, "
                + "title, "
                + "cache_only, "
                + "search_only, "
                + "tag_only, "
                + "video_url"
                + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)";

        // Child rows have no unique key, so these plain INSERTs depend on the DELETEs below having
        // cleared the article's earlier rows.
        final String INSERT_SECTIONS_STATEMENT = "INSERT INTO " + TABLE_SECTIONS + " ("
                + "article_id, "
                + "section_image_url, "
                + "section_video_url, "
                + "section_id, "
                + "section_text, "
                + "section_title"
                + ") VALUES (?, ?, ?, ?, ?, ?)";

        final String INSERT_REFERENCES_STATEMENT = "INSERT INTO " + TABLE_REFERENCES + " ("
                + "article_id, "
                + "reference_id, "
                + "link_text, "
                + "link_thumbnail, "
                + "video_url, "
                + "link_url"
                + ") VALUES (?, ?, ?, ?, ?, ?)";

        final String INSERT_TAGS_STATEMENT = "INSERT INTO " + TABLE_KNAPP_TAGS + " ("
                + "article_id, "
                + "tag_name"
                + ") VALUES (?, ?)";

        final String EMPTY_SECTIONS_STATEMENT = "DELETE FROM " + TABLE_SECTIONS + " WHERE article_id = ?";
        final String EMPTY_REFERENCES_STATEMENT = "DELETE FROM " + TABLE_REFERENCES + " WHERE article_id = ?";
        final String EMPTY_TAGS_STATEMENT = "DELETE FROM " + TABLE_KNAPP_TAGS + " WHERE article_id = ?";

        try {
            // Everything up to setTransactionSuccessful is one unit; the finally ends it,
            // committing only if that mark was reached.
            db.beginTransaction();

            // Each statement is compiled once and rebound per row; every index is bound again
            // before each execute, so no value carries over from the previous article.
            final SQLiteStatement knappStatement = db.compileStatement(INSERT_KNAPPS_STATEMENT);
            final SQLiteStatement sectionsStatement = db.compileStatement(INSERT_SECTIONS_STATEMENT);
            final SQLiteStatement referencesStatement = db.compileStatement(INSERT_REFERENCES_STATEMENT);
            final SQLiteStatement tagsStatement = db.compileStatement(INSERT_TAGS_STATEMENT);

            final SQLiteStatement emptySectionsStatement = db.compileStatement(EMPTY_SECTIONS_STATEMENT);
            final SQLiteStatement emptyRefrencesStatement = db.compileStatement(EMPTY_REFERENCES_STATEMENT);
            final SQLiteStatement emptyTagsStatement = db.compileStatement(EMPTY_TAGS_STATEMENT);

            for (final Knapp knapp : knapps) {
                if (isKnappExists(knapp.articleId)) {
                    status++;

                    // An existing article is rewritten only when neither cacheOnly nor searchOnly
                    // is set; otherwise it is skipped entirely, along with its sections,
                    // references and tags.
                    if (!(cacheOnly || searchOnly)) {
                        Log.i(TAG, "replacing the article %s", knapp.articleId);
                    } else {
                        Log.e(TAG, "Article %s already exists. Ignoring cache only", knapp.articleId);
                        continue;
                    }
                }

                // With searchOnly, a row is written to table_knapps only for an article not stored
                // yet. The sections and references for that id are still rewritten below.
                if (!searchOnly || !isKnappExists(knapp.articleId)) {
                    //insert into KNAPPS
                    knappStatement.bindString(1, knapp.articleId);
                    // Null status and articleType are stored as empty strings. Fields bound
                    // without such a guard must be non-null: bindString rejects null with
                    // IllegalArgumentException, which escapes the method after the finally rolls
                    // the transaction back.
                    knappStatement.bindString(2, knapp.status == null ? "" : knapp.status);
                    knappStatement.bindString(3, knapp.articleType == null ? "" : knapp.articleType);
                    knappStatement.bindString(4, knapp.category);
                    knappStatement.bindString(5, knapp.subCategory);
                    // createdDate and modifiedDate are bound as numbers; deleteOlderThan,
                    // newArticlesAfter and the MAX queries compare against these columns.
                    knappStatement.bindLong(6, knapp.createdDate);
                    knappStatement.bindString(7, knapp.imageUrl);
                    knappStatement.bindLong(8, knapp.modifiedDate);
                    knappStatement.bindString(9, knapp.summary);
                    knappStatement.bindString(10, knapp.title);
                    // The flags are stored as 0 or 1 and take their value from this call, even
                    // when replacing a row saved with other flags.
                    knappStatement.bindLong(11, cacheOnly ? 1 : 0);
                    knappStatement.bindLong(12, searchOnly ? 1 : 0);
                    knappStatement.bindLong(13, tagOnly ? 1 : 0);
                    knappStatement.bindString(14, knapp.videoUrl == null ? "" : knapp.videoUrl);

                    // A failure leaves the transaction unmarked, so everything is rolled back
                    if (knappStatement.executeInsert() == 0) {
                        Log.e(TAG, "saveKnapps: Failed to insert knapp %s", knapp.articleId);
                        return 0;
                    }
                }

                //Delete the references
                emptyRefrencesStatement.bindString(1, knapp.articleId);
                emptyRefrencesStatement.executeUpdateDelete();

                //Delete the sections
                emptySectionsStatement.bindString(1, knapp.articleId);
                emptySectionsStatement.executeUpdateDelete();

                //Delete the tags
                emptyTagsStatement.bindString(1, knapp.articleId);
                emptyTagsStatement.executeUpdateDelete();

                //insert into SECTIONS
                if (knapp.sections != null && knapp.sections.size() > 0) {
                    for (final Knapp.Section section : knapp.sections) {
                        sectionsStatement.bindString(1, knapp.articleId);
                        // Null image and video URLs are stored as empty strings, while
                        // section._id, text and title must be non-null for bindString.
                        sectionsStatement.bindString(2, section.imageUrl == null ? "" : section.imageUrl);
                        sectionsStatement.bindString(3, section.videoUrl == null ? "" : section.videoUrl);
                        sectionsStatement.bindString(4, section._id);
                        sectionsStatement.bindString(5, section.text);
                        sectionsStatement.bindString(6, section.title);
                        if (sectionsStatement.executeInsert() == 0) {
                            Log.e(TAG, "saveKnapps: Failed to insert section %s for article %s", section.title, knapp.articleId);
                            return 0;
                        }
                    }
                }

                //insert into REFERENCE TABLE
                if (knapp.references != null && knapp.references.size() > 0) {
                    for (final Knapp.Reference reference : knapp.references) {
                        referencesStatement.bindString(1, knapp.articleId);
                        // reference._id must be non-null; the other reference fields fall back to
                        // empty strings.
                        referencesStatement.bindString(2, reference._id);
                        referencesStatement.bindString(3, reference.text == null ? "" : reference.text);
                        referencesStatement.bindString(4, reference.thumbnail == null ? "" : reference.thumbnail);
                        referencesStatement.bindString(5, reference.videoUrl == null ? "" : reference.videoUrl);
                        referencesStatement.bindString(6, reference.url == null ? "" : reference.url);
                        if (referencesStatement.executeInsert() == 0) {
                            Log.e(TAG, "saveKnapps: Failed to insert reference for article %s", knapp.articleId);
                            return 0;
                        }
                    }
                }

                // Tags are written only when searchOnly is false; with searchOnly, the tag rows
                // deleted above stay deleted.
                if (knapp.tags != null && knapp.tags.size() > 0 && !searchOnly) {
                    for (final String tag: knapp.tags) {
                        tagsStatement.bindString(1, knapp.articleId);
                        tagsStatement.bindString(2, tag);
                        if (tagsStatement.executeInsert() == 0) {
                            Log.e(TAG, "saveKnapps: Failed to insert tags for article %s", knapp.articleId);
                            return 0;
                        }
                    }
                }
            }
            // Reached only when every article was processed without an early return; this mark
            // makes endTransaction commit.
            db.setTransactionSuccessful();
            Log.d(TAG, "saveKnapps: Successfully saved the articles");
        } finally {
            db.endTransaction();
        }

        return status;
    }

    public void deleteOlderThan(long time) {
        final SQLiteDatabase db = getWritableDatabase();
        //Enables cascading of delete statement
        db.execSQL("PRAGMA foreign_keys = 1");
        Log.d(TAG, "deleteOlderThan: deleting knapps older than %s", time);
        final String KNAPPS_DELETE_STRING = "created_date < ?";
        String[] deleteArgs = {String.valueOf(time)};
        db.delete(TABLE_KNAPPS, KNAPPS_DELETE_STRING, deleteArgs);
    }

    /**
     * Counts articles not yet marked by markAsRead, leaving out cache-only rows.
     */
    public long unreadNumber() {
        final SQLiteDatabase db = getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, TABLE_KNAPPS, "read = 0 AND cache_only = 0");
    }

    /**
     * Counts every bookmark, across all folders.
     */
    public long bookmarkCount() {
        final SQLiteDatabase db = getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, TABLE_BOOKMARKS);
    }

    /**
     * Counts non-cache-only articles created strictly after lastDisplayTime; one created exactly
     * at that time is not counted.
     */
    public long newArticlesAfter(long lastDisplayTime) {
        final SQLiteDatabase db = getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, TABLE_KNAPPS, "created_date > ? AND cache_only = 0" , new String[]{String.valueOf(lastDisplayTime)});
    }

    /**
     * Latest modified_date among non-cache-only articles; with no such rows MAX gives NULL, which
     * longForQuery returns as 0.
     */
    public long getLastModified() {
        final SQLiteDatabase db = getReadableDatabase();
        return DatabaseUtils.longForQuery(db, "SELECT MAX(modified_date) FROM " + TABLE_KNAPPS + " WHERE cache_only = 0", null);
    }

    /**
     * Same as getLastModified, for created_date.
     */
    public long getLastCreated() {
        final SQLiteDatabase db = getReadableDatabase();
        return DatabaseUtils.longForQuery(db, "SELECT MAX(created_date) FROM " + TABLE_KNAPPS + " WHERE cache_only = 0", null);
    }
}
