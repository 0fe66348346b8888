/*
 * Keeps one static SharedPreferences for the whole app. setPreferences must run before any
 * putValue, or putValue throws NullPointerException. Each putValue writes one key and commits it
 * synchronously, so a read right after sees the new value.
 */
package com.ixvavik.boss.core;

import android.content.SharedPreferences;

/**
 * Holds the one SharedPreferences that the static settings accessors read and write.
 */
public class SettingsManager {
    private static SharedPreferences preferences;

    public static void setPreferences(SharedPreferences value) {
        preferences = value;
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    protected static void putValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    protected static void putValue(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    protected static void putValue(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }
}
