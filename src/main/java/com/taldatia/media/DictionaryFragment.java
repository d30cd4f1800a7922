package com.taldatia.media;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.taldatia.media.utils.Log;

import java.util.Locale;

/**
 * Dialog with the dictionary entry for the word in the "selected_word" argument: the word as a
 * title over the word's Wiktionary page.
 */
public class DictionaryFragment extends DialogFragment {
    private static final String TAG = DictionaryFragment.class.getSimpleName();
    static final String DICTIONARY_URL = "https://en.wiktionary.org/wiki/";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dictionary, container, false);
        String word = getArguments().getString("selected_word");
        TextView wordView = view.findViewById(R.id.dictionary_word);
        wordView.setText(word);
        WebView webView = view.findViewById(R.id.dictionary_web);
        // Links followed inside the entry stay in this dialog instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        // Entry titles are case-sensitive; a word picked at the start of a sentence is
        // capitalised, so the lower-case entry is the one meant.
        String url = DICTIONARY_URL + Uri.encode(word.toLowerCase(Locale.ROOT));
        Log.d(TAG, "Loading %s", url);
        webView.loadUrl(url);
        return view;
    }
}
