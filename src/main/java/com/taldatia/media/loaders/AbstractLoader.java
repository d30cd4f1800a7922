package com.taldatia.media.loaders;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import androidx.loader.content.AsyncTaskLoader;
import androidx.preference.PreferenceManager;

import com.taldatia.media.R;
import com.taldatia.media.utils.Log;
import com.taldatia.media.utils.Utils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Base of the app's loaders. load() runs on the loader thread; anything it throws is kept in
 * exception and the loader delivers null. A delivered result is cached and handed out again when
 * the loader restarts, and a load runs only while no result is cached.
 */
public abstract class AbstractLoader<T> extends AsyncTaskLoader<T> {
    private static final String TAG = AbstractLoader.class.getSimpleName();

    /**
     * Shared by every loader and by GetAndSetBookmark, so they share one connection pool.
     */
    protected static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    /**
     * What the last load threw, or null when it succeeded.
     */
    public Throwable exception;

    private T result;

    public AbstractLoader(Context context) {
        super(context);
    }

    protected abstract T load() throws Exception;

    @Override
    public T loadInBackground() {
        exception = null;
        try {
            return load();
        } catch (Exception e) {
            Log.w(TAG, "Load failed in %s", getClass().getSimpleName(), e);
            exception = e;
            return null;
        }
    }

    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            return;
        }
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        result = null;
    }

    /**
     * The backend's base URL, always ending with "/": the default preference "backend_url" when
     * set, else the string resource backend_url.
     */
    public static String backendUrl(Context context) {
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString("backend_url", null);
        if (TextUtils.isEmpty(url)) {
            url = context.getString(R.string.backend_url);
        }
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Throws an IOException when the device has no network.
     */
    protected void checkConnected() throws IOException {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            throw new IOException("No internet connection");
        }
    }

    /**
     * GETs the URL and returns the body text. A reply other than 2xx throws an IOException.
     */
    protected String get(HttpUrl url) throws IOException {
        Log.d(TAG, "GET %s", url);
        return call(new Request.Builder().url(url).build());
    }

    /**
     * Runs the request on the calling thread and returns the body text. A reply other than 2xx
     * throws an IOException.
     */
    public static String call(Request request) throws IOException {
        Response response = null;
        try {
            response = HTTP_CLIENT.newCall(request).execute();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + request.url());
            }
            ResponseBody body = response.body();
            return body == null ? "" : body.string();
        } finally {
            Utils.closeSilently(response);
        }
    }
}
