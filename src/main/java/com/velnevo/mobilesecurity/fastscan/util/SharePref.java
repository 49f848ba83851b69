/*
 * Wraps one private SharedPreferences file, named after the package, behind static boolean and
 * string helpers. init stores the handle once, and every other method dereferences it.
 */
package com.velnevo.mobilesecurity.fastscan.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file for the whole app. init must run before any read or write.
 */
public class SharePref {
    private static SharedPreferences mSharedPref;

    public static void init(Context context) {
        mSharedPref = context.getApplicationContext().getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static boolean readbool(String key, boolean defValue) {
        // Before init this throws NullPointerException, because mSharedPref is still null.
        return mSharedPref.getBoolean(key, defValue);
    }

    public static void writebool(String key, boolean value) {
        mSharedPref.edit().putBoolean(key, value).apply();
    }

    public static void write(String key, String value) {
        mSharedPref.edit().putString(key, value).apply();
    }
}
