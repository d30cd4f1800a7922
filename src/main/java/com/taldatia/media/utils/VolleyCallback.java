/*
 * Callback pair that reports success or failure, carrying no result.
 */
package com.taldatia.media.utils;

public interface VolleyCallback {
    void onSuccess();
    void onFailure();
}
