/*
 * Keeps the app's login state and account details in one private SharedPreferences file and
 * returns them as string maps keyed by the public KEY_ constants. The constructor opens that file
 * once and keeps a single editor, so every setter writes through the same editor and then commits
 * or applies. checkLogin and logoutUser send the user to the Login screen as a new task when no
 * session is recorded or after it is cleared. A second preferences file holds a list of Sms
 * entries as one JSON string, which the favorite methods load, change in memory and write back
 * whole.
 */
package com.welrorex.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SessionManager {


    SharedPreferences pref;

    /**
     * Shared by all setters; because it is created once, the changes a call puts on it are written
     * only by that call's own commit or apply.
     */
    SharedPreferences.Editor editor;
    Context _context;

    /**
     * Zero is the value of Context.MODE_PRIVATE, so only this app can read the file.
     */
    int PRIVATE_MODE = 0;

    private static final String PREF_NAME = "WelroRex";

    private static final String IS_LOGIN = "IsLoggedIn";

    private static final String IS_SENT = "IsSent";

    /**
     * These keys name the stored values and are also the keys of the maps the getters return, so
     * callers look values up with the same constants.
     */
    public static final String KEY_ACCOUNTID = "accountID";
    public static final String KEY_USER_ID = "userID";
    public static final String KEY_PASSWORD = "pwd";
    public static final String KEY_TOKEN = "token";

    public static final String KEY_FIREBASE_ID = "firebaseid";

    public static final String KEY_APP_VERSION = "app_version";

    public static final String KEY_API = "apikey";
    public static final String KEY_PASSWORD_GPS = "pwdgps";
    public static final String KEY_ACCOUNTID_GPS = "accountIDGPS";
    public static final String KEY_SERVER = "server";

    public static final String KEY_DEVICE_ID = "DeviceID";
    public static final String KEY_IMMOBILIZE_ID = "immobilizeID";
    public static final String KEY_NUMERO = "device_phone_number";
    public static final String KEY_MATRICULE = "matricule";


    /**
     * File name for the favorites list, kept apart from PREF_NAME so the session setters and
     * logoutUser never touch it.
     */
    public static final String PREFS_NAME = "PRODUCT_APP";
    public static final String FAVORITES = "Product_Favorite";

    public static final String KEY_LANGUE = "langue";

    public static final String KEY_NUMEROTEL = "numerotel";


    public SessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }


    /**
     * Besides marking the user logged in and storing the account fields, records the login moment
     * under "time" in milliseconds since the epoch, which getUserDetails returns as a decimal
     * string; commit writes to disk before returning.
     */
    public void createLoginSession(String accountID,String userID,String pwd,String server,String langue){

        editor.putBoolean(IS_LOGIN, true);
        Date date = new Date(System.currentTimeMillis());
        long date2 = date.getTime();
        editor.putLong("time",date2);


        editor.putString(KEY_ACCOUNTID, accountID);
        editor.putString(KEY_USER_ID, userID);
        editor.putString(KEY_PASSWORD, pwd);

        editor.putString(KEY_SERVER, server);

        editor.putString(KEY_LANGUE, langue);


        editor.commit();

    }

    /**
     * Putting null as a string value removes the key, so getAPIKey and getUserDetailsGPS then
     * report null for it.
     */
    public void deleteKey() {
        editor.putString(KEY_API, null);

        editor.commit();
    }


    /**
     * Stores the same fields as createLoginSession but leaves any earlier "time" value as it was.
     */
    public void createLoginSession2(String accountID,String userID,String pwd,String server,String langue){

        editor.putBoolean(IS_LOGIN, true);


        editor.putString(KEY_ACCOUNTID, accountID);
        editor.putString(KEY_USER_ID, userID);
        editor.putString(KEY_PASSWORD, pwd);

        editor.putString(KEY_SERVER, server);

        editor.putString(KEY_LANGUE, langue);


        editor.commit();

    }

    /**
     * Stored under KEY_TOKEN; the value getUserDetails returns as KEY_FIREBASE_ID comes from
     * setpassword instead.
     */
    public void settoken_firebase(String token){


        editor.putString(KEY_TOKEN,token);

        editor.commit();
    }
    /**
     * Stores the first argument under KEY_FIREBASE_ID and n_tel under KEY_NUMEROTEL;
     * getUserDetails returns both.
     */
    public void setpassword(String token,String n_tel){


        editor.putString(KEY_FIREBASE_ID, token);
        editor.putString(KEY_NUMEROTEL,n_tel);

        editor.commit();
    }


    /**
     * Overwrites KEY_ACCOUNTID, the key the login methods also use, and sets IS_SENT until
     * removeSent clears it; getSmssent reads these five values back. apply updates memory at once
     * and writes to disk later, so a read right after already sees the new values.
     */
    public void cmdsent(String accountID,String device_id,String emobiliz,String n_phone,String matricul){

        editor.putBoolean(IS_SENT, true);


        editor.putString(KEY_ACCOUNTID, accountID);
        editor.putString(KEY_DEVICE_ID, device_id);
        editor.putString(KEY_IMMOBILIZE_ID, emobiliz);
        editor.putString(KEY_NUMERO, n_phone);
        editor.putString(KEY_MATRICULE, matricul);

        editor.apply();

    }

    /**
     * Changes the caller's list in place by appending the key name KEY_DEVICE_ID itself, not a
     * stored value.
     */
    public void listcmdsent(ArrayList<String> listArray, String emobiliz){

        editor.putBoolean(IS_SENT, true);
        listArray.add(KEY_DEVICE_ID);
        editor.putString(KEY_IMMOBILIZE_ID, emobiliz);

        editor.apply();

    }


    /**
     * The account ID goes under both KEY_ACCOUNTID and KEY_ACCOUNTID_GPS, so getUserDetails and
     * getUserDetailsGPS both see it; the password goes only under KEY_PASSWORD_GPS, leaving
     * KEY_PASSWORD unchanged.
     */
    public void createLoginSessionGPS(String accountID,String password,String apikey){

        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing account ID in pref
        editor.putString(KEY_ACCOUNTID, accountID);
        editor.putString(KEY_ACCOUNTID_GPS, accountID);

        editor.putString(KEY_PASSWORD_GPS, password);

        editor.putString(KEY_API, apikey);

        editor.commit();

    }

    public void selectServer(String server){


        editor.putString(KEY_SERVER, server);

        editor.commit();
    }

    public void selectLangue(String langue){


        editor.putString(KEY_LANGUE, langue);

        editor.commit();
    }



    /**
     * Returns true when it has just started Login because no session exists, so the caller can
     * finish itself; false means the user is logged in and nothing was started.
     */
    public boolean checkLogin(){
        // Check login status
        if(!this.isLoggedIn()){

            Intent i = new Intent(_context, Login.class);

            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // NEW_TASK is required because _context may be the application context, which cannot
            // start an activity without it.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(i);

            return true;
        }
        return false;
    }


    public HashMap<String, String> getAPIKey(){
        HashMap<String, String> api = new HashMap<String, String>();
        api.put(KEY_API, pref.getString(KEY_API, null));

        return api;
    }

    /**
     * Each missing string comes back as a null value under its key, while "time" becomes "0" when
     * no login time was saved.
     */
    public HashMap<String, String> getUserDetails(){
        HashMap<String, String> user = new HashMap<String, String>();

        user.put(KEY_ACCOUNTID, pref.getString(KEY_ACCOUNTID, null));

        user.put(KEY_USER_ID, pref.getString(KEY_USER_ID, null));

        user.put(KEY_PASSWORD, pref.getString(KEY_PASSWORD, null));

        user.put(KEY_SERVER, pref.getString(KEY_SERVER, null));

        user.put("time", "" + pref.getLong("time", 0));

        user.put(KEY_NUMEROTEL, pref.getString(KEY_NUMEROTEL, null));


        user.put(KEY_FIREBASE_ID, pref.getString(KEY_FIREBASE_ID, null));

        user.put(KEY_APP_VERSION, pref.getString(KEY_APP_VERSION, null));

        user.put(KEY_LANGUE, pref.getString(KEY_LANGUE, null));

        return user;
    }
    public HashMap<String, String> getUserDetailsGPS(){
        HashMap<String, String> usergps = new HashMap<String, String>();

        usergps.put(KEY_ACCOUNTID_GPS, pref.getString(KEY_ACCOUNTID_GPS, null));

        usergps.put(KEY_PASSWORD_GPS, pref.getString(KEY_PASSWORD_GPS, null));

        usergps.put(KEY_API, pref.getString(KEY_API, null));

        return usergps;
    }

    public HashMap<String, String> getServerName(){
        HashMap<String, String> servername = new HashMap<String, String>();

        servername.put(KEY_SERVER, pref.getString(KEY_SERVER, null));

        return servername;
    }

    public HashMap<String, String> getSmssent(){
        HashMap<String, String> smssent = new HashMap<String, String>();

        smssent.put(KEY_ACCOUNTID, pref.getString(KEY_ACCOUNTID, null));
        smssent.put(KEY_DEVICE_ID, pref.getString(KEY_DEVICE_ID, null));
        smssent.put(KEY_IMMOBILIZE_ID, pref.getString(KEY_IMMOBILIZE_ID, null));

        smssent.put(KEY_NUMERO, pref.getString(KEY_NUMERO, null));
        smssent.put(KEY_MATRICULE, pref.getString(KEY_MATRICULE, null));
        return smssent;

    }


    /**
     * Removes only the login flag and password; account ID, server, language and the rest stay, so
     * getUserDetails still returns them afterwards. The commit runs before Login starts, so that
     * screen already sees isLoggedIn() return false.
     */
    public void logoutUser(){

        editor.remove(IS_LOGIN);
        editor.remove(KEY_PASSWORD);

        editor.commit();

        Intent i = new Intent(_context, Login.class);

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _context.startActivity(i);

    }

    public void removeSent(){

        editor.remove(IS_SENT);

        editor.commit();
    }


    /**
     * Replaces the whole stored list with the JSON of favorites, an empty list becoming "[]"; it
     * uses its own editor on the favorites file, not the shared field.
     */
    public void saveFavorites(Context context, List<Sms> favorites) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(favorites);
        editor.putString(FAVORITES, jsonFavorites);
        editor.commit();
    }

    /**
     * Appends without checking for duplicates, so adding the same device twice stores two entries.
     */
    public void addFavorite(Context context, Sms product) {
        List<Sms> favorites = getFavorites(context);
        if (favorites == null)
            favorites = new ArrayList<Sms>();
        favorites.add(product);
        saveFavorites(context, favorites);
    }


    /**
     * Returns null, not an empty list, when nothing was ever saved. Arrays.asList gives a
     * fixed-size list, so it is copied into an ArrayList to let callers add and remove.
     */
    public ArrayList<Sms> getFavorites(Context context) {
        SharedPreferences settings;
        List<Sms> favorites;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (settings.contains(FAVORITES)) {
            String jsonFavorites = settings.getString(FAVORITES, null);
            Gson gson = new Gson();
            Sms[] favoriteItems = gson.fromJson(jsonFavorites,
                    Sms[].class);

            favorites = Arrays.asList(favoriteItems);
            favorites = new ArrayList<Sms>(favorites);

            return (ArrayList<Sms>) favorites;
        } else
            return null;

    }

    /**
     * Loads, filters and saves back the whole list, and saves nothing when no list exists yet. The
     * loop walks a copy so it can remove from favorites without a ConcurrentModificationException.
     */
    public void removeFavorite(Context context, Sms product) {
        ArrayList<Sms> favorites = getFavorites(context);
        if (favorites != null) {
            // Sms has no equals, so the entries are found by device: the device's answer ends all
            // that it had pending.
            for (Sms favorite : new ArrayList<Sms>(favorites)) {
                if (favorite.getDeviceID().equals(product.getDeviceID()))
                    favorites.remove(favorite);
            }
            Log.e("product"," "+product.getDevice_phone_number());

            saveFavorites(context, favorites);
        }
    }


    /**
     * False until a login method sets IS_LOGIN, and false again after logoutUser removes it.
     */
    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }

    public boolean isSent(){
        return pref.getBoolean(IS_SENT, false);
    }

}
