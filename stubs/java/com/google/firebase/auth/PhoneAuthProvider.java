// Stand-in for Firebase Auth's com.google.firebase.auth.PhoneAuthProvider: no SMS is sent; the 6-digit code is logged and readable through getLastSentCode().
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    /** Codes waiting to be typed, by verification id: {phone number, code}. */
    static final Map<String, String[]> pending = new HashMap<String, String[]>();
    private static String lastSentCode;

    /** What the app hears back from verifyPhoneNumber, on the main thread. */
    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }

    /** Handed to onCodeSent; nothing here resends a code. */
    public static class ForceResendingToken {
    }

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    /**
     * "Sends" a new 6-digit code to an international number such as +212612345678: the code is
     * logged and kept, then callbacks.onCodeSent is posted. A malformed number gets
     * onVerificationFailed instead. The timeout and activity are not needed here.
     */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
            final OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{6,15}")) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseException("Invalid phone number: " + phoneNumber));
                }
            });
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", new SecureRandom().nextInt(1000000));
        synchronized (pending) {
            pending.put(verificationId, new String[] {phoneNumber, code});
            lastSentCode = code;
        }
        Log.i("PhoneAuthProvider", "verification code for " + phoneNumber + ": " + code);
        main.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    /** The code of the latest verifyPhoneNumber, for a test or the driver to type; null before any. */
    public static String getLastSentCode() {
        synchronized (pending) {
            return lastSentCode;
        }
    }
}
