/*
 * Puts one presence check in front of org.json's opt getters. A null object, null key, absent key
 * or JSON null all give the caller's default (or "", 0L, null) without reaching opt at all. The
 * opt-named methods here only forward to the matching get-named ones.
 */
package com.melnodex.core.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/** Null-safe reads from org.json objects: a missing key, a JSON null or a null object gives the default. */
public class JsonUtils2 {
    private JsonUtils2() {
    }

    private static boolean has(JSONObject json, String key) {
        // isNull is true both for an absent key and for JSONObject.NULL, so the has call is kept
        // for the null-key and null-object guards.
        return json != null && key != null && json.has(key) && !json.isNull(key);
    }

    public static String getString(JSONObject json, String key) {
        return getString(json, key, "");
    }

    public static String getString(JSONObject json, String key, String def) {
        // When the key is present, optString turns a non-string value such as 42 into "42"; def is
        // used only when the key is absent.
        return has(json, key) ? json.optString(key, def) : def;
    }

    public static int getInt(JSONObject json, String key, int def) {
        return has(json, key) ? json.optInt(key, def) : def;
    }

    public static long getLong(JSONObject json, String key) {
        return has(json, key) ? json.optLong(key, 0L) : 0L;
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        // A present key holding a non-object value, such as a string, still yields null from
        // optJSONObject.
        return has(json, key) ? json.optJSONObject(key) : null;
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return has(json, key) ? json.optJSONArray(key) : null;
    }

    public static String optString(JSONObject json, String key, String def) {
        return getString(json, key, def);
    }

    public static int optInt(JSONObject json, String key, int def) {
        return getInt(json, key, def);
    }

    public static boolean optBoolean(JSONObject json, String key, boolean def) {
        return has(json, key) ? json.optBoolean(key, def) : def;
    }

    public static JSONObject optJSONObject(JSONObject json, String key) {
        return getJSONObject(json, key);
    }
}
