/*
 * Bottom sheet that collects a donation amount and hands it to Razorpay Checkout. Its views and
 * click wiring come from the DonationBottomSheet_ subclass that newInstance returns, which calls
 * setCurrencySwitch and then setValues once the views are bound. The rupee flag, set by the
 * switch, picks one of two denomination arrays for the four preset buttons and also picks the
 * currency sent to checkout. setValues reads texts and amounts from a JSON string stored under
 * donation_details in the default preferences. The preset buttons copy an amount into payValue,
 * and startPayment turns payValue into checkout options.
 */
package com.taldatia.media.extras;

import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.taldatia.media.R;
import com.taldatia.media.utils.Log;
import com.taldatia.media.utils.Utils;
import com.llollox.androidtoggleswitch.widgets.ToggleSwitch;
import com.razorpay.Checkout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DonationBottomSheet extends BottomSheetDialogFragment {

    /**
     * True means INR and the rupee denominations, false means USD and the dollar ones; toggle
     * position 0 maps to true.
     */
    Boolean rupee = true;
    private static final String TAG = DonationBottomSheet.class.getSimpleName();
    TextView currency_text;
    Button paymentButton1;
    Button paymentButton2;
    Button paymentButton3;
    Button paymentButton4;
    Button payButton;
    TextView title;
    TextView description1;
    TextView description2;
    TextView paymentLink;
    TextView termsOfUse;
    ToggleSwitch currencySwitch;
    EditText payValue;
    /**
     * Defaults kept until setValues reads a four-item array from the stored config; index i backs
     * preset button i + 1 in each currency.
     */
    int[] mDenominations = new int[] {500, 1000, 2000, 5000};
    int[] mDenominationDollars = new int[] {10, 50, 100, 200};

    /**
     * Returns the subclass because that is where the views and listeners this class uses get
     * bound.
     */
    public static DonationBottomSheet_ newInstance() {
        return new DonationBottomSheet_();
    }

    public void setCurrencySwitch() {
        // The position is set before the listener is attached, so this first setting does not call
        // setValues; the binding code calls it afterwards.
        currencySwitch.setCheckedPosition(0);
        currencySwitch.setOnChangeListener(new ToggleSwitch.OnChangeListener() {
            @Override
            public void onToggleSwitchChanged(int state) {
                Log.d(TAG, "Currency State=" + Integer.toString(state));
                if (state == 0)
                    rupee = true;
                else
                    rupee = false;
                // Redraws labels and preset amounts for the chosen currency; the amount already in
                // payValue stays as it was.
                setValues();
            }
        });
    }

    public void setValues() {
        if (rupee) {
            currency_text.setText("₹");
            // The config is read from preferences on every call, so a newer stored value shows on
            // the next currency switch.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
            String donationDetails = preferences.getString("donation_details", "");
            // Link handling is set only in this branch, which runs first because rupee starts
            // true; the views keep it when the dollar branch runs later.
            paymentLink.setMovementMethod(LinkMovementMethod.getInstance());
            termsOfUse.setMovementMethod(LinkMovementMethod.getInstance());
            Log.d(TAG, "setRemoteConfigValues: " + donationDetails);
            // An empty or missing config leaves the layout's texts and the default denominations
            // in place.
            if (!TextUtils.isEmpty(donationDetails)) {
                try {
                    JSONObject reader = new JSONObject(donationDetails);
                    JSONArray dArray = reader.getJSONArray("denominations");
                    // A missing key or a wrong type throws JSONException, which is logged below;
                    // views set before the failing key keep their new text.
                    title.setText(reader.getString("title"));
                    description1.setText(reader.getString("description1"));
                    description2.setText(reader.getString("description2"));
                    paymentLink.setText(Html.fromHtml(reader.getString("payment_link")));
                    termsOfUse.setText(Html.fromHtml(reader.getString("terms_link")));
                    Log.d(TAG, "Deonominations: " + dArray.toString() + " Length: " + dArray.length());
                    // Amounts are applied only when exactly four are given, one per button; any
                    // other length keeps the earlier amounts and button labels.
                    if (dArray.length() == 4) {
                        for (int i = 0; i < dArray.length(); i++) {
                            mDenominations[i] = dArray.getInt(i);
                        }
                        Log.d(TAG, "DenominationValues: " + dArray.getInt(0) + dArray.getInt(1) + dArray.getInt(2) + dArray.getInt(3));
                        paymentButton1.setText("₹ " + dArray.getInt(0));
                        paymentButton2.setText("₹ " + dArray.getInt(1));
                        paymentButton3.setText("₹ " + dArray.getInt(2));
                        paymentButton4.setText("₹ " + dArray.getInt(3));
                    }

                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                }
            }
        }
        else {
            currency_text.setText("$");
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
            String donationDetails = preferences.getString("donation_details", "");
            Log.d(TAG, "setRemoteConfigValues: " + donationDetails);
            if (!TextUtils.isEmpty(donationDetails)) {
                try {
                    JSONObject reader = new JSONObject(donationDetails);
                    // Works like the rupee branch but reads the denominations_dollar array and
                    // overwrites the dollar defaults.
                    JSONArray dArray = reader.getJSONArray("denominations_dollar");
                    title.setText(reader.getString("title"));
                    description1.setText(reader.getString("description1"));
                    description2.setText(reader.getString("description2"));
                    paymentLink.setText(Html.fromHtml(reader.getString("payment_link")));
                    termsOfUse.setText(Html.fromHtml(reader.getString("terms_link")));
                    Log.d(TAG, "Deonominations: " + dArray.toString() + " Length: " + dArray.length());
                    if (dArray.length() == 4) {
                        for (int i = 0; i < dArray.length(); i++) {
                            mDenominationDollars[i] = dArray.getInt(i);
                        }
                        Log.d(TAG, "DenominationValues: " + dArray.getInt(0) + dArray.getInt(1) + dArray.getInt(2) + dArray.getInt(3));
                        paymentButton1.setText("$ " + dArray.getInt(0));
                        paymentButton2.setText("$ " + dArray.getInt(1));
                        paymentButton3.setText("$ " + dArray.getInt(2));
                        paymentButton4.setText("$ " + dArray.getInt(3));
                    }

                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Copies the first preset for the current currency into the amount field, for example 500 with
     * rupee defaults or 10 with the dollar ones; setPayment2 to setPayment4 do the same for
     * indexes 1 to 3.
     */
    public void setPayment1() {
        if (rupee)
            payValue.setText(Integer.toString(mDenominations[0]));
        else
            payValue.setText(Integer.toString(mDenominationDollars[0]));
    }

    public void setPayment2() {
        if (rupee)
            payValue.setText(Integer.toString(mDenominations[1]));
        else
            payValue.setText(Integer.toString(mDenominationDollars[1]));
    }

    public void setPayment3() {
        if (rupee)
            payValue.setText(Integer.toString(mDenominations[2]));
        else
            payValue.setText(Integer.toString(mDenominationDollars[2]));
    }

    public void setPayment4() {
        if (rupee)
            payValue.setText(Integer.toString(mDenominations[3]));
        else
            payValue.setText(Integer.toString(mDenominationDollars[3]));
    }

    @Override
    public void onResume() {
        super.onResume();
        // startPayment disables the pay button, and coming back to this fragment, for example from
        // the checkout screen, enables it again.
        payButton.setEnabled(true);
    }

    public void startPayment() {
        // Disabled first so a second tap cannot start another checkout while this one is opening.
        payButton.setEnabled(false);
        final String samount = payValue.getText().toString();

        // if amount is empty ask to enter value
        if (TextUtils.isEmpty(samount)) {
            Toast.makeText(FacebookSdk.getApplicationContext(), "Please enter a value", Toast.LENGTH_SHORT).show();
            payButton.setEnabled(true);
            return;
        }

        final Checkout co = new Checkout();
        co.setKeyID("YOUR_RAZORPAY_KEY_ID");
        /**
         * Set your logo here
         */
        co.setImage(R.drawable.taldatia_icon);
        try {
            JSONObject options = new JSONObject();
            options.put("name", "Brevio");
            options.put("description", "#Ref No. " + Utils.getRandomNumberString());
            options.put("image", "https://miro.medium.com/fit/c/160/160/1*ew000vC5GOxAWbLgkhtPdg.png");
            if (rupee)
                options.put("currency", "INR");
            else
                options.put("currency", "USD");

            // amount is in the smallest currency unit, so multiply it by 100
            options.put("amount", samount+"00");

            // Opens checkout on the host activity and then closes this sheet; if building the
            // options or opening fails, the sheet stays open and the button is enabled again.
            co.open(getActivity(),options);
            dismiss();
        } catch (Exception e) {
            Log.e(TAG, "Error in starting Razorpay Checkout", e);
            payButton.setEnabled(true);
        }
    }
}
