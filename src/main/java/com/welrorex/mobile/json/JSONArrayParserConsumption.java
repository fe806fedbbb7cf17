package com.welrorex.mobile.json;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONTokener;

import java.util.List;

/**
 * The same request as JSONParser for fuel and tank-level records: a JSONArray when the server sends one,
 * else what it sent (a JSONObject, or the text itself), or null when it can't be reached.
 */
public class JSONArrayParserConsumption {

    public Object makeHttpRequest(String url, String method, List<? extends NameValuePair> params) {
        String body = JSONParser.request(url, method, params);
        if (body == null) {
            return null;
        }
        try {
            return new JSONTokener(body).nextValue();
        } catch (JSONException e) {
            return body;
        }
    }
}
