// Stand-in for Firebase's com.google.firebase.FirebaseException: the failure that the auth stand-in hands to its callbacks.
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }
}
