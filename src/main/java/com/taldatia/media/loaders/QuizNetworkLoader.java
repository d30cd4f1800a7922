package com.taldatia.media.loaders;

import android.content.Context;

import com.taldatia.media.db.QuizDatabaseHelper;
import com.taldatia.media.pojo.Quiz;
import com.taldatia.media.utils.Log;
import com.taldatia.media.utils.Utils;

import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;

/**
 * Loads one page of quizzes from the backend, newest first, and saves them. skip pages past the
 * quizzes already shown; a last_sync_date above 0 asks only for quizzes modified after it.
 * Delivers null, with exception set, when offline or on any failure.
 */
public class QuizNetworkLoader extends AbstractLoader<List<Quiz>> {
    private static final String TAG = QuizNetworkLoader.class.getSimpleName();
    private static final int PAGE_SIZE = 10;

    public int skip;
    public long last_sync_date;

    public QuizNetworkLoader(Context context) {
        super(context);
    }

    @Override
    protected List<Quiz> load() throws Exception {
        checkConnected();

        HttpUrl.Builder url = HttpUrl.get(backendUrl(getContext())).newBuilder()
                .addPathSegment("quizzes")
                .addQueryParameter("skip", String.valueOf(skip))
                .addQueryParameter("limit", String.valueOf(PAGE_SIZE));
        if (last_sync_date > 0) {
            url.addQueryParameter("last_sync_date", String.valueOf(last_sync_date));
        }

        List<Quiz> quizzes = Utils.parseQuizzes(new JSONArray(get(url.build())));
        Log.d(TAG, "Loaded %d quizzes with skip %d since %d", quizzes.size(), skip, last_sync_date);
        QuizDatabaseHelper.getInstance(getContext()).saveQuizzes(quizzes);
        return quizzes;
    }
}
