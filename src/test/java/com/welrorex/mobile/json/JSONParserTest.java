/*
 * Checks that JSONParser's "GET2" request reads success 1 from the URL's own query, and that
 * JSONParser and JSONArrayParser both return null when the host cannot be resolved.
 */
package com.welrorex.mobile.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** JSONParser and its kin against the replacement server (started by the build before the tests). */
@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

    private static final String LOGIN = "https://gis1-app.fleet.example/fleetMobile/get_login3.php";

    private static List<NameValuePair> login(String password) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("accountID", "demo"));
        params.add(new BasicNameValuePair("password", password));
        return params;
    }

    @Test
    public void get2SendsTheUrlAsGiven() throws Exception {
        // The params hold the password "wrong" while the query holds another, so the expected
        // success of 1 rests on the query string being what is sent.
        assertEquals(1, new JSONParser().makeHttpRequest(LOGIN + "?accountID=demo&password=demo123", "GET2",
                login("wrong")).getInt("success"));
    }

    @Test
    public void noServerGivesNull() {
        // The .invalid top-level domain is reserved never to resolve, so the request fails and
        // each parser is expected to return null rather than throw.
        assertNull(new JSONParser().makeHttpRequest("https://nowhere.invalid/x.php", "GET", login("demo123")));
        assertNull(new JSONArrayParser().makeHttpRequest("https://nowhere.invalid/x.php", "GET", login("demo123")));
    }
}
