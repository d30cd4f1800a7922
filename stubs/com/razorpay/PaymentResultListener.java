// Stand-in for PaymentResultListener of the Razorpay payment SDK (com.razorpay:checkout), which is
// not served here. The activity that opens a Checkout implements it to hear the result.
package com.razorpay;

/**
 * The result of a checkout. With the stand-in Checkout only onPaymentError is ever called.
 */
public interface PaymentResultListener {

    void onPaymentSuccess(String razorpayPaymentId);

    void onPaymentError(int code, String response);
}
