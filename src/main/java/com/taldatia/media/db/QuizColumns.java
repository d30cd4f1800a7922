/*
 * Column names for the quiz table and, in Question, for the question table, which
 * QuizDatabaseHelper uses to build its CREATE, INSERT and UPDATE statements.
 */
package com.taldatia.media.db;

/**
 * All columns and constants are defined here.
 */
public interface QuizColumns {

    String _ID = "_id";
    String QUIZ_ID = "quiz_id";
    String TITLE = "quiz_title";
    String SUMMARY = "quiz_summary";
    String STATUS = "quiz_status";
    String IMAGE_URL = "image_url";
    String URL = "url";
    String ANNOUNCEMENT_TYPE = "announcement_type";
    String ATTEMPTED = "quiz_attempted";
    String MODIFIED_DATE = "modified_date";
    String CREATED_DATE = "created_date";

    interface Question {
        String QUESTION_ID = "question_id";
        String ANSWER = "answer";
        String CHOICE1 = "choice1";
        String CHOICE2 = "choice2";
        String CHOICE3 = "choice3";
        String CHOICE4 = "choice4";
        String CHOICE5 = "choice5";
        /**
         * Maps to "question_image", which is distinct from the quiz table's "image_url".
         */
        String IMAGE_URL = "question_image";
        String QUESTION_DESC = "question_description";
        /**
         * Holds the user's chosen option; setQuizAttempted clears it.
         */
        String SELECTION = "selection";
        String EXPLANATION = "explanation";
    }
}
