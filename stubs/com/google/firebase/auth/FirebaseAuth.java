// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which is not served
// here. Sign-in is a service that is not rebuilt: any non-empty email and password sign in, the
// uid is derived from the email, and the state lives only as long as the process.
package com.google.firebase.auth;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * One instance per process. It starts signed out.
 */
public class FirebaseAuth {

    private static final String TAG = "FirebaseAuth";
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * Null while signed out.
     */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * An empty email or password gives a failed task and leaves the state as it was. Otherwise
     * the user is signed in at once and the task already holds the result.
     */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            Log.d(TAG, "signInWithEmailAndPassword: empty email or password");
            return Tasks.forException(new IllegalArgumentException("Email and password must not be empty"));
        }
        String trimmed = email.trim();
        FirebaseUser user = new FirebaseUser(uidFor(trimmed), trimmed);
        synchronized (this) {
            currentUser = user;
        }
        Log.d(TAG, "signInWithEmailAndPassword: signed in as " + user.getUid());
        return Tasks.forResult(new AuthResult());
    }

    /**
     * The same email, whatever its case, always gives the same 28-character uid.
     */
    private static String uidFor(String email) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.substring(0, 28);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
