/*
 * Sends one HTTP request with HttpURLConnection and returns the body as text through request.
 * makeHttpRequest then parses that text as a JSONObject, and the array parsers in this package
 * reuse request. Any failure to connect, read or parse is logged and becomes null, so callers must
 * check for null.
 */
package com.welrorex.mobile.json;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends a request to the server and reads its answer as a JSONObject.
 * "GET" puts the params in the query string, "GET2" takes a URL that already carries its query,
 * "POST" sends the params as a form in the body.
 */
public class JSONParser {

    public JSONObject makeHttpRequest(String url, String method, List<? extends NameValuePair> params) {
        String body = request(url, method, params);
        if (body == null) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
            return null;
        }
    }

    /** Returns the server's answer as text, or null when it can't be reached. */
    static String request(String url, String method, List<? extends NameValuePair> params) {
        HttpURLConnection conn = null;
        try {
            String query = encode(params);
            // Only "GET" appends the params. For example, "a?x=1" with the query "y=2" becomes
            // "a?x=1&y=2". "GET2" and any other method that is not "POST" sends no params at all.
            if ("GET".equals(method) && query.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            // A connection gets 15 s to open. Each read may then wait up to 30 s.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if ("POST".equals(method)) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            // For a status of 400 or above, the error body is read instead, so the server's error
            // text is returned and parsed like a normal answer.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) != -1; ) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return buffer.toString("UTF-8");
        } catch (IOException | RuntimeException e) {
            Log.e("JSON Parser", "Error requesting " + url + " " + e.toString());
            return null;
        } finally {
            // Runs on every path, including the early return of null.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Null params give an empty query. A null value is encoded as empty, so the pair ("a b", null)
     * becomes "a+b=".
     */
    private static String encode(List<? extends NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                if (query.length() > 0) {
                    query.append('&');
                }
                String value = pair.getValue() == null ? "" : pair.getValue();
                query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return query.toString();
    }
}
