/*
 * Shows a smiley rating and one button whose label and action follow the chosen smiley. rateUs
 * registers this fragment for both rating callbacks and counts each showing in the default
 * SharedPreferences. onSmileySelected then sets the button to a feedback email for the low smileys
 * or to a store link for the high ones, and rateUsLater acts on whichever label the button has.
 * The view fields must be bound before rateUs or any callback runs.
 */
package com.taldatia.media.adapters;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.taldatia.media.MainActivity;
import com.taldatia.media.R;
import com.taldatia.media.extras.SmileRating;
import com.taldatia.media.utils.Log;
import com.taldatia.media.utils.UtilsWithContext;

public class RateFragment extends Fragment implements SmileRating.OnSmileySelectionListener, SmileRating.OnRatingSelectedListener
{
    private static final String TAG = "RateFragment";
    SmileRating mSmileRating;
    TextView    textDescription;
    Button      rate_button;

     /**
      * Increments number_of_times_shown on every call, starting from 0 when the key is absent;
      * mSmileRating must already be bound.
      */
     public void rateUs()
     {
         SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext() );
         int numberOftimesShown = sharedPreferences.getInt("number_of_times_shown", 0);
         mSmileRating.setOnSmileySelectionListener( this );
         mSmileRating.setOnRatingSelectedListener( this );
         sharedPreferences.edit().putInt( "number_of_times_shown", numberOftimesShown + 1).apply();
     }

    @Override
    public void onSmileySelected(int smiley, boolean reselected)
    {
        // Every callback makes the button visible, including -1, which changes nothing else.
        rate_button.setVisibility(View.VISIBLE);
        // Smileys 0 to 2 (logged as Terrible, Bad, Okay) set the feedback email label. Smileys 3
        // and 4 (Good, Great) open the store page at once and store rate_never as true. Any other
        // value only shows the button.
        switch (smiley) {
            case 1:
                Log.i(TAG, "Bad");
                textDescription.setText("Give us your feedback to serve you better");
                rate_button.setText("Send an email");
                rate_button.setBackgroundColor(Color.parseColor("#c10789") );
                break;
            case 3:
                Log.i(TAG, "Good");
                UtilsWithContext.reDirectPlayStore();
                updateSharedPrefWithRateNever();
                textDescription.setText("Thanks for rating us");
                rate_button.setText("Rate us on PlayStore");
                rate_button.setBackgroundColor(Color.parseColor("#7e299e") );
                break;
            case 4:
                Log.i(TAG, "Great");
                UtilsWithContext.reDirectPlayStore();
                updateSharedPrefWithRateNever();
                rate_button.setText("Rate us on PlayStore");
                textDescription.setText("Thanks for rating us");
                rate_button.setBackgroundColor(Color.parseColor("#7e299e") );
                break;
            case 2:
                Log.i(TAG, "Okay");
                textDescription.setText("Give us your feedback to serve you better");
                rate_button.setText("Send an email");
                rate_button.setBackgroundColor(Color.parseColor("#c10789") );
                break;
            case 0:
                Log.i(TAG, "Terrible");
                textDescription.setText("Give us your feedback to serve you better");
                rate_button.setText("Send an email");
                rate_button.setBackgroundColor(Color.parseColor("#c10789") );
                break;
            case -1:
                Log.i(TAG, "None");
                break;
        }
    }

    @Override
    public void onRatingSelected(int rating, boolean reselected) {
        Log.i(TAG, "Rated as: " + rating + " - " + reselected);
    }

    /**
     * Chooses by the button's current label: exactly "Send an email" starts the feedback intent
     * with request code 1, and any other label, including the one the layout sets before a smiley
     * is chosen, opens the store page. A failure to start the intent is logged, not thrown.
     */
    void rateUsLater()
    {
        if (rate_button.getText().equals("Send an email"))
        {
            try {
                startActivityForResult(UtilsWithContext.feedBack(), 1);
            }catch(Exception e)
            {
                Log.e(TAG, "Feedback:: %s", e);
            }
        }
        else
        {
            UtilsWithContext.reDirectPlayStore();
        }


    }

    void updateSharedPrefWithRateNever()
    {
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean( "rate_never", true ).apply();
    }

    /**
     * Acts only when the host is MainActivity, and applies the slide transition after
     * removeCurrentAndMove.
     */
    void movetoNextKnapp()
    {
        FragmentActivity fragmentActivity = getActivity();
        if( fragmentActivity instanceof MainActivity )
        {
            ((MainActivity) fragmentActivity).removeCurrentAndMove();
            getActivity().overridePendingTransition(R.anim.slide_down, R.anim.slide_up);
        }

    }
}
