// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseUser: a user signed in with a verified phone number.
package com.google.firebase.auth;

public final class FirebaseUser {
    FirebaseUser() {
    }
}
