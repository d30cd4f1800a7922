// Stand-in for the Razorpay payment SDK's Checkout (com.razorpay:checkout), which is not served
// here. Billing is not rebuilt: open never takes a payment and answers the activity's
// PaymentResultListener.onPaymentError, saying that payment is not available.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

/**
 * One checkout attempt. The key and image are only kept; no checkout screen ever opens.
 */
public class Checkout {

    private static final String TAG = "Checkout";

    /**
     * The code passed to onPaymentError: no payment service is available.
     */
    public static final int PAYMENT_UNAVAILABLE = 100;

    /**
     * The message passed to onPaymentError along with PAYMENT_UNAVAILABLE.
     */
    public static final String PAYMENT_UNAVAILABLE_MESSAGE = "Payment is not available in this build";

    private String keyId;
    private int imageResource;

    /**
     * Nothing to load; logged only.
     */
    public static void preload(Context context) {
        Log.d(TAG, "preload");
    }

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    public void setImage(int imageResource) {
        this.imageResource = imageResource;
    }

    /**
     * The answer comes later on the main thread, as it would after a checkout screen closed. It
     * goes to the activity when that implements PaymentResultListener and is still alive;
     * otherwise it is only logged.
     */
    public void open(final Activity activity, JSONObject options) {
        Log.d(TAG, "open: key " + keyId + ", image " + imageResource + ", options " + options);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof PaymentResultListener && !activity.isFinishing() && !activity.isDestroyed()) {
                    ((PaymentResultListener) activity).onPaymentError(PAYMENT_UNAVAILABLE, PAYMENT_UNAVAILABLE_MESSAGE);
                } else {
                    Log.w(TAG, "open: unpaid, and no live PaymentResultListener to tell");
                }
            }
        });
    }
}
