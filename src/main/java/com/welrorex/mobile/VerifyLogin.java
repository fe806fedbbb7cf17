/*
 * Checks the accountID and password passed in the intent against the login service and routes the
 * user. onCreate reads the extras and starts LoadLogin. LoadLogin posts them in the background and
 * sets loginStatus. Its onPostExecute then opens Main with the credentials on success, or goes
 * back to Login otherwise.
 */
package com.welrorex.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.welrorex.mobile.json.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyLogin extends Activity {
  private static final String TAG_SUCCESS = "success";
  // login
  private static final String TAG_LOGIN = "accountID";
  private static final String TAG_PASSWORD = "password";

  // login service url
  static String url_login = "https://gis2-app.fleet.example/fleetMobile/get_login.php";

  String accountID, password;
  /**
   * 0 while the request is pending, 1 for a success answer, 2 for any other answer or a parse
   * error.
   */
  int loginStatus = 0;

  // Creating JSON Parser object
  JSONParser jParser = new JSONParser();

  /**
   * Called when the activity is first created.
   */
  @Override
  protected void onCreate(Bundle icicle)
  {
    // Remove title bar
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);

    super.onCreate(icicle);
    // The title feature is requested above because requestWindowFeature must come before
    // setContentView, or Android throws.
    setContentView(R.layout.verify_login);

    // Retrive Username and Password
    Intent i = getIntent();
    accountID = i.getStringExtra("accountID");
    password = i.getStringExtra("password");

    new LoadLogin().execute();
  }

  class LoadLogin extends AsyncTask<String, String, String> {
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    /**
     * Checks the credentials against the login service
     * */
    protected String doInBackground(String... args) {

      // Building Parameters
      List<NameValuePair> params = new ArrayList<NameValuePair>();
      params.add(new BasicNameValuePair("accountID", accountID));
      params.add(new BasicNameValuePair("password", password));

      // getting JSON string from URL
      JSONObject json = jParser.makeHttpRequest(url_login, "POST", params);

      try {
        // Checking for SUCCESS TAG
        int success = json.getInt(TAG_SUCCESS);
        Log.e("success", ""+success);

        // Only a success value of exactly 1 counts as a login; any other number leads back to
        // Login.
        if (success == 1)
        {
          loginStatus = 1;
        }
        else
        {
          loginStatus = 2;
        }
      } catch (JSONException e) {
        e.printStackTrace();
        loginStatus = 2;
      }

      return null;
    }

    /**
     * Opens Main or Login depending on the login result
     * **/
    protected void onPostExecute(String file_url) {

      // onPostExecute runs on the UI thread, so this Runnable runs at once.
      runOnUiThread(new Runnable() {
        public void run() {
          if (loginStatus == 1)
          {
            Intent in = new Intent(getApplicationContext(), Main.class);
            // Main gets the same credentials as extras, and CLEAR_TOP removes activities stacked
            // above an existing Main.
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.putExtra("accountID", accountID);
            in.putExtra("password", password);
            startActivity(in);
          }
          else if (loginStatus == 2)
          {
            // CLEAR_TOP returns to an existing Login and closes the activities above it, including
            // this one.
            Intent in = new Intent(getApplicationContext(), Login.class);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(in);
          }
        }
      });
    }
  }
}
