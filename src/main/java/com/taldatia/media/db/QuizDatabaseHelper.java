/*
 * Stores quizzes and their questions in two SQLite tables and serves them back as cursors.
 * getInstance shares one helper built on the application context. saveQuizzes inserts quizzes not
 * yet stored, together with their questions, in one transaction, and collects the already-stored
 * ones. After that transaction ends, it passes them to updateQuiz, which rewrites selected columns
 * row by row. insertSelection and setQuizAttempted record a user's answers and the attempted flag,
 * and the query methods return cursors that the caller must close.
 */
package com.taldatia.media.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.taldatia.media.loaders.QuizDataBaseLoader;
import com.taldatia.media.pojo.Quiz;
import com.taldatia.media.utils.Log;
import com.taldatia.media.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class QuizDatabaseHelper extends SQLiteOpenHelper {

    /**
     * onUpgrade does nothing, so raising VERSION alone leaves existing tables as they are; a
     * schema change reaches only newly created database files.
     */
    private static final String DATABASE_NAME = "quizDataBase13";

    private static final int VERSION = 1;

    private static final String TABLE_QUIZ = "quizTable";

    private static final String TABLE_QUESTIONS = "questionsTable";

    private static QuizDatabaseHelper sInstance;

    /**
     * quiz_id is UNIQUE, which isQuizExists relies on. quiz_attempted starts at 0 because the
     * insert never binds it.
     */
    public static String CREATE_QUIZ_TABLE  = "CREATE TABLE "
            + TABLE_QUIZ + " ("
            + QuizColumns._ID           + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + QuizColumns.QUIZ_ID       + " TEXT UNIQUE, "
            + QuizColumns.ANNOUNCEMENT_TYPE + " TEXT, "
            + QuizColumns.STATUS        + " TEXT, "
            + QuizColumns.CREATED_DATE      + " TEXT, "
            + QuizColumns.MODIFIED_DATE + " TEXT, "
            + QuizColumns.SUMMARY       + " TEXT, "
            + QuizColumns.IMAGE_URL     + " TEXT, "
            + QuizColumns.URL           + " TEXT, "
            + QuizColumns.TITLE         + " TEXT, "
            + QuizColumns.ATTEMPTED     + " INTEGER NOT NULL DEFAULT 0"
            + ")";

    /**
     * Questions link to quizzes only through the quiz_id text column. question_id is UNIQUE and is
     * the key that updateQuiz and insertSelection match on. selection is never bound on insert, so
     * it starts as NULL.
     */
    public static String CREATE_QUESTIONS = "CREATE TABLE "
            + TABLE_QUESTIONS + " ("
            + QuizColumns._ID           + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
            + QuizColumns.Question.QUESTION_ID   + " TEXT UNIQUE, "
            + QuizColumns.QUIZ_ID           + " TEXT, "
            + QuizColumns.Question.QUESTION_DESC + " TEXT, "
            + QuizColumns.Question.IMAGE_URL     + " TEXT, "
            + QuizColumns.Question.CHOICE1       + " TEXT, "
            + QuizColumns.Question.CHOICE2       + " TEXT, "
            + QuizColumns.Question.CHOICE3       + " TEXT, "
            + QuizColumns.Question.CHOICE4       + " TEXT, "
            + QuizColumns.Question.CHOICE5       + " TEXT, "
            + QuizColumns.Question.EXPLANATION   + " TEXT, "
            + QuizColumns.Question.SELECTION     + " INTEGER, "
            + QuizColumns.Question.ANSWER        + " INTEGER"
            + ")";

    /**
     * Defaults to the loader's class name; the five-argument constructor replaces it.
     */
    private String TAG = QuizDataBaseLoader.class.getSimpleName();

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        try {

            Log.d(TAG, "Creating Quiz Tables");

            // An exception from either statement is logged and not rethrown.
            sqLiteDatabase.execSQL(CREATE_QUIZ_TABLE);

            sqLiteDatabase.execSQL(CREATE_QUESTIONS);

        } catch (Exception e){
            Log.e(TAG, "Exception Occurred while creating Quiz Tables", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    public QuizDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);

        Log.d(TAG, "constructor");
    }

    /**
     * Lets a caller choose the file name, cursor factory, version and log tag; unlike the other
     * constructor, it does not log.
     */
    public QuizDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                              int version, String tag) {

        super(context, name, factory, version);

        TAG = tag;
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. Holding the application
     * context keeps the singleton from retaining the passed Activity or another short-lived
     * context.
     */
    public static synchronized QuizDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new QuizDatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    public Boolean isQuizExists(String quizId) {

        Cursor cursor = null;

        try {
            // Projects the constant 1 instead of real columns because only whether a matching row
            // exists matters; moveToFirst is true when at least one row comes back.
            cursor = getReadableDatabase().query(
                    TABLE_QUIZ,
                    new String[]{"1"},
                    QuizColumns.QUIZ_ID + " = ?",
                    new String[]{quizId},
                    null, null, null);
            return cursor.moveToFirst();
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    public void saveQuizzes(List<Quiz> quizzes) {

        // Null and empty lists are logged and ignored, and no database is opened.
        if (quizzes == null || quizzes.size() == 0) {
            Log.e(TAG, "empty quizzes sent ignoring");
            return;
        }

        // Quizzes already stored are updated after the insert transaction
        List<Quiz> toUpdate = new ArrayList<>();

        Log.d(TAG, "Saving %d quizzes", quizzes.size());

        SQLiteDatabase db = getWritableDatabase();

        try {
            // Every insert and question delete below belongs to this transaction. isQuizExists
            // reads through the same connection, so it sees rows inserted earlier in this loop: a
            // list holding quiz "q1" twice inserts it once and sends the second copy to
            // updateQuiz.
            db.beginTransaction();


            // Although written as INSERT OR REPLACE, this runs only for quiz ids that isQuizExists
            // did not find, so stored rows and their quiz_attempted value are not replaced here.
            final String sql = "INSERT OR REPLACE INTO " + TABLE_QUIZ + " ("
                    + QuizColumns.QUIZ_ID + ", "
                    + QuizColumns.STATUS + ", "
                    + QuizColumns.ANNOUNCEMENT_TYPE + ", "
                    + QuizColumns.IMAGE_URL  + ", "
                    + QuizColumns.MODIFIED_DATE + ", "
                    + QuizColumns.CREATED_DATE + ", "
                    + QuizColumns.SUMMARY  + ", "
                    + QuizColumns.URL  + ", "
                    + QuizColumns.TITLE
                    + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

            final String questionSql = "INSERT INTO " + TABLE_QUESTIONS + " ("
                    + QuizColumns.QUIZ_ID + ", "
                    + QuizColumns.Question.QUESTION_ID  + ", "
                    + QuizColumns.Question.QUESTION_DESC + ", "
                    + QuizColumns.Question.CHOICE1 + ", "
                    + QuizColumns.Question.CHOICE2  + ", "
                    + QuizColumns.Question.CHOICE3 + ", "
                    + QuizColumns.Question.CHOICE4  + ", "
                    + QuizColumns.Question.CHOICE5  + ", "
                    + QuizColumns.Question.IMAGE_URL + ", "
                    + QuizColumns.Question.ANSWER  + ", "
                    + QuizColumns.Question.EXPLANATION + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

            final String deleteQuestions = "DELETE FROM " + TABLE_QUESTIONS + " WHERE "
                    + QuizColumns.QUIZ_ID + " = ?";

            SQLiteStatement quizStatement = db.compileStatement(sql);

            SQLiteStatement questionStatement = db.compileStatement(questionSql);

            SQLiteStatement deleteQuestionsStatement = db.compileStatement(deleteQuestions);

            // quizId, status and announcement_type are bound without a null check; bindString
            // throws IllegalArgumentException on null, so these fields must be set.
            for (Quiz quiz : quizzes) {

                if (isQuizExists(quiz.quizId)) {
                    toUpdate.add(quiz);
                } else {

                    quizStatement.bindString(1, quiz.quizId);

                    quizStatement.bindString(2, quiz.status);

                    quizStatement.bindString(3, quiz.announcement_type);

                    quizStatement.bindString(4, quiz.imageUrl == null ? "" : quiz.imageUrl);

                    quizStatement.bindLong(5, quiz.modifiedDate);

                    quizStatement.bindLong(6, quiz.createdDate);

                    quizStatement.bindString(7, quiz.summary == null ? "" : quiz.summary);

                    quizStatement.bindString(8, quiz.url == null ? "" : quiz.url);

                    quizStatement.bindString(9, quiz.title == null ? "" : quiz.title);

                    long newId = quizStatement.executeInsert();

                    // Returning here skips setTransactionSuccessful, so endTransaction rolls back
                    // every insert of this call, while the finally block still passes the quizzes
                    // collected so far to updateQuiz.
                    if (newId == 0) {
                        Log.e(TAG, "saveQuiz: Failed to insert quiz %s", quiz.quizId);
                        return;
                    }

                    // Removes any question rows already carrying this quiz id before the new set
                    // is inserted.
                    deleteQuestionsStatement.bindString(1, quiz.quizId);

                    deleteQuestionsStatement.executeUpdateDelete();

                    if(quiz.questions != null && quiz.questions.size() > 0) {

                        for(Quiz.Question question : quiz.questions) {

                            // A question with null choices is skipped. Otherwise, choices must
                            // hold at least four entries, read by index 0 to 3, and question_id
                            // must be non-null for bindString.
                            if(question.choices != null) {
                                questionStatement.bindString(1, quiz.quizId);

                                questionStatement.bindString(2, question.question_id);

                                questionStatement.bindString(3, question.question_descrption == null ?
                                        "" : question.question_descrption);

                                questionStatement.bindString(4, question.choices.get(0).question_choice == null ?
                                        "" : question.choices.get(0).question_choice);

                                questionStatement.bindString(5, question.choices.get(1).question_choice == null ?
                                        "" : question.choices.get(1).question_choice);

                                questionStatement.bindString(6, question.choices.get(2).question_choice == null ?
                                        "" : question.choices.get(2).question_choice);

                                questionStatement.bindString(7, question.choices.get(3).question_choice == null ?
                                        "" : question.choices.get(3).question_choice);

                                // choice5 is always stored empty, since only four choices are
                                // read.
                                questionStatement.bindString(8, "");

                                questionStatement.bindString(9, question.image_url == null ? "" : question.image_url);

                                // A null answer is stored as 0.
                                questionStatement.bindLong(10, question.answer == null ? 0 : question.answer);

                                questionStatement.bindString(11, question.explanation == null ? "" : question.explanation);

                                long newQuestionId = questionStatement.executeInsert();

                                // As with the quiz check above, returning here rolls back all
                                // inserts of this call.
                                if (newQuestionId == 0) {
                                    Log.e(TAG, "Failed to insert question for the quiz %s", quiz.quizId);
                                    return;
                                }
                            }

                        }
                    }
                }
            }

            db.setTransactionSuccessful();

            Log.d(TAG, "Successfully saved the articles");

        } finally {
            // updateQuiz runs in the finally block, outside the transaction, so it runs after a
            // commit, after a rollback caused by an early return, and even while an exception is
            // propagating.
            db.endTransaction();

            updateQuiz(toUpdate);
        }
    }

    /**
     * Rewrites only the modified date, summary, image URL and title on the quiz row, so status,
     * URL and announcement type keep their first stored values. Each question is matched by
     * question_id, so a question id with no row changes nothing, and selection is never touched,
     * which keeps the user's answers. Null fields become SQL NULL here, whereas the insert path
     * stores empty strings.
     */
    private void updateQuiz(List<Quiz> quizzes)
    {
        SQLiteDatabase db = getWritableDatabase();

        try {

            for (Quiz quiz : quizzes) {

                if (quiz != null) {

                    ContentValues values = new ContentValues();
                    values.put(QuizColumns.MODIFIED_DATE, quiz.modifiedDate);
                    values.put(QuizColumns.SUMMARY, quiz.summary);
                    values.put(QuizColumns.IMAGE_URL, quiz.imageUrl);
                    values.put(QuizColumns.TITLE, quiz.title);
                    String where = QuizColumns.QUIZ_ID + " = ?";
                    String[] whereArgs = new String[]{quiz.quizId};
                    db.update(TABLE_QUIZ, values, where, whereArgs);

                    if(quiz.questions != null && quiz.questions.size() > 0) {

                        for(Quiz.Question question : quiz.questions) {

                            // Needs at least four choices, as the insert path does; with fewer,
                            // get throws and the catch below logs it, ending the loop with the
                            // later quizzes not updated.
                            if(question.choices != null) {

                                ContentValues choiceValues = new ContentValues();
                                choiceValues.put(QuizColumns.Question.QUESTION_DESC, question.question_descrption);
                                choiceValues.put(QuizColumns.Question.CHOICE1, question.choices.get(0).question_choice);
                                choiceValues.put(QuizColumns.Question.CHOICE2, question.choices.get(1).question_choice);
                                choiceValues.put(QuizColumns.Question.CHOICE3, question.choices.get(2).question_choice);
                                choiceValues.put(QuizColumns.Question.CHOICE4, question.choices.get(3).question_choice);
                                choiceValues.put(QuizColumns.Question.ANSWER, question.answer);
                                choiceValues.put(QuizColumns.Question.EXPLANATION, question.explanation);
                                String whereStr = QuizColumns.Question.QUESTION_ID + " = ?";
                                String[] whereArg = new String[]{question.question_id};
                                db.update(TABLE_QUESTIONS, choiceValues, whereStr, whereArg);
                            }
                        }
                    }

                    Log.d(TAG, "Successfully updated the quiz %s", quiz.title);
                }
            }

            Log.d(TAG, "Successfully saved the quizzes");
        } catch (Exception e){
            // Updates already made stay in place because no transaction wraps them.
            Log.e(TAG, "exception occurred while updating quizzes %s", e);
        }
    }

    /**
     * Only 1 sets quiz_attempted. Any other value, for example 0, leaves that column as it is and
     * instead sets selection to NULL on every question of the quiz. Returns false only when an
     * exception is thrown, and true even when no row matched.
     */
    public Boolean setQuizAttempted(String quizId, int attempted) {

        try {

            if(attempted == 1) {

                ContentValues values = new ContentValues(1);

                values.put(QuizColumns.ATTEMPTED, attempted);

                String where = QuizColumns.QUIZ_ID + " = ?";

                String[] whereArgs = new String[]{quizId};

                getWritableDatabase().update(TABLE_QUIZ, values, where, whereArgs);

            }else {

                // Clears the stored selections of the quiz's questions
                ContentValues values = new ContentValues(1);

                values.putNull(QuizColumns.Question.SELECTION);

                String where = QuizColumns.QUIZ_ID + " = ?";

                String[] whereArgs = new String[]{quizId};

                getWritableDatabase().update(TABLE_QUESTIONS, values, where, whereArgs);
            }

        } catch (Exception e){
            Log.e(TAG, "exception occurred while inserting selection of quiz %s", e);
            return false;
        }

        return true;
    }

    /**
     * A non-empty selection makes this return null instead of a cursor. selectionArgs is never
     * used, and rows are always filtered by quizId.
     */
    public Cursor queryQuestions(String quizId, String[] projection, String selection, String[] selectionArgs, String sortOrder){

        if (!TextUtils.isEmpty(selection)) {
            Log.wtf(TAG, "Ignoring non empty selection clause for the sections");
            return null;
        }

        return getReadableDatabase().query(
                TABLE_QUESTIONS,
                projection,
                QuizColumns.QUIZ_ID + " = ?",
                new String[]{quizId}, null, null, sortOrder);
    }

    /**
     * Passes every argument straight through to a query on the quiz table.
     */
    public Cursor queryQuizzes(String[] projection, String selection, String[] selectionArgs, String sortOrder){

        return getReadableDatabase().query(TABLE_QUIZ,
                projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Returns the largest modified_date among the stored quizzes, read as a long.
     */
    public long getLastModified() {

        return DatabaseUtils.longForQuery(
                getReadableDatabase(), "SELECT MAX(" + QuizColumns.MODIFIED_DATE + ") FROM " +
                        TABLE_QUIZ, null);
    }

    /**
     * Counts every quiz row, whether attempted or not.
     */
    public long quizCount() {

        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_QUIZ);
    }

    /**
     * Returns a cursor over at most one row, since quiz_id is UNIQUE; a null projection returns
     * all columns.
     */
    public Cursor getQuiz(String quizId, String[] projection){

        return getReadableDatabase().query(TABLE_QUIZ,
                projection, QuizColumns.QUIZ_ID + " = ?", new String[]{quizId}, null, null, null);
    }

    /**
     * Despite the name, this updates an existing question row matched by question_id and never
     * inserts one. It returns true even when no row matched, and a null selection clears the
     * stored choice.
     */
    public boolean insertSelection(String question_id, Integer selection) {

        try {
            ContentValues values = new ContentValues(1);

            values.put(QuizColumns.Question.SELECTION, selection);

            String where = QuizColumns.Question.QUESTION_ID + " = ?";

            String[] whereArgs = new String[]{question_id};

            getWritableDatabase().update(TABLE_QUESTIONS, values, where, whereArgs);

        } catch (Exception e){
            Log.e(TAG, "exception occurred while inserting selection of quiz", e);
            return false;
        }

        return true;
    }
}
