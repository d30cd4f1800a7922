package com.taldatia.media.loaders;

import android.content.Context;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.taldatia.media.db.ArticleDatabaseHelper;
import com.taldatia.media.pojo.Knapp;
import com.taldatia.media.utils.Log;
import com.taldatia.media.utils.Utils;

import java.util.List;

import okhttp3.HttpUrl;

import org.json.JSONArray;

/**
 * Loads one page of knapps from the backend for a topic and/or tag, stores them as feed articles
 * (not cache only) and records the time in the preference "last_updated". Tag-only loads are
 * stored with tag_only set. Delivers null, with exception set, when offline or on any failure.
 */
public class KnappsNetworkLoader extends AbstractLoader<List<Knapp>> {
    private static final String TAG = KnappsNetworkLoader.class.getSimpleName();
    private static final int PAGE_SIZE = 25;

    private final String topic;
    private final String tag;
    private final int skip;

    /**
     * The first page of the whole feed.
     */
    public KnappsNetworkLoader(Context context) {
        this(context, null, null, 0);
    }

    /**
     * topic "All Knapps" or empty means no topic filter; an empty tag means no tag filter.
     */
    public KnappsNetworkLoader(Context context, String topic, String tag, int skip) {
        super(context);
        this.topic = topic;
        this.tag = tag;
        this.skip = skip;
    }

    @Override
    protected List<Knapp> load() throws Exception {
        checkConnected();

        HttpUrl.Builder url = HttpUrl.get(backendUrl(getContext())).newBuilder()
                .addPathSegment("knapps")
                .addQueryParameter("skip", String.valueOf(skip))
                .addQueryParameter("limit", String.valueOf(PAGE_SIZE));
        boolean hasTopic = !TextUtils.isEmpty(topic) && !"All Knapps".equals(topic);
        if (hasTopic) {
            url.addQueryParameter("topic", topic);
        }
        if (!TextUtils.isEmpty(tag)) {
            url.addQueryParameter("tag", tag);
        }

        List<Knapp> knapps = Utils.parseKnapps(new JSONArray(get(url.build())));
        Log.d(TAG, "Loaded %d knapps for topic %s tag %s skip %d", knapps.size(), topic, tag, skip);

        boolean tagOnly = !hasTopic && !TextUtils.isEmpty(tag);
        ArticleDatabaseHelper.getInstance(getContext()).saveKnapps(knapps, false, false, tagOnly);

        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putLong("last_updated", System.currentTimeMillis()).apply();
        return knapps;
    }
}
