package com.taldatia.media;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.taldatia.media.utils.Log;

/**
 * Plays one YouTube video, whose id comes in the "id" extra, on the video's embed page in a
 * WebView. Back closes the player. Without an id there is nothing to play and the screen closes.
 */
public class YoutubePlayer extends AppCompatActivity {
    private static final String TAG = YoutubePlayer.class.getSimpleName();
    static final String EMBED_URL = "https://www.youtube.com/embed/";

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoId = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(videoId)) {
            Log.w(TAG, "onCreate: no video id given, closing");
            finish();
            return;
        }

        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        // The embed page's player needs JavaScript.
        settings.setJavaScriptEnabled(true);
        // Keeps the player's own links inside this view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        setContentView(webView);

        Log.d(TAG, "Playing video %s", videoId);
        webView.loadUrl(EMBED_URL + videoId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) webView.onResume();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
