// Stand-in for AuthResult of Firebase Authentication (com.google.firebase:firebase-auth), which
// is not served here. It is the result of FirebaseAuth.signInWithEmailAndPassword.
package com.google.firebase.auth;

/**
 * Holds the user that the sign-in produced.
 */
public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
