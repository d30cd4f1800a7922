package com.taldatia.media.tasks;

/**
 * Implemented by a screen that can show the meaning of a word the reader selected.
 */
public interface ShowDictionaryCallBack {
    void showDictDialog(String word);
}
