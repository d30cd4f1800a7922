// Stand-in for AuthResult of Firebase Authentication (com.google.firebase:firebase-auth), which
// is not served here. It is the result of FirebaseAuth.signInWithEmailAndPassword.
package com.google.firebase.auth;

/**
 * The app only waits for it; the signed-in user is FirebaseAuth.getCurrentUser().
 */
public class AuthResult {

    AuthResult() {
    }
}
