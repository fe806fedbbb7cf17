// Stand-in for Firebase Auth's com.google.firebase.auth.FirebaseAuth: phone sign-in checked against PhoneAuthProvider's code, the user kept in the app's SharedPreferences.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return AuthUI.getApplicationContext().getSharedPreferences("com.google.firebase.auth", Context.MODE_PRIVATE);
    }

    /** Null until a phone number has been verified. */
    public FirebaseUser getCurrentUser() {
        return prefs().getString("phoneNumber", null) == null ? null : new FirebaseUser();
    }

    /**
     * Signs in when the credential's code is the one sent for its verification id; otherwise the
     * returned Task fails with an Exception and nobody is signed in.
     */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String[] sent;
        synchronized (PhoneAuthProvider.pending) {
            sent = PhoneAuthProvider.pending.get(credential.verificationId);
            if (sent != null && sent[1].equals(credential.smsCode)) PhoneAuthProvider.pending.remove(credential.verificationId);
        }
        if (sent == null) return Tasks.forException(new Exception("Unknown or used verification id"));
        if (!sent[1].equals(credential.smsCode)) return Tasks.forException(new Exception("The verification code is invalid"));
        prefs().edit().putString("phoneNumber", sent[0]).commit();
        return Tasks.forResult(new AuthResult());
    }
}
