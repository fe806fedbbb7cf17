package com.welrorex.mobile.json;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/** The same request as JSONParser, with the answer read as a JSONArray (lists of GPS records). */
public class JSONArrayParser {

    public JSONArray makeHttpRequest(String url, String method, List<? extends NameValuePair> params) {
        String body = JSONParser.request(url, method, params);
        if (body == null) {
            return null;
        }
        try {
            return new JSONArray(body);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
            return null;
        }
    }
}
