/*
 * Parses JSON with one shared Gson instance and turns every parse error into null, so a null input
 * and a malformed one look the same.
 */
package lib.common.core.util;

import com.google.gson.Gson;

import org.json.JSONObject;

public class JsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(JSONObject json, Class<T> clazz) {
        return json == null ? null : fromJson(json.toString(), clazz);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
