/*
 * Collects a phone number and, through onStart, registers the device token of a signed-in Firebase
 * user. onCreate reads the stored account fields when a session is logged in. Continue combines
 * the picked country code with the typed number and opens VerifyPhoneActivity. When Firebase
 * already has a user, onStart gets the instance ID token, starts add_or_update_mobile_device_token
 * with it and moves on to Main. The task builds its URL from the server name and account fields
 * that onCreate loaded.
 */
package com.welrorex.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.welrorex.mobile.json.JSONParser;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.hbb20.CountryCodePicker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VerificationSMSActivity extends BaseActivity
{
    CountryCodePicker phoneInputView;
    private EditText editTextMobile;
    SessionManager session;
    /**
     * The account fields are filled in onCreate only for a logged-in session; otherwise they stay
     * null and are sent that way by the token task.
     */
    String accountID, simNumber, devicecode, token, serverType, p, pass, error, equipmentType, zoneType, imei, radius, dev, app_version,numerotel, userID, password, smss, name;
    JSONParser jParser = new JSONParser();
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_sms);
        // Session Manager
        session = new SessionManager(getApplicationContext());
        session.getServerName();

        // A true result from checkLogin closes the activity before any view is set up.
        if(session.checkLogin()) {
            finish();
            return;
        }
        // get user data from session
        HashMap<String, String> user = session.getUserDetails();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The version comes from the default preferences, falls back to 243 and is kept as a
        // string for the request.
        app_version = String.valueOf(settings.getInt("app_version", 243));

        if(session.isLoggedIn())
        {
            accountID = user.get("accountID");
            userID = user.get("userID");
            password = user.get("pwd");
            serverType = user.get("server");
            token = user.get("firebaseid");
            numerotel  = user.get("numerotel");
            Log.e("token",""+token);
            Log.e("numerotel", ""+numerotel);
        }

        editTextMobile =  findViewById(R.id.phone_number_edt);

        phoneInputView = findViewById(R.id.my_phone_input);
        // Preselects the country whose dialing code is 212; the user can still change it.
        phoneInputView.setCountryForPhoneCode(212);
        findViewById(R.id.buttonContinue).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String codenumbr = phoneInputView.getSelectedCountryCodeWithPlus();
                String mobileprefix = editTextMobile.getText().toString().trim();
                // For example "+212" and "12345678" give "+21212345678".
                String mobile = codenumbr+mobileprefix;
                Log.e("mobile",""+codenumbr);
                Log.e("mobileprefix",""+mobileprefix);
                // A number with fewer than 8 characters after trimming does nothing and shows no
                // message.
                if (mobileprefix.isEmpty() || mobileprefix.length() < 8)
                {

                }
                else
                {
                    //send otp to user
                    Intent intent = new Intent(VerificationSMSActivity.this, VerifyPhoneActivity.class);
                    intent.putExtra("mobile", mobile);
                    startActivity(intent);
                }
            }
        });
    }

        @Override
        protected void onStart() {
            // The success listener is tied to this activity, so the Tasks API drops it if the
            // activity stops first.
            super.onStart();
            //when app will start it will check for current user in if statement

            if (FirebaseAuth.getInstance().getCurrentUser()!= null)
            {
                //a signed-in user registers its token and is redirected to Main
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(VerificationSMSActivity.this,
                        new OnSuccessListener<InstanceIdResult>()
                        {
                            @Override
                            public void onSuccess(InstanceIdResult instanceIdResult) {
                                //get new Instance ID token
                                String newToken = instanceIdResult.getToken();
                                Log.e("newToken", newToken);

                                // Main opens without waiting for the token request, which keeps
                                // running after this activity finishes.
                                new add_or_update_mobile_device_token().execute(newToken);

                                Intent intent = new Intent(getApplicationContext(), Main.class);
                                startActivity(intent);
                                finish();
                            }
                        });
            }
        }

    /**
     * URL-encodes a value as UTF-8; String.valueOf turns a null into the text "null".
     */
    static String enc(String v) {
        try {
            return URLEncoder.encode(String.valueOf(v), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(v);
        }
    }

    /**
     * Sends the device token in args[0] with the account fields to the server named in the
     * session, and records whether it answered with success 1.
     */
    class add_or_update_mobile_device_token extends AsyncTask<String, String, String> {
        boolean successResult = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // paramss is only logged below; the request itself carries these values in the URL
            // query and the password in params.
            List<NameValuePair> paramss = new ArrayList<NameValuePair>();
            paramss.add(new BasicNameValuePair("password", password));
            paramss.add(new BasicNameValuePair("userID", userID));
            paramss.add(new BasicNameValuePair(accountID, accountID));
            paramss.add(new BasicNameValuePair("platform", "android"));
            paramss.add(new BasicNameValuePair("logout", "1"));
            paramss.add(new BasicNameValuePair("token", args[0]));
            paramss.add(new BasicNameValuePair("app_version", app_version));
            // the password entry is left out of the log
            Log.e(" firebase_id_token paramss", "" + paramss.subList(1, paramss.size()));

            //server
            session.getServerName();
            String serverType = "https://" + VerificationSMSActivity.this.serverType + "-app.fleet.example/fleetMobile/add_or_update_mobile_device_token.php";

            if (serverType != null) {
                JSONObject resD=null;

                // Query values go through enc so that tokens and ids with reserved characters
                // survive in the URL.
                final String urlSMS =
                        serverType +
                                "?platform=android&token=" +enc(args[0])+"&app_version="+enc(app_version)+ "&accountID=" + enc(accountID) + "&userID=" + enc(userID) +"&logout="+0;
                Log.i("sms urlSMS: ", serverType);
                // The password travels in the POST body rather than in the URL query.
                params.add(new BasicNameValuePair("password", password));
                resD = jParser.makeHttpRequest(urlSMS, "POST", params);
                Log.i("sms result: ", resD.toString());

                int status = 0;
                try {
                    // successResult becomes true only for a success value of 1; a missing key
                    // leaves it false.
                    status = resD.getInt("success");
                    successResult =  status==1 ;
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
            return  null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            runOnUiThread(new Runnable()
            {
                public void run()
                {
                    boolean result = successResult;
                }
            });
        }
    }
}
