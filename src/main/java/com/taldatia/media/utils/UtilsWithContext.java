/*
 * Static helpers that build share, store and feedback intents, send analytics events, copy Remote
 * Config values into default shared preferences, and hold one shared Bypass instance. Every helper
 * works through one application context, which the static block reads once from
 * KnappApplication.context when the class loads. That field has to be set before this class is
 * first used, because the value is never read again. The share helpers wrap an ACTION_SEND text
 * intent in a chooser. feedBack writes a logcat dump to internal storage and attaches it through a
 * FileProvider URI.
 */
package com.taldatia.media.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.taldatia.media.KnappApplication;
import com.taldatia.media.R;
import com.taldatia.media.pojo.Knapp;

import in.uncod.android.bypass.Bypass;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class UtilsWithContext {
    private static final String TAG = UtilsWithContext.class.getSimpleName();

    /**
     * Read once in the static block, so a null value at class-load time stays null for the life of
     * the class.
     */
    private static Context mContext;
    private static Bypass bypass;

    static {
        mContext = KnappApplication.context;
    }

    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network, getActiveNetworkInfo returns null and the result is false.
     */
    public static boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static Intent getShareIntent() {
        // The link comes from default preferences, where getValuesFromFirebase may have stored it
        // under this key; until then the built-in default is used.
        String appDownloadUrl = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString("app_download_url", "https://app.example/store");
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Examply | The Knowledge App");
        shareIntent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.invitation_message) + " "
                + appDownloadUrl);
        Intent chooserIntent = Intent.createChooser(shareIntent, "Share Examply");
        // Also puts the plain share intent among the chooser's initial entries.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntent);
        return chooserIntent;
    }

    /**
     * Same chooser layout as getShareIntent, but the text is the caller's text and url joined by
     * one space; a null in either shows up as the word null.
     */
    public static Intent getShareIntentForAd(String text,String url) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Examply | The Knowledge App");
        shareIntent.putExtra(Intent.EXTRA_TEXT,  text + " " + url);
        Intent chooserIntent = Intent.createChooser(shareIntent, "Share Examply");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntent);
        return chooserIntent;
    }


    /**
     * Tries the store app's market link first and falls back to the web page when no activity
     * handles it. FLAG_ACTIVITY_NEW_TASK is needed because the application context is not an
     * Activity.
     */
    public static void reDirectPlayStore() {
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.taldatia.media&hl=en"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException anfe) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.taldatia.media&hl=en"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static Intent shareKnapp(String title, String slug, String articleId, String imagePath, Bitmap bitmap)
            throws IOException {
        String knappShareUrl;
        // Uses the slug path when slug is non-empty, else the article path; e.g. an empty slug and
        // articleId 42 give article/42.
        if (!TextUtils.isEmpty(slug)) {
            knappShareUrl = "https://site.example/" + slug;
        } else {
            knappShareUrl = "https://site.example/article/" + articleId;
        }


        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        Intent chooserIntent = Intent.createChooser(shareIntent, "Share Examply");
        shareIntent.setDataAndType(null, "text/plain");
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The shared text is the title, the link and a fixed tagline, separated by " | ".
        shareIntent.putExtra(Intent.EXTRA_TEXT, title + " | " +
                knappShareUrl + " | " +
                "@Examply - when you want to know all in 2 minutes");

        return chooserIntent;
    }

    /**
     * Draws the source image onto a blank bitmap of the same size and config, then draws the
     * banner scaled to 250 by 80 on top. The banner is centred horizontally, with its bottom edge
     * 40 pixels above the image bottom. E.g. for a 1000 by 600 image the banner lands at x 375, y
     * 480.
     */
    private static Bitmap bitmapOverLap(Bitmap knappImage) {
        Bitmap bitmap=Bitmap.createBitmap(knappImage.getWidth(),knappImage.getHeight(),knappImage.getConfig());
        Bitmap knapLogo=BitmapFactory.decodeResource(KnappApplication.context.getResources(),R.drawable.taldatia_banner);
        Bitmap smallMarker=Bitmap.createScaledBitmap(knapLogo, 250,80,false);
        Canvas canvas=new Canvas(bitmap);

        canvas.drawBitmap(knappImage, 0f,0f,null);
        canvas.drawBitmap(smallMarker, (knappImage.getWidth()/2)-(smallMarker.getWidth()/2),knappImage.getHeight()-smallMarker.getHeight()-40,null);
        return bitmap;

    }

    /**
     * Builds an email intent whose body lists device and screen details and whose attachment is a
     * dump of the current logcat. The intent is returned without being started.
     */
    public static Intent feedBack() {

        String body = null;
        String deviceModel = Build.MODEL;
        String deviceManufacturer = Build.MANUFACTURER;
        String deviceOsbuildnumber = Build.DISPLAY;
        String deviceHardwareSerialNumber = Build.SERIAL;
        int deviceApiVersion = Build.VERSION.SDK_INT;
        String deviceOsVersion = Build.VERSION.RELEASE;

        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int deviceScreenInPixelHeight = metrics.heightPixels;
        int deviceScreenInPixelWidth = metrics.widthPixels;


        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, "FEED BACK FROM USER");


        body = "DEVICE INFORMATION :(Please don't delete the following details)" + "\n" +
                "\n"
                + "Manufacturer :" + deviceManufacturer + "\n"
                + "Model :" + deviceModel + "\n"
                + "Series Number :" + deviceHardwareSerialNumber + "\n"
                + "Os Build Number :" + deviceOsbuildnumber + "\n"
                + "API Version :" + deviceApiVersion + "\n"
                + "Os Version :" + deviceOsVersion + "\n"
                + "Device Height(In Pixel) :" + deviceScreenInPixelHeight + "\n"
                + "Device Width(In Pixel) :" + deviceScreenInPixelWidth + "\n"
                + "Application Version Code :" + 1001092 + "\n"
                + "Application Version Name :" + "1.0.92"
                + "\n"
                + "\n"
                + "\n"
                + "\n"
                + "Please leave your feedback below :"
                + "\n" ;


        StringBuilder sb = new StringBuilder();
        try {
            // With -d, logcat dumps the buffer and exits, so readLine reaches end of stream. If
            // exec throws, sb stays empty and an empty log file is still written below.
            final Process process = Runtime.getRuntime().exec("logcat -d -v threadtime");
            final BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            bufferedReader.close();
            process.destroy();
        } catch (IOException e) {
        }
        final String log = sb.toString();

        FileOutputStream fos = null;
        File dir = mContext.getFilesDir();
        File output = new File(dir,"log");
        // The file sits in a log subdirectory of internal files, which the FileProvider authority
        // used below has to expose.
        File logFile = new File(output,"log.log");

        try {
            if(!output.exists()) {
                output.mkdirs();
            }


            // Overwrites any earlier log.log, so each feedback carries only the latest dump.
            fos = new FileOutputStream(logFile);
            fos.write(log.getBytes(), 0, log.getBytes().length);
            fos.flush();
            fos.close();

            Log.d(TAG, "Created log file at %s", logFile.getAbsolutePath());

        } catch (IOException e) {
            Log.wtf(TAG, "Unable to create log file", e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();

            }
        }

        // If the provider does not cover this path, getUriForFile throws, the catch swallows it,
        // and the mail carries no attachment.
        try {
            // Prepare the fileprovider

            Uri uri = FileProvider.getUriForFile(mContext,
                    "com.taldatia.media.fileprovider",
                    logFile);
            // Add it as an attachment to the intent
            email.putExtra(Intent.EXTRA_STREAM, uri);

        } catch (Exception e) {
            Log.wtf(TAG, "Unable to attach log", e);
        }

        email.putExtra(Intent.EXTRA_TEXT, body);

        //send email from gmail
        List<ResolveInfo> matches = mContext.getPackageManager().queryIntentActivities(email, 0);
        // Targets the first matching activity whose class name contains the given substring. If
        // none matches, the intent stays implicit and gets no explicit read-URI grant.
        for (ResolveInfo info : matches)
            if (info.activityInfo.name.contains("android.gm")) {
                ComponentName name = new ComponentName(info.activityInfo.applicationInfo.packageName,
                        info.activityInfo.name);
                email.addCategory(Intent.CATEGORY_LAUNCHER);
                // setFlags replaces any earlier flags, so the read-URI grant has to be added after
                // it.
                email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                email.setComponent(name);
                break;
            }

        Log.d(TAG, "feedBack: started activity");

        return email;

    }

    public static void firebaseEvent(Knapp knapp, String origin, String contentType, String value, String event) {
        Bundle bundle = new Bundle();

        // Each argument goes into the bundle only when non-null; a null knapp leaves out item id,
        // name and category.
        if (knapp != null) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, knapp.articleId);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, knapp.title);
            // Category becomes "category : subCategory" when subCategory is non-empty; e.g. News
            // and Tech give "News : Tech".
            if (!TextUtils.isEmpty(knapp.subCategory)) {
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, knapp.category + " : " + knapp.subCategory);
            } else {
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, knapp.category);
            }
        }

        if (origin != null) {
            bundle.putString("origin", origin);
        }

        if (contentType != null) {
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        }

        if (value != null) {
            bundle.putString(FirebaseAnalytics.Param.VALUE, value);
        }

        KnappApplication.getDefaultTracker().logEvent(event,bundle);

    }

    /**
     * context is cast to Activity, so the completion listener is tied to that Activity's
     * lifecycle; an application context here throws ClassCastException.
     */
    public static void getValuesFromFirebase(String[] keys, Context context) {
        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener((Activity) context, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            Log.d(TAG, "Config params updated: " + updated);
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                            // Each requested key is copied as a string and saved with its own
                            // apply; a key absent from Remote Config is stored as the library's
                            // default string value.
                            for (String key: keys) {
                                String remoteValue = mFirebaseRemoteConfig.getString(key);
                                sharedPreferences.edit().putString(key, remoteValue).apply();
                                Log.d(TAG, "Fetched %s from firebase %s", key, remoteValue);
                            }
                        } else {
                            android.util.Log.w(TAG, "Error/FirebaseRemoteConfig: Fetch Failed");
                        }
                    }
                });
    }

    /**
     * Builds the Bypass on the first call using the application context, and returns that same
     * instance on later calls.
     */
    public static Bypass bypass() {
        if (bypass == null) {
            bypass = new Bypass(mContext);
        }
        return bypass;
    }

}
