// Stand-in for FirebaseUser of Firebase Authentication (com.google.firebase:firebase-auth),
// which is not served here. Only FirebaseAuth creates one, when a sign-in succeeds.
package com.google.firebase.auth;

/**
 * A signed-in user: a uid derived from the email, and the email itself.
 */
public class FirebaseUser {

    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }
}
