/*
 * Sends a code to the number passed in as mobile, then signs in either automatically, when the
 * verification callback delivers a credential, or when the user submits the typed code. onCodeSent
 * stores the verification id that the manual path needs, so the button refuses input until that id
 * has arrived. Both paths end in keepTokenAndNumber, which fetches the instance token, stores it
 * with the number through the session, and finishes.
 */
package com.welrorex.mobile;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.concurrent.TimeUnit;

/**
 * Verifies the phone number that VerificationSMSActivity passes in "mobile": a code is sent to it,
 * the user types it, and once it is checked the user is signed in, the device token and the number
 * are kept in the session, and VerificationSMSActivity goes on to Main.
 */
public class VerifyPhoneActivity extends BaseActivity {

    /**
     * The number shown on screen and stored with the token after sign-in.
     */
    private String mobile;
    /**
     * Null until onCodeSent runs; the sign-in button checks it.
     */
    private String verificationId;
    private EditText editTextCode;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);
        session = new SessionManager(getApplicationContext());
        mobile = getIntent().getStringExtra("mobile");
        ((TextView) findViewById(R.id.textViewMobile)).setText(mobile);
        editTextCode = (EditText) findViewById(R.id.editTextCode);

        // A 60-second timeout, with the callbacks tied to this activity.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(mobile, 60, TimeUnit.SECONDS, this,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                        verificationId = id;
                    }

                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                        // Auto completion signs in directly; only success is handled here, so a
                        // failure leaves the screen as it is.
                        FirebaseAuth.getInstance().signInWithCredential(credential)
                                .addOnSuccessListener(VerifyPhoneActivity.this, new OnSuccessListener<AuthResult>() {
                                    @Override
                                    public void onSuccess(AuthResult authResult) {
                                        keepTokenAndNumber();
                                    }
                                });
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        // The failure message is shown as a long toast; the user can still type a
                        // code if one was sent.
                        Toast.makeText(VerifyPhoneActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });

        findViewById(R.id.buttonSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = editTextCode.getText().toString().trim();
                // A code shorter than 6 characters after trimming, or a tap before any code was
                // sent, shows an error on the field instead of signing in.
                if (code.length() < 6 || verificationId == null) {
                    editTextCode.setError("Entrez le code reçu");
                    editTextCode.requestFocus();
                    return;
                }
                // Builds the credential from the stored id and the typed code; a wrong code ends
                // in the failure branch below.
                FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(verificationId, code))
                        .addOnCompleteListener(VerifyPhoneActivity.this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    keepTokenAndNumber();
                                } else {
                                    Log.e("VerifyPhoneActivity", "" + task.getException());
                                    Toast.makeText(VerifyPhoneActivity.this, "Code incorrect", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }
        });
    }

    private void keepTokenAndNumber() {
        // Storing happens only when the token fetch succeeds; otherwise nothing is stored and the
        // activity stays open.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this,
                new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        // Stores the token and the number through setpassword, then closes this
                        // screen.
                        session.setpassword(instanceIdResult.getToken(), mobile);
                        // VerificationSMSActivity.onStart now finds the signed-in user and opens Main.
                        finish();
                    }
                });
    }
}
