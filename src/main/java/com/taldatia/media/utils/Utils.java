/*
 * Collects helpers used across the app, among them relative-time formatting of article dates and
 * conversion of server JSON arrays into Knapp and Quiz objects. Others build a device identifier
 * hashed from the Firebase instance id, capture screenshots into PNG files and detect the soft
 * keyboard. The rest join strings with commas, read a Content-Type charset and run height and fade
 * animations on views. The methods are independent of one another, apart from the overloads of
 * formatCreatedDate that delegate to the Date version. The only mutable shared state is the lazily
 * created createdFormat.
 */
package com.taldatia.media.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.taldatia.media.pojo.Knapp;
import com.taldatia.media.pojo.Quiz;
import com.taldatia.media.sync.JsonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {

    private static final String TAG = "KnappUtils";
    /**
     * Date formatter created on the first call that needs it, for dates four or more days old. It
     * keeps the default locale and style in effect at that first call.
     */
    static DateFormat createdFormat;

    /**
     * Closes only a non-null cursor that is still open, so cleanup code can call it without its
     * own checks.
     */
    public static void closeSilently(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Just strip all the HTML tags
     */
    public static String stripHtml(String html) {
        return Html.fromHtml(html).toString();
    }

    /**
     * Both overloads convert their argument to a Date and share the relative formatting below. The
     * String form relies on the Date(String) parser.
     */
    public static String formatCreatedDate(long timeMillis) {
        return formatCreatedDate(new Date(timeMillis));
    }

    public static String formatCreatedDate(String date) {
        return formatCreatedDate(new Date(date));
    }

    /**
     * Formats the given date. Mostly into dates of articles.
     *
     * @param date : Date to be formatted
     * @return : Formatted date
     */
    public static String formatCreatedDate(Date date) {

        // Picks the largest unit that fits the elapsed time, truncating rather than rounding. For
        // example, 45 s gives "45 seconds ago", 90 s gives "a minute ago", 3 h 59 min gives "3
        // hours ago", 3 days 23 h gives "3 days ago", and 4 days or more falls through to the full
        // formatted date.
        final long now = new Date().getTime();
        final long diff = now - date.getTime();
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
        // A date in the future gives a negative difference and is shown as "now". A difference
        // under one second gives "0 seconds ago".
        if (seconds < 0) {
            return "now";
        } else if (seconds < 60) {
            if (seconds == 1) {
                return "a second ago";
            }
            return seconds + " seconds ago";
        } else {
            long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
            if (minutes < 60) {
                if (minutes == 1) {
                    return "a minute ago";
                }
                return minutes + " minutes ago";
            } else {
                long hours = TimeUnit.MILLISECONDS.toHours(diff);
                if (hours < 24) {
                    if (hours == 1) {
                        return "an hour ago";
                    }
                    return hours + " hours ago";
                } else {
                    long days = TimeUnit.MILLISECONDS.toDays(diff);
                    if (days < 4) {
                        // Exactly one whole day, from 24 h up to just under 48 h, reads as
                        // "yesterday".
                        if (days == 1) {
                            return "yesterday";
                        }
                        return days + " days ago";
                    } else {
                        if (createdFormat == null) {
                            // Initialize only once
                            createdFormat = DateFormat.getDateInstance();
                        }
                        return createdFormat.format(date);
                    }
                }
            }
        }
    }

    /**
     * Builds one Knapp per array element. It reads the top-level metadata first, then the nested
     * general section, then sections, references and comma-separated tags. A null or empty array
     * returns an empty list, never null.
     */
    public static List<Knapp> parseKnapps(JSONArray array) {

        List<Knapp> knapps = new ArrayList<>();

        if (array == null || !(array.length() > 0)) {
            Log.d(TAG, "Server did not give articles");
            return knapps;
        }

        final int length = array.length();

        Log.d(TAG, "Parsing articles %d", length);

        for (int i = 0; i < length; i++) {
            try {
                JSONObject knappObject = JsonUtils.getJSONObject(array, i);

                Knapp knapp = new Knapp();
                knapp.articleId = JsonUtils.getString(knappObject, "_id");
                if (knappObject.has("status")) {
                    knapp.status = JsonUtils.getString(knappObject, "status");
                }
                knapp.articleType = JsonUtils.getString(knappObject, "articleType");
                // Dates arrive as ISO-8601 text, which Joda-Time parses into epoch milliseconds. A
                // malformed date throws and ends parsing through the catch below.
                knapp.modifiedDate = DateTime.parse(JsonUtils.getString(knappObject, "modifiedDate")).getMillis();
                knapp.createdDate = DateTime.parse(JsonUtils.getString(knappObject, "createdDate")).getMillis();
                knapp.subCategory = JsonUtils.getString(knappObject, "subCategory");
                knapp.category = JsonUtils.getString(knappObject, "category");
                Log.w(TAG, "%s", JsonUtils.getString(knappObject, "sendNotification"));
                // Stored as a byte flag: text equal to "true", ignoring case, becomes 1, and any
                // other text becomes 0.
                knapp.sendNotification = (byte) (Boolean.parseBoolean(JsonUtils.getString(knappObject, "sendNotification")) ? 1 : 0);

                knapp.title = JsonUtils.getString(knappObject, "title");
                JSONObject generalSection = JsonUtils.getJSONObject(knappObject, "general");

                // imageUrl and summary default to empty text. videoUrl is set only when its key
                // exists, so otherwise it keeps whatever a new Knapp starts with.
                knapp.imageUrl = JsonUtils.getString(generalSection, "imageUrl", "");
                if (generalSection.has("videoUrl")) {
                    //Is Youtube link in knapp object
                    knapp.videoUrl = JsonUtils.getString(generalSection, "videoUrl", "");
                }
                knapp.articleUrl = JsonUtils.getString(knappObject, "articleUrl", "");
                knapp.summary = JsonUtils.getString(generalSection, "mark_down", "");

                Log.d(TAG, "Parsed article %s", knapp.articleId);

                JSONArray sections = JsonUtils.getJSONArray(knappObject, "sections");
                if (sections != null && sections.length() > 0) {
                    int sectionCount = sections.length();
                    for (int j = 0; j < sectionCount; j++) {
                        JSONObject sectionObject = JsonUtils.getJSONObject(sections, j);

                        // Sections are added in array order, with the same empty-text defaults and
                        // conditional videoUrl as the general section.
                        Knapp.Section section = new Knapp.Section();
                        section.imageUrl = JsonUtils.getString(sectionObject, "imageUrl", "");
                        if (sectionObject.has("videoUrl")) {
                            //Is Youtube link in knapp Section
                            section.videoUrl = JsonUtils.getString(sectionObject, "videoUrl", "");
                        }
                        section.title = JsonUtils.getString(sectionObject, "title", "");
                        section.text = JsonUtils.getString(sectionObject, "mark_down", "");
                        section._id = JsonUtils.getString(sectionObject, "_id");
                        knapp.addSection(section);
                    }
                }

                JSONArray references = JsonUtils.getJSONArray(knappObject, "references");
                if (references != null && references.length() > 0) {
                    for (int j = 0, referenceCount = references.length(); j < referenceCount; j++) {
                        JSONObject refObject = JsonUtils.getJSONObject(references, j);

                        Knapp.Reference reference = new Knapp.Reference();

                        // A reference is treated as a link if it has linkUrl, otherwise as a video
                        // if it has videoUrl. One with neither gets only its _id.
                        if (refObject.has("linkUrl")) {
                            reference.url = JsonUtils.getString(refObject, "linkUrl");
                            reference.thumbnail = JsonUtils.getString(refObject, "linkThumbnailUrl");
                            reference.text = JsonUtils.getString(refObject, "linkText");
                        } else if (refObject.has("videoUrl")) {
                            String url = JsonUtils.getString(refObject, "videoUrl");
                            String name = JsonUtils.getString(refObject, "videoName", "Youtube Video");
                            // Removing the YouTube watch-page prefix leaves only the text after
                            // "v=" in reference.videoUrl. A URL in any other form is kept whole.
                            url = url.replace("https://www.youtube.com/watch?v=", "");
                            reference.videoUrl = url;
                            reference.text = name;
                        }
                        reference._id = JsonUtils.getString(refObject, "_id");
                        knapp.addReference(reference);
                    }
                }

                // Tags come as one comma-separated string: " news, health " yields "news" and
                // "health" after trimming, while null or empty text adds no tags.
                String tags = JsonUtils.getString(knappObject, "tag", null);
                String[] tagArray = null;
                if (!TextUtils.isEmpty(tags)) {
                    tagArray = tags.split(",");
                }

                if (tagArray != null && tagArray.length > 0) {
                    for (int j = 0; j < tagArray.length; j++) {
                        knapp.addTag(tagArray[j].trim());
                    }
                }

                knapps.add(knapp);
            } catch (Exception e) {
                // Any exception ends the whole loop. Articles parsed before the failing one are
                // returned, while the failing one and every later one are dropped.
                Log.wtf(TAG, "parseKnapps: unable to parse", e);
                break;
            }
        }
        return knapps;
    }

    /**
     * Builds a synthetic ACTION_UP at coordinates (0, 0) whose event time is 100 ms after its down
     * time, with no meta keys pressed.
     */
    public static MotionEvent motionEventMimic() {
        return MotionEvent
                .obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_UP,
                        0.0f, 0.0f, 0);
    }

    /**
     * Derives an identifier as the SHA-1 of the Firebase instance id, Base64-encoded with flag 0
     * (Base64.DEFAULT). The 20-byte hash thus becomes 28 characters followed by a line break. If
     * the lookup or hashing throws, the current time in milliseconds is returned instead, which is
     * not stable across calls.
     */
    public static String getUID(Context context) {
        final String DIGEST_ALGORITHM = "SHA-1";
        final String ISO_8859_1 = "iso-8859-1";

        String res = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(DIGEST_ALGORITHM);
            String instanceId = FirebaseInstanceId.getInstance().getId();
            // The byte count passed is the character count. These match because ISO-8859-1 encodes
            // every character as exactly one byte.
            digest.update(instanceId.getBytes(ISO_8859_1), 0, instanceId.length());
            byte[] hash = digest.digest();
            res = Base64.encodeToString(hash, 0);
        } catch (Exception e) {
            Log.e(TAG, "getUID: Failed to create uid");
            res = String.valueOf(System.currentTimeMillis());
        }

        return res;
    }


    /**
     * Copies the root view's drawing cache into a new bitmap before the cache is switched off
     * again. Returns null if any step throws.
     */
    public static Bitmap getScreenShot(View view) {
        Bitmap b = null;
        try {
            View screenView = view.getRootView();
            screenView.setDrawingCacheEnabled(true);
            b = Bitmap.createBitmap(screenView.getDrawingCache());
            screenView.setDrawingCacheEnabled(false);
        } catch (Exception e) {
            Log.e(TAG, "Error in getting bitmap image %s", e);
        }
        return b;
    }

    /**
     * Creates the directory chain when needed, then writes the bitmap as PNG to path/fileName,
     * replacing any file already there. Returns true once compress and flush have run without
     * throwing. Returns false for a null bitmap, a directory that cannot be created, or a write
     * error.
     */
    public static boolean store(Bitmap bm, String fileName, String path) {
        if (bm == null) {
            Log.wtf(TAG, "Empty bitmap provided");
            return false;
        }

        File sdCardDirectory = new File(String.valueOf(path));
        if (!sdCardDirectory.exists() && !sdCardDirectory.isDirectory()) {
            // Unable to create directory and still its not existing :(
            if (!sdCardDirectory.mkdirs() && !sdCardDirectory.isDirectory()) {
                Log.wtf(TAG, "Unable to create the directory. Returning");
                return false;
            }
        }

        File imageFile = new File(path, fileName);
        try (FileOutputStream fOut = new FileOutputStream(imageFile)) {
            // PNG is lossless, so the quality value 85 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 85, fOut);
            fOut.flush();
            return true;
        } catch (Exception e) {
            Log.wtf(TAG, "Unable to store the bitmap", e);
        }
        return false;
    }

    /**
     * Closes only the response body, if there is one. A null response is ignored.
     */
    public static void closeSilently(Response response) {
        if (response == null) {
            return;
        }

        ResponseBody body = response.body();
        if (body != null) {
            body.close();
        }
    }

    /**
     * Toggles the soft input only after isKeyboardVisible reports it as shown, because toggling a
     * hidden keyboard would show it instead.
     */
    public static void hideKeyboard(Activity context) {
        if (isKeyboardVisible(context)) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        }
    }

    /**
     * Treats the keyboard as visible when more than 15% of the root view height lies below the
     * visible frame. With a 2000 px root, a frame bottom of 1200 leaves 800 px, above the 300 px
     * threshold. A bottom of 1950 leaves 50 px and reads as hidden.
     */
    public static boolean isKeyboardVisible(Activity context) {
        Rect r = new Rect();

        View contentView = context.findViewById(android.R.id.content);
        contentView.getWindowVisibleDisplayFrame(r);
        int screenHeight = contentView.getRootView().getHeight();

        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        int keypadHeight = screenHeight - r.bottom;

        return keypadHeight > screenHeight * 0.15;
    }

    /**
     * Joins with commas and no spaces: [a, b, c] gives "a,b,c" and an empty list gives "". A null
     * list throws.
     */
    public static String arrayToString(List<String> list) {
        StringBuffer sb = new StringBuffer();
        if (!list.isEmpty()) {
            // Append first without separator (we don't want a separator at the
            // end).
            sb.append(list.get(0));
            for (int i = 1; i < list.size(); i++) {
                sb.append(",").append(list.get(i));
            }
        }

        return sb.toString();
    }


    /**
     * Wraps each value in single quotes and separates them by commas: [it's, x] gives 'it''s','x'.
     * An empty list gives "", and a null element becomes 'null'.
     */
    public static String arrayToStringForDBList(List<String> list) {
        StringBuffer sb = new StringBuffer();
        if (!list.isEmpty()) {
            // Append first without separator (we don't want a separator at the
            // end). Single quotes are doubled so each value stays one SQL literal.
            sb.append("'");
            sb.append(String.valueOf(list.get(0)).replace("'", "''"));
            sb.append("'");
            for (int i = 1; i < list.size(); i++) {
                sb.append(",").append("'");
                sb.append(String.valueOf(list.get(i)).replace("'", "''"));
                sb.append("'");
            }
        }
        return sb.toString();
    }

    /**
     * Joins every non-empty array into one comma-separated string, so {a, b}, {}, {c} gives
     * "a,b,c". Null or empty arrays are skipped. A null or zero-length varargs gives null, while
     * arrays that are all empty give "".
     */
    public static String arrayToString(String[]... stringArrays) {
        StringBuffer sb = new StringBuffer();

        if (stringArrays != null && stringArrays.length >= 1) {
            for (String[] array : stringArrays) {
                if (array != null && array.length > 0) {
                    // A comma goes before an array's first element only when earlier arrays
                    // already wrote something, so skipped arrays never leave double commas.
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(array[0]);
                    for (int i = 1; i < array.length; i++) {
                        sb.append(",");
                        sb.append(array[i]);
                    }
                }

            }

            return sb.toString();
        }
        return null;
    }

    /**
     * Builds one Quiz per array element, with its questions and choices. Unlike parseKnapps, a
     * null array returns null. There is no catch here, so a malformed element, such as an
     * unparsable date, throws to the caller and no list is returned.
     */
    public static List<Quiz> parseQuizzes(JSONArray array) {

        List<Quiz> quizzes = new ArrayList<>();

        if (array == null) {
            return null;
        }

        final int length = array.length();

        if (!(array != null && length > 0)) {
            return quizzes;
        }

        for (int i = 0; i < length; i++) {
            JSONObject quizObject = JsonUtils.getJSONObject(array, i);
            Quiz quiz = new Quiz();

            quiz.quizId = JsonUtils.getString(quizObject, "_id");
            quiz.modifiedDate = DateTime.parse(JsonUtils.getString(quizObject, "modifiedDate")).getMillis();
            quiz.createdDate = DateTime.parse(JsonUtils.getString(quizObject, "createdDate")).getMillis();
            quiz.announcement_type = JsonUtils.getString(quizObject, "announcementType");
            quiz.status = JsonUtils.getString(quizObject, "status");
            quiz.title = JsonUtils.getString(quizObject, "title");
            quiz.url = JsonUtils.getString(quizObject, "url");
            quiz.imageUrl = JsonUtils.getString(quizObject, "imageUrl");

            JSONArray questionArray = JsonUtils.getJSONArray(JsonUtils.getJSONObject(quizObject, "quiz"), "questions");
            if (questionArray != null && questionArray.length() > 0) {
                int questionCount = questionArray.length();

                for (int j = 0; j < questionCount; j++) {
                    JSONObject questionObject = JsonUtils.getJSONObject(questionArray, j);

                    Quiz.Question question = new Quiz.Question();
                    question.question_id = JsonUtils.getString(questionObject, "_id");
                    question.question_descrption = JsonUtils.getString(questionObject, "question");

                    // Questions with empty text are left out entirely, choices included.
                    if (!TextUtils.isEmpty(question.question_descrption)) {

                        question.explanation = JsonUtils.getString(questionObject, "explanation");
                        JSONArray choiceArray = JsonUtils.getJSONArray(questionObject, "choices");
                        for (int k = 0; k < choiceArray.length(); k++) {
                            JSONObject choiceObject = JsonUtils.getJSONObject(choiceArray, k);
                            Quiz.Question.Choice choice = new Quiz.Question.Choice();
                            choice.question_choice = JsonUtils.getString(choiceObject, "choice");
                            // answer holds the index of the choice marked true. If several are
                            // marked, the last one wins; if none is, answer keeps whatever value a
                            // new Quiz.Question gives it.
                            boolean isAnswer = JsonUtils.getBoolean(choiceObject, "is_answer");
                            if (isAnswer) {
                                question.answer = k;
                            }
                            question.addChoice(choice);
                        }

                        quiz.addQuestion(question);
                    }
                }
            }
            quizzes.add(quiz);
        }

        return quizzes;
    }

    /**
     * Takes the charset parameter from Content-Type, matching the key case-insensitively and
     * keeping the value as sent. For example, "text/html; Charset=ISO-8859-1" gives "ISO-8859-1".
     * UTF-8 is used when the header or the parameter is absent, or the parameter is empty.
     */
    public static String charsetNameForURLConnection(URLConnection conn) {
        String charset = null;
        String contentType = conn.getContentType();
        // A missing Content-Type is treated as empty text. That yields one empty parameter and so
        // the UTF-8 fallback.
        for (String param : (contentType == null ? "" : contentType).split(";")) {
            param = param.trim();
            if (param.toLowerCase().startsWith("charset=")) {
                charset = param.substring("charset=".length());
                break;
            }
        }
        if (charset == null || charset.isEmpty()) {
            charset = "UTF-8";
        }
        return charset;
    }

    /**
     * Makes the view visible at height 1, then grows it linearly to targetHeight pixels, writing
     * targetHeight itself on the final frame. The duration is one millisecond per
     * density-independent pixel, so 300 px at density 2 runs for 150 ms.
     */
    public static void expand(final View v, int targetHeight) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? targetHeight
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(animation);
    }

    /**
     * Shrinks the view from its last measured height toward zero over one millisecond per
     * density-independent pixel and sets it GONE on the final frame. A null view is ignored. The
     * height written on the frame before GONE stays in the layout params, which expand overwrites
     * with its own start height of 1.
     */
    public static void collapse(final View v) {
        if (v == null) {
            return;
        }

        final int initialHeight = v.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(animation);
    }

    public static String getRandomNumberString() {
        // It will generate 6 digit random Number.
        // from 0 to 999998
        Random rnd = new SecureRandom();
        int number = rnd.nextInt(999999);

        // this will convert any number sequence into 6 character.
        return String.format("%06d", number);
    }

    /**
     * Removes carriage returns and line feeds first, then anything from '<' to the nearest '>',
     * then trims. For example, "<b>Hi</b>" followed by a line break and " there" gives "Hi there".
     */
    public static String getStringFormatted(String rawText) {
        String result = rawText.replaceAll("(\\r|\\n)", "");
        result = result.replaceAll("\\<.*?>","");
        return result.trim();
    }

    /**
     * When toVisibility is VISIBLE, fades from fully transparent up to toAlpha; otherwise fades
     * from the current alpha to 0. The view stays VISIBLE while animating and takes toVisibility
     * only when the animation ends, so a hidden view disappears after it is fully transparent.
     */
    public static void animateView(final View view, final int toVisibility, float toAlpha, int duration) {
        final boolean show = toVisibility == View.VISIBLE;
        if (show) {
            view.setAlpha(0);
        }

        view.setVisibility(View.VISIBLE);
        view.animate()
                .setDuration(duration)
                .alpha(show ? toAlpha : 0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(toVisibility);
                    }
                });
    }
}
