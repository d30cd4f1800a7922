/*
 * load first calls readKnapp, which reads the main row, records its cache_only flag in
 * storedCacheOnly, and then adds sections, references, tags and the bookmark flag. When that
 * result has no sections, fetchKnapp asks the backend and saves the reply using that same
 * storedCacheOnly flag. This shared field is why the stored row must be read before any fetch. A
 * fetch error is rethrown only when nothing was stored; AbstractLoader then records it and
 * delivers null.
 */
package com.taldatia.media.loaders;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.taldatia.media.db.ArticleDatabaseHelper;
import com.taldatia.media.db.KnapColumns;
import com.taldatia.media.pojo.Knapp;
import com.taldatia.media.utils.Log;
import com.taldatia.media.utils.Utils;

import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;

/**
 * Loads one knapp with its sections, references and tags. The database is tried first (by
 * article id, then by article URL); a knapp missing there, or stored without sections, is fetched
 * from the backend and saved. When the backend fails the stored knapp, if any, is delivered;
 * null means neither has it.
 */
public class KnappLoader extends AbstractLoader<Knapp> {
    private static final String TAG = KnappLoader.class.getSimpleName();

    /**
     * The same id is used as the database key and as the last path segment of the backend request.
     */
    private final String articleId;

    /**
     * cache_only of the stored row, kept so a re-fetched knapp is saved the same way.
     */
    private boolean storedCacheOnly = true;

    public KnappLoader(Context context, String articleId) {
        super(context);
        this.articleId = articleId;
    }

    @Override
    protected Knapp load() throws Exception {
        // A null or empty id ends the load with null and leaves exception unset.
        if (TextUtils.isEmpty(articleId)) {
            Log.w(TAG, "No article id given");
            return null;
        }
        ArticleDatabaseHelper db = ArticleDatabaseHelper.getInstance(getContext());

        // Reset before reading so a flag from an earlier load cannot carry over; when no row
        // exists it stays true, and a newly fetched knapp is saved as cache only.
        storedCacheOnly = true;
        Knapp stored = readKnapp(db);
        // A stored knapp with at least one section is returned without touching the network; one
        // with an empty section list is fetched again.
        if (stored != null && stored.sections != null && !stored.sections.isEmpty()) {
            return stored;
        }

        // Offline with a stored row that has no sections: checkConnected throws an IOException,
        // the catch logs it, and the sectionless stored knapp is returned.
        try {
            Knapp fetched = fetchKnapp(db);
            // A null result means the backend returned an empty array, so the stored knapp
            // (possibly null) is used.
            if (fetched != null) {
                return fetched;
            }
        } catch (Exception e) {
            if (stored == null) {
                throw e;
            }
            Log.w(TAG, "Unable to fetch the article %s, using the stored one", articleId, e);
        }
        return stored;
    }

    private Knapp readKnapp(ArticleDatabaseHelper db) {
        Knapp knapp = null;
        Cursor cursor = null;
        try {
            cursor = db.getKnapp(articleId, null);
            // Only the first matching row is read.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            knapp = new Knapp();
            knapp.articleId = cursor.getString(cursor.getColumnIndexOrThrow(KnapColumns.ARTICLE_ID));
            knapp.status = cursor.getString(cursor.getColumnIndexOrThrow(KnapColumns.STATUS));
            knapp.articleType = cursor.getString(cursor.getColumnIndexOrThrow(KnapColumns.ARTICLE_TYPE));
            knapp.category = cursor.getString(cursor.getColumnIndexOrThrow(KnapColumns.CATEGORY));
            knapp.subCategory = cursor.getString(cursor.getColumnIndexOrThrow(KnapColumns.SUB_CATEGORY));
            knapp.createdDate = cursor.getLong(cursor.getColumnIndexOrThrow(KnapColumns.CREATED_DATE));
            knapp.modifiedDate = cursor.getLong(cursor.getColumnIndexOrThrow(KnapColumns.MODIFIED_DATE));
            knapp.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow(KnapColumns.IMAGE_URL));
            knapp.summary = cursor.getString(cursor.getColumnIndexOrThrow(KnapColumns.SUMMERY));
            knapp.title = cursor.getString(cursor.getColumnIndexOrThrow(KnapColumns.TITLE));
            knapp.videoUrl = cursor.getString(cursor.getColumnIndexOrThrow(KnapColumns.VIDEO_URL));
            knapp.articleUrl = cursor.getString(cursor.getColumnIndexOrThrow(KnapColumns.ARTICLE_URL));
            // Any non-zero value counts as cache only; 0 means the knapp is kept as a feed
            // article.
            storedCacheOnly = cursor.getInt(cursor.getColumnIndexOrThrow(KnapColumns.CACHE_ONLY)) != 0;
        } finally {
            // The main cursor is closed here, before the child queries below open their own
            // cursors.
            Utils.closeSilently(cursor);
        }

        // knapp is non-null here because a missing row already returned null inside the try.
        readSections(db, knapp);
        readReferences(db, knapp);
        readTags(db, knapp);
        // The bookmark state is kept as a byte, 1 for bookmarked and 0 otherwise.
        knapp.bookmarked = (byte) (db.isKnappBookmarked(knapp.articleId) ? 1 : 0);
        return knapp;
    }

    private void readSections(ArticleDatabaseHelper db, Knapp knapp) {
        Cursor cursor = null;
        try {
            // Rows come back in the order they were saved.
            cursor = db.querySections(knapp.articleId, null, null, null, KnapColumns._ID + " ASC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Knapp.Section section = new Knapp.Section();
                    section._id = cursor.getString(cursor.getColumnIndexOrThrow(KnapColumns.Section.SECTION_ID));
                    section.title = cursor.getString(cursor.getColumnIndexOrThrow(KnapColumns.Section.TITLE));
                    section.text = cursor.getString(cursor.getColumnIndexOrThrow(KnapColumns.Section.TEXT));
                    section.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow(KnapColumns.Section.IMAGE_URL));
                    section.videoUrl = cursor.getString(cursor.getColumnIndexOrThrow(KnapColumns.Section.VIDEO_URL));
                    knapp.addSection(section);
                } while (cursor.moveToNext());
            }
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    private void readReferences(ArticleDatabaseHelper db, Knapp knapp) {
        Cursor cursor = null;
        try {
            // References are ordered by _ID, like sections, so they come back in saved order.
            cursor = db.queryReferences(knapp.articleId, null, null, null, KnapColumns._ID + " ASC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Knapp.Reference reference = new Knapp.Reference();
                    reference._id = cursor.getString(cursor.getColumnIndexOrThrow(KnapColumns.Reference.REFERENCE_ID));
                    reference.text = cursor.getString(cursor.getColumnIndexOrThrow(KnapColumns.Reference.TEXT));
                    reference.url = cursor.getString(cursor.getColumnIndexOrThrow(KnapColumns.Reference.URL));
                    reference.thumbnail = cursor.getString(cursor.getColumnIndexOrThrow(KnapColumns.Reference.THUMBNAIL));
                    reference.videoUrl = cursor.getString(cursor.getColumnIndexOrThrow(KnapColumns.Reference.VIDEO_URL));
                    knapp.addReference(reference);
                } while (cursor.moveToNext());
            }
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    private void readTags(ArticleDatabaseHelper db, Knapp knapp) {
        Cursor cursor = null;
        try {
            cursor = db.getTags(knapp.articleId);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Tags are appended in cursor order with no de-duplication here.
                    knapp.addTag(cursor.getString(cursor.getColumnIndexOrThrow(KnapColumns.KnappTags.TAG)));
                } while (cursor.moveToNext());
            }
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * A knapp already stored as a feed article stays one; a new one is saved as cache only.
     */
    private Knapp fetchKnapp(ArticleDatabaseHelper db) throws Exception {
        // Fails with an IOException before any request is made when the device is offline.
        checkConnected();
        // The result is the backend base URL followed by knapps and then the id; addPathSegment
        // encodes the id, so a slash inside it stays within a single segment.
        HttpUrl url = HttpUrl.get(backendUrl(getContext())).newBuilder()
                .addPathSegment("knapps")
                .addPathSegment(articleId)
                .build();
        // A non-2xx reply throws an IOException from get, and a body that is not a JSON array
        // throws a JSONException; both reach the catch in load.
        List<Knapp> knapps = Utils.parseKnapps(new JSONArray(get(url)));
        if (knapps.isEmpty()) {
            return null;
        }
        // Every parsed knapp is saved, but only the first is returned.
        db.saveKnapps(knapps, storedCacheOnly);
        Knapp knapp = knapps.get(0);
        // The bookmark flag is read from the local database after saving.
        knapp.bookmarked = (byte) (db.isKnappBookmarked(knapp.articleId) ? 1 : 0);
        return knapp;
    }
}
