/*
 * Static wrappers that read and write ints and booleans in the default shared preferences of the
 * given context. Each write opens an editor, applies one change and calls commit(), which writes
 * synchronously and whose success result is ignored.
 */
package com.solviria.clock.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefHelper {

    /**
     * result is unboxed into getInt's int default, so a null argument throws NullPointerException;
     * getBoolean and both put methods unbox the same way.
     */
    public static Integer getInt(Context context, String key, Integer result) {
        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs1.getInt(key, result);
    }

    /**
     * Removing a key that is not stored leaves the preferences unchanged.
     */
    public static void removePref(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = preferences.edit();
        edit.remove(key);
        edit.commit();
    }

    public static boolean getBoolean(Context context, String key, Boolean result) {
        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs1.getBoolean(key, result);
    }

    public static void putBoolean(Context context, String pref_name, final Boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(pref_name, value);
        edit.commit();
    }

    public static void putInt(Context context, String pref_name, final Integer value) {
        SharedPreferences prefs1 = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs1.edit();
        edit.putInt(pref_name, value);
        edit.commit();
    }

}
