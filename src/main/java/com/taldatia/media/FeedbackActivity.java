/*
 * Collects a feedback category and message from the user and hands them to an email app as a send
 * intent. initiateFeedbackActivity wires the category spinner and a live character counter onto
 * the num, spinner and concern views, which must already be assigned because each is dereferenced.
 * sendFeedback checks that the message is not empty, then feedBack builds the intent. It takes the
 * subject from the spinner choice and puts device details plus the message in the body. It also
 * writes a logcat dump to an app file and attaches it through a FileProvider URI. If an installed
 * activity name matches the Gmail pattern, the intent is pinned to that activity.
 */
package com.taldatia.media;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.taldatia.media.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class FeedbackActivity extends AppCompatActivity {
    private static final String TAG = FeedbackActivity.class.getSimpleName();
    TextView num;
    Spinner spinner;
    EditText concern;

    void initiateFeedbackActivity(){

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The counter starts at zero and is only rewritten by the text watcher below.
        num.setText("0/1000");
        ArrayAdapter<CharSequence> adapter= ArrayAdapter.createFromResource(this,
                R.array.feedback,
                android.R.layout.simple_expandable_list_item_1);
        spinner.setPrompt("select");
        spinner.setAdapter(adapter);

        concern.addTextChangedListener(new TextWatcher()
        {

            public void  afterTextChanged(Editable s){}

            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // s.length() is the character count, so typing 12 characters shows "12/1000". At
                // 1000 or more the counter keeps its last value and each further change shows a
                // toast instead.
                if(s.length()<1000)
                {
                    num.setText(String.valueOf(s.length())+"/1000");
                }
                else
                {
                    Toast.makeText(FeedbackActivity.this, "1000 Word Limit is Over", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow acts like the back key, but super still runs afterward, so the
        // return value comes from the base class.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    public void sendFeedback()
    {
        Intent intent;
        // An empty message stops here with a prompt, so no intent is built and no log is captured.
        if(concern.length()==0)
        {
            Toast.makeText(FeedbackActivity.this,"Please enter your feedback", Toast.LENGTH_LONG).show();
        }
        else
        {

            intent = feedBack();
            try{
                // Request code 1 lets a result handler recognise the return from the email screen.
                // If no activity can take the intent, the exception is caught and a toast is
                // shown.
                startActivityForResult(intent, 1);
            }catch (android.content.ActivityNotFoundException ex)
            {
                Toast.makeText(this, "There are no email applications installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void successMessage()
    {
        Toast.makeText(FeedbackActivity.this,"Your message has been successfully sent", Toast.LENGTH_LONG).show();
    }

    public Intent feedBack()
    {

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String buildNumber = Build.DISPLAY;
        String serial = Build.SERIAL;
        int api = Build.VERSION.SDK_INT;
        String osversion = Build.VERSION.RELEASE;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int height=dm.heightPixels;
        int width=dm.widthPixels;



        // The message/rfc822 type asks for apps that handle email messages.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL  , new String[]{"feedback@support.example"});
        // Without the spinner the subject falls back to a plain label. With it, getSelectedItem
        // must return non-null or toString would throw.
        if(spinner!=null){
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: "+spinner.getSelectedItem().toString());
        }else{
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        }


        java.lang.Process process = null;
        StringBuilder logBuilder = new StringBuilder();
        try {
            // logcat -d dumps the current log buffer and exits, so the read loop ends at end of
            // stream. The -v threadtime option adds a timestamp and process and thread IDs to each
            // line.
            process = Runtime.getRuntime().exec( "logcat -d -v threadtime");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                logBuilder.append(line);
                logBuilder.append("\n");
            }
        } catch (IOException e) {
        } finally {
            // An IOException is swallowed, which leaves whatever lines were read, possibly none,
            // as the log. The process is destroyed either way.
            if (process != null)
                process.destroy();
        }

        String log = logBuilder.toString();
        File filesDir = getFilesDir();
        // The dump always goes to files/log/log.log in app storage, replacing the previous one,
        // and the directory is created on first use.
        File logDir = new File(filesDir, "log");
        File logFile = new File(logDir, "log.log");

        FileOutputStream fo = null;
        try {
            if (!logDir.exists()) {
                logDir.mkdirs();
            }

            fo = new FileOutputStream(logFile);
            fo.write(log.getBytes(), 0, log.getBytes().length);
            fo.flush();
            fo.close();
            Log.d(TAG, "Created log file at %s", logFile.getAbsolutePath());
        } catch (IOException e) {
            Log.wtf(TAG, "Unable to create log file", e);
        } finally {
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // The file must sit under a path that the FileProvider with this authority shares. If
            // it does not, getUriForFile throws, the failure is logged, and the email goes out
            // without an attachment.
            emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.taldatia.media.fileprovider", logFile));
        } catch (Exception e) {
            Log.wtf(TAG, "Unable to attach log", e);
        }
        // The body lists device details from Build and the display metrics, then fixed app version
        // values, and puts the user's message last.
        emailIntent.putExtra(Intent.EXTRA_TEXT, "DEVICE INFORMATION :(Please don't delete the following details)" +
                "\n"+"\n"+"Manufacturer :"+manufacturer+"\n"+"Model :"+model+"\n"+"Series Number :"+serial+"\n"+"Os Build Number :"+buildNumber+"\n"+"API Version :"+api+"\nOs Version :"+osversion+"\nDevice Height(In Pixel) :"+height+"\nDevice Width(In Pixel) :"+width+"\nApplication Version Code :1001092\nApplication Version Name :1.0.92\n"+" \nMESSAGE: \n"+concern.getText().toString());

        // Target the Gmail client directly when it is installed
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(emailIntent, 0);
        // Only the first matching activity is used, because the loop skips the others and breaks
        // after setting the component. The launcher category, the new-task and clear-task flags,
        // and the URI read grant are added only in that case. With no match the intent stays
        // implicit and the system picks the handler.
        for (ResolveInfo resInfo : resInfos) {
            if (!resInfo.activityInfo.name.contains("android.gm")) {
                continue;
            }

            String packageName = resInfo.activityInfo.applicationInfo.packageName;
            String activityName = resInfo.activityInfo.name;
            ComponentName name = new ComponentName(packageName, activityName);

            emailIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.setComponent(name);
            break;
        }
        Log.d(TAG, "feedBack: started activity");
        return emailIntent;
    }
    public void openSpinner()
    {
        // Opens the spinner's dropdown as if the user tapped it.
        spinner.performClick();
    }

}
