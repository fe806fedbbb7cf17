/*
 * Stores a language code in the Settings preferences and returns contexts whose configuration uses
 * it. An empty or missing code leaves the context unchanged.
 */
package com.welrorex.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

/**
 * Keeps the language chosen in Login's menu (the "Settings" preferences, key "My_Lang", as Login
 * writes it) and wraps each context in it.
 */
public class LocaleManager {

    private static final String PREFS_NAME = "Settings";
    private static final String KEY_LANGUAGE = "My_Lang";

    /**
     * Reads the stored code, empty by default, so without a saved choice the given context is
     * returned as is.
     */
    public static Context setLocale(Context context) {
        return setLocale(context, context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(KEY_LANGUAGE, ""));
    }

    public static Context setNewLocale(AppCompatActivity context, String language) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_LANGUAGE, language);
        // commit writes synchronously, so a setLocale right after reads the new value.
        editor.commit();
        return setLocale(context, language);
    }

    public static Context setLocale(Context context, String language) {
        if (language == null || language.length() == 0) {
            return context;
        }
        Locale locale = new Locale(language);
        // Also changes the process-wide default locale, which affects formatting done without an
        // explicit locale.
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        // Callers must use the returned context; the one passed in keeps its old configuration.
        return context.createConfigurationContext(config);
    }
}
