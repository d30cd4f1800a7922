/*
 * Answers content queries for one quiz's questions: the static UriMatcher, filled once when the
 * class loads, checks the URI, the last path segment becomes the quiz id, and the caller's
 * projection, selection, arguments and sort order go with it to the QuizDatabaseHelper instance
 * for this provider's context. No state is kept between calls.
 */
package com.taldatia.media.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.taldatia.media.db.QuizDatabaseHelper;
import com.taldatia.media.utils.Log;

/**
 * Read-only provider for a quiz's questions: content://com.taldatia.media.provider/quiz_questions/
 * followed by the quiz id. Any other URI answers null, and writes change nothing.
 */
public class KnappProvider extends ContentProvider {
    private static final String TAG = KnappProvider.class.getSimpleName();

    public static final String AUTHORITY = "com.taldatia.media.provider";
    public static final Uri QUIZ_QUESTIONS_URL = Uri.parse("content://" + AUTHORITY + "/quiz_questions");

    private static final int QUIZ_QUESTIONS = 1;
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The * wildcard matches exactly one segment of any text, so quiz_questions/42 matches
        // with id "42", while quiz_questions alone or with two more segments gives NO_MATCH.
        URI_MATCHER.addURI(AUTHORITY, "quiz_questions/*", QUIZ_QUESTIONS);
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here; the database helper is first fetched inside query.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if (URI_MATCHER.match(uri) != QUIZ_QUESTIONS) {
            Log.w(TAG, "Unknown uri %s", uri);
            return null;
        }
        // The id is passed on as text without any check that such a quiz exists.
        String quizId = uri.getLastPathSegment();
        return QuizDatabaseHelper.getInstance(getContext())
                .queryQuestions(quizId, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
