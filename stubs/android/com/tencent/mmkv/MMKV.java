/*
 * Stand-in for MMKV (com.tencent.mmkv), whose native library cannot load on the JVM: the same calls,
 * with the values kept in the app's own storage through Android's SharedPreferences.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public final class MMKV {
    private static Context appContext;
    private static final MMKV defaultInstance = new MMKV("mmkv.default");

    private final String mmapID;

    private MMKV(String mmapID) {
        this.mmapID = mmapID;
    }

    public static String initialize(Context context) {
        appContext = context.getApplicationContext();
        // The path is returned like MMKV's root directory, but this stub writes nothing there.
        // Real MMKV keeps its files in that directory.
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static MMKV defaultMMKV() {
        if (appContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return defaultInstance;
    }

    /** The store of the application that initialized MMKV last. */
    private SharedPreferences preferences() {
        return appContext.getSharedPreferences(mmapID, Context.MODE_PRIVATE);
    }

    public boolean encode(String key, String value) {
        return preferences().edit().putString(key, value).commit();
    }

    public boolean encode(String key, boolean value) {
        return preferences().edit().putBoolean(key, value).commit();
    }

    public boolean encode(String key, int value) {
        return preferences().edit().putInt(key, value).commit();
    }

    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public String decodeString(String key, String defaultValue) {
        Object value = preferences().getAll().get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public int decodeInt(String key, int defaultValue) {
        Object value = preferences().getAll().get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public boolean decodeBool(String key) {
        Object value = preferences().getAll().get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public String getString(String key, String defaultValue) {
        return decodeString(key, defaultValue);
    }

    public void clearAll() {
        preferences().edit().clear().commit();
    }
}
