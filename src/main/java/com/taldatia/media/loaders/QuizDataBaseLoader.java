/*
 * Reads every row of the quiz table through QuizDatabaseHelper, ordered by creation date with the
 * newest first, and copies each row's columns into a new Quiz appended to the result list. The
 * cursor is closed in a finally block whether the copy finishes or a column lookup throws, so a
 * failed load still releases it.
 */
package com.taldatia.media.loaders;

import android.content.Context;
import android.database.Cursor;

import com.taldatia.media.db.QuizColumns;
import com.taldatia.media.db.QuizDatabaseHelper;
import com.taldatia.media.pojo.Quiz;
import com.taldatia.media.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the stored quizzes, newest first, without their questions (QuizQuestionsActivity reads
 * those through KnappProvider). An empty table gives an empty list.
 */
public class QuizDataBaseLoader extends AbstractLoader<List<Quiz>> {

    public QuizDataBaseLoader(Context context) {
        super(context);
    }

    @Override
    protected List<Quiz> load() {
        List<Quiz> quizzes = new ArrayList<>();
        // Declared outside the try so the finally block can reach it even when queryQuizzes itself
        // throws.
        Cursor cursor = null;
        try {
            cursor = QuizDatabaseHelper.getInstance(getContext())
                    .queryQuizzes(null, null, null, QuizColumns.CREATED_DATE + " DESC");
            // moveToFirst is false on an empty result, which skips the loop; otherwise the
            // do-while reads the first row before advancing.
            if (cursor.moveToFirst()) {
                do {
                    Quiz quiz = new Quiz();
                    // getColumnIndexOrThrow throws when a column is absent, which fails the whole
                    // load rather than leaving one field null.
                    quiz.quizId = cursor.getString(cursor.getColumnIndexOrThrow(QuizColumns.QUIZ_ID));
                    quiz.announcement_type = cursor.getString(cursor.getColumnIndexOrThrow(QuizColumns.ANNOUNCEMENT_TYPE));
                    quiz.status = cursor.getString(cursor.getColumnIndexOrThrow(QuizColumns.STATUS));
                    quiz.title = cursor.getString(cursor.getColumnIndexOrThrow(QuizColumns.TITLE));
                    quiz.summary = cursor.getString(cursor.getColumnIndexOrThrow(QuizColumns.SUMMARY));
                    quiz.url = cursor.getString(cursor.getColumnIndexOrThrow(QuizColumns.URL));
                    quiz.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow(QuizColumns.IMAGE_URL));
                    quiz.createdDate = cursor.getLong(cursor.getColumnIndexOrThrow(QuizColumns.CREATED_DATE));
                    quiz.modifiedDate = cursor.getLong(cursor.getColumnIndexOrThrow(QuizColumns.MODIFIED_DATE));
                    quiz.attempted = cursor.getInt(cursor.getColumnIndexOrThrow(QuizColumns.ATTEMPTED));
                    quizzes.add(quiz);
                } while (cursor.moveToNext());
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return quizzes;
    }
}
