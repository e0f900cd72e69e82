/*
 * Stores and reads key-value settings in the single private SharedPreferences file named by
 * SHAREPREFERENCE_NAME. Primitive values go through putValue and the typed getters. Arbitrary
 * objects are stored as Gson JSON strings by putObjectValue and rebuilt by getObjectValue with the
 * class the caller supplies. Each call opens the file anew, and writes use commit, which saves
 * synchronously on the calling thread.
 */
package com.taldadex.app.android.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class SharePreference {

    public static final String SHAREPREFERENCE_NAME="taldaDexSharePreference";

    public static void putValue(Context context, String name, Object value) {

        SharedPreferences.Editor editor = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, context.MODE_PRIVATE).edit();
        // Only String, Integer and Boolean are stored; any other type, including null, writes
        // nothing, though commit still runs.
        if (value instanceof String) {
            editor.putString(name, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(name, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(name, (Boolean) value);
        }
        editor.commit();
    }

    public static String getStringValue(Context context, String name, String defaultValue) {

        SharedPreferences pref = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, context.MODE_PRIVATE);
        return pref.getString(name, defaultValue);
    }

    public static int getIntValue(Context context, String name, int defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, context.MODE_PRIVATE);

        return pref.getInt(name, defaultValue);
    }


    public static boolean getBoolValue(Context context, String name, boolean defaultValue) {
        boolean result = false;
        SharedPreferences pref = null;
        // If the key holds a non-boolean value, getBoolean throws ClassCastException and the
        // default is returned instead.
        try {
            pref = context.getSharedPreferences(
                    SHAREPREFERENCE_NAME, context.MODE_PRIVATE);
            result = pref.getBoolean(name, defaultValue);
        } catch (Exception e) {
            result = defaultValue;
        }
        return result;
    }


    public static void putObjectValue(Context context, String name, Object value) {

        SharedPreferences.Editor editor = context.getSharedPreferences(
                SHAREPREFERENCE_NAME, context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        editor.putString(name, gson.toJson(value));
        editor.commit();
    }

    /**
     * Returns an instance of cla that the caller must cast. It returns null when the key is absent
     * (Gson parses the empty string to null), when the JSON does not match, or when any exception
     * occurs. The raw JSON is logged on each read.
     */
    public static Object getObjectValue(Context context, Class<?> cla, String name) {

        try {
            SharedPreferences pref = context.getSharedPreferences(
                    SHAREPREFERENCE_NAME, context.MODE_PRIVATE);
            String json = pref.getString(name, "");
            Log.i("json:" + json);
            Gson gson = new Gson();
            return gson.fromJson(json, cla);
        } catch (Exception e) {
            return null;
        }
    }
}
