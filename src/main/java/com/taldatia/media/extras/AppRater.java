/*
 * Decides on each app launch whether to ask the user for a store rating, keeping a launch count
 * and a reference time in the default shared preferences. app_launched is the entry point: it adds
 * one to the count and stamps a reference time on the first counted launch. Once both thresholds
 * are met it resets both values and calls showRateDialog with the same editor, which has not been
 * committed yet. The rate and decline buttons both store rate_never through that editor, and from
 * then on app_launched returns at once.
 */
package com.taldatia.media.extras;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.taldatia.media.R;

public class AppRater {
    private final static String APP_TITLE = "Brevio";
    private final static String APP_PNAME = "com.taldatia.media";
    /**
     * Compared in milliseconds in app_launched: 1 * 24 * 60 * 60 * 1000 gives 86,400,000, which
     * still fits in int arithmetic.
     */
    private final static int DAYS_UNTIL_PROMPT = 1;//Min number of days
    private final static int LAUNCHES_UNTIL_PROMPT = 5;//Min number of launches

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Once the user has rated or declined, launches are no longer counted.
        if (prefs.getBoolean("rate_never", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get reference launch date
        Long referenceLaunchDate = prefs.getLong("date_referenceLaunch", 0);
        // Zero means no reference time yet, so the first counted launch stamps the current time;
        // later launches keep that time until a prompt resets it.
        if (referenceLaunchDate == 0) {
            referenceLaunchDate = System.currentTimeMillis();
            editor.putLong("date_referenceLaunch", referenceLaunchDate);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            if (System.currentTimeMillis() >= referenceLaunchDate + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                // Restarting the count and the clock makes "Remind me later", which writes nothing
                // itself, wait for another five launches and another day.
                editor.putLong("date_referenceLaunch", System.currentTimeMillis());
                editor.putLong("launch_count", 0);
                showRateDialog(mContext, editor);
            }
        }

        // Saves the counters, including any reset made before the dialog appeared; the dialog's
        // buttons put rate_never into this same editor and commit again when tapped later.
        editor.commit();
    }

    public static void showRateDialog(final Context mContext,
                                      final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("Rate Brevio");

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.MyDialogTheme);
        builder.setMessage("If you enjoy using Brevio, please take a moment to rate it. \nThanks for your support!");
        builder.setCancelable(false)
                .setPositiveButton("Rate Brevio", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (editor != null) {
                            editor.putBoolean("rate_never", true);
                            editor.commit();
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME));
                        // With no app for the market link, the store's web page opens instead.
                        try {
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + APP_PNAME)));
                        }
                        dialog.dismiss();
                    }
                })
                .setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (editor != null) {
                            editor.putBoolean("rate_never", true);
                            editor.commit();
                        }
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }
}
