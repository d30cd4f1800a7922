/*
 * Holds a quiz or announcement with its questions and each question's choices, and carries them as
 * Parcelables nested three deep: a Quiz writes its Question list, and each Question writes its
 * Choice list. Every Parcel constructor reads fields in the order its writeToParcel writes them,
 * so any field change must touch both methods. Question keeps answer and selection as Integer so
 * an unanswered question stays distinct from one answered with index 0. Its private writeInteger
 * and readInteger pair keeps that null across a Parcel.
 */
package com.taldatia.media.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A quiz or a general announcement. attempted is 1 once the quiz was opened. Dates are epoch
 * milliseconds. The lists stay null until the first add, and a null list travels through a
 * Parcel as null.
 */
public class Quiz implements Parcelable {
    public String quizId;
    public String announcement_type;
    public String status;
    public String title;
    public String summary;
    public String url;
    public String imageUrl;
    public long createdDate;
    public long modifiedDate;
    /**
     * Written with writeInt, so any value, not only 0 or 1, round-trips unchanged.
     */
    public int attempted;
    public List<Question> questions;

    public Quiz() {
    }

    /**
     * Questions keep insertion order, which is the order they are shown in.
     */
    public void addQuestion(Question question) {
        if (questions == null) {
            questions = new ArrayList<>();
        }
        questions.add(question);
    }

    protected Quiz(Parcel in) {
        quizId = in.readString();
        announcement_type = in.readString();
        status = in.readString();
        title = in.readString();
        summary = in.readString();
        url = in.readString();
        imageUrl = in.readString();
        createdDate = in.readLong();
        modifiedDate = in.readLong();
        attempted = in.readInt();
        // Question.CREATOR rebuilds each question together with its choices, answer and selection.
        questions = in.createTypedArrayList(Question.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(quizId);
        dest.writeString(announcement_type);
        dest.writeString(status);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(url);
        dest.writeString(imageUrl);
        dest.writeLong(createdDate);
        dest.writeLong(modifiedDate);
        dest.writeInt(attempted);
        dest.writeTypedList(questions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Quiz> CREATOR = new Creator<Quiz>() {
        @Override
        public Quiz createFromParcel(Parcel in) {
            return new Quiz(in);
        }

        @Override
        public Quiz[] newArray(int size) {
            return new Quiz[size];
        }
    };

    /**
     * answer is the index of the right choice; selection is the index the reader picked, null
     * while unanswered.
     */
    public static class Question implements Parcelable {
        public String question_id;
        public String question_descrption;
        public String image_url;
        public String explanation;
        public Integer answer;
        public Integer selection;
        public List<Choice> choices;

        public Question() {
        }

        public void addChoice(Choice choice) {
            if (choices == null) {
                choices = new ArrayList<>();
            }
            choices.add(choice);
        }

        protected Question(Parcel in) {
            question_id = in.readString();
            question_descrption = in.readString();
            image_url = in.readString();
            explanation = in.readString();
            // Must follow the four strings and read answer before selection, matching the
            // writeInteger calls in writeToParcel.
            answer = readInteger(in);
            selection = readInteger(in);
            choices = in.createTypedArrayList(Choice.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(question_id);
            dest.writeString(question_descrption);
            dest.writeString(image_url);
            dest.writeString(explanation);
            writeInteger(dest, answer);
            writeInteger(dest, selection);
            dest.writeTypedList(choices);
        }

        // A null Integer is written as a 0 marker byte with no value after it.
        private static void writeInteger(Parcel dest, Integer value) {
            if (value == null) {
                dest.writeByte((byte) 0);
            } else {
                // A non-null value is written as the marker 1 followed by the int, so selection 0
                // is written as 1 then 0 and reads back as 0, not null.
                dest.writeByte((byte) 1);
                dest.writeInt(value);
            }
        }

        private static Integer readInteger(Parcel in) {
            // Reads the marker first and the int only when the marker is non-zero, so each call
            // consumes exactly what writeInteger wrote.
            return in.readByte() == 0 ? null : in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Question> CREATOR = new Creator<Question>() {
            @Override
            public Question createFromParcel(Parcel in) {
                return new Question(in);
            }

            @Override
            public Question[] newArray(int size) {
                return new Question[size];
            }
        };

        /**
         * One answer option of a question.
         */
        public static class Choice implements Parcelable {
            /**
             * Only the text is kept; the right choice is known by its index in choices matching
             * Question.answer.
             */
            public String question_choice;

            public Choice() {
            }

            protected Choice(Parcel in) {
                question_choice = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(question_choice);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Lets writeTypedList and createTypedArrayList in Question rebuild each Choice.
             */
            public static final Creator<Choice> CREATOR = new Creator<Choice>() {
                @Override
                public Choice createFromParcel(Parcel in) {
                    return new Choice(in);
                }

                @Override
                public Choice[] newArray(int size) {
                    return new Choice[size];
                }
            };
        }
    }
}
