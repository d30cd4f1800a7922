/*
 * Signs a user in with Firebase email-and-password authentication. onCreate binds the form and
 * wires the button to signIn. signIn checks the fields locally, disables the button, shows
 * progress and waits for the Firebase task, whose listener is scoped to this activity. On success
 * it starts a bookmark download through GetAndSetBookmark and finishes at once without waiting for
 * it. On failure it restores the button and shows the error.
 */
package com.taldatia.media.signup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.taldatia.media.R;
import com.taldatia.media.sync.GetAndSetBookmark;
import com.taldatia.media.utils.Log;
import com.taldatia.media.utils.VolleyCallback;

/**
 * Sign-in screen with email and password. On success it starts bringing the user's bookmarks from
 * the backend into the database and finishes; on failure it shows the error and stays open.
 */
public class LoginActivity extends AppCompatActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private FirebaseAuth mAuth;
    EditText email;
    EditText password;
    TextView loginError;
    Button signIn;
    ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mAuth = FirebaseAuth.getInstance();
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);
        loginError = findViewById(R.id.login_error);
        signIn = findViewById(R.id.sign_in);
        progress = findViewById(R.id.login_progress);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
    }

    void signIn() {
        // The email is trimmed but the password is not, so spaces in a password count.
        String emailText = email.getText().toString().trim();
        String passwordText = password.getText().toString();
        // Empty fields are rejected here, before any request is sent.
        if (TextUtils.isEmpty(emailText) || TextUtils.isEmpty(passwordText)) {
            showError("Enter your email and password.");
            return;
        }
        // Hides any earlier error; disabling the button prevents a second sign-in request while
        // one is running.
        loginError.setVisibility(View.GONE);
        signIn.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        mAuth.signInWithEmailAndPassword(emailText, passwordText)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // Runs on both outcomes, so the form is usable again after a failure.
                        progress.setVisibility(View.GONE);
                        signIn.setEnabled(true);
                        FirebaseUser user = mAuth.getCurrentUser();
                        // Both conditions are required, so a failed task counts as failure even if
                        // getCurrentUser still returns a user.
                        if (task.isSuccessful() && user != null) {
                            Log.d(TAG, "Signed in as %s", user.getUid());
                            Toast.makeText(LoginActivity.this, "Signed in as " + user.getEmail(), Toast.LENGTH_SHORT).show();
                            // Given the application context so the background work holds no
                            // reference to this activity after finish(); these callbacks run on
                            // GetAndSetBookmark's background thread, so they only log.
                            new GetAndSetBookmark(getApplicationContext()).getBookmarksFromRemote(user, new VolleyCallback() {
                                @Override
                                public void onSuccess() {
                                    Log.d(TAG, "Bookmarks brought from the backend");
                                }

                                @Override
                                public void onFailure() {
                                    Log.d(TAG, "Could not bring the bookmarks from the backend");
                                }
                            });
                            // Called right after the download is queued, not from its callback, so
                            // the screen closes whatever the download's outcome.
                            finish();
                        } else {
                            Exception e = task.getException();
                            Log.d(TAG, "Sign in failed %s", e);
                            // Falls back to fixed text when there is no exception or its message
                            // is null or empty.
                            showError(e != null && !TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : "Sign in failed.");
                        }
                    }
                });
    }

    /**
     * Shows the message both inline under the form and as a toast.
     */
    private void showError(String message) {
        loginError.setText(message);
        loginError.setVisibility(View.VISIBLE);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
