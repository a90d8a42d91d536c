/*
 * Reads and writes strings in the app's default SharedPreferences; a key never written reads as an
 * empty string.
 */
package com.veltano.childrentqori.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.veltano.childrentqori.R;

public class PreferenceHelper {

    // CEK PREFERENCE JSON ONLINE TERISI VALUE ATAU TIDAK
    public static boolean cekStoredValue(Context context) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // True once the key named by R.string.json_online holds a non-empty value; a missing key
        // and a stored empty string both give false.
        if (sharedPref.getString(context.getString(R.string.json_online), "").equals("")) {
            return false;
        } else {
            return true;
        }
    }

    public static void setStoredValue(Activity context, String pname, String value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(pname, value);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after already sees the new value.
        editor.apply();
    }

    public static String getStoredValue(Context context, String pname) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        return sharedPref.getString(pname, "");
    }
}
