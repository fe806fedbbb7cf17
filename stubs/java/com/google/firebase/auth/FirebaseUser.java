// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseUser: a user signed in with a verified phone number.
package com.google.firebase.auth;

public final class FirebaseUser {
    private final String uid;
    private final String phoneNumber;

    FirebaseUser(String uid, String phoneNumber) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
