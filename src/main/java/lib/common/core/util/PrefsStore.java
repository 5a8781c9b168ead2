/*
 * Typed get and put calls over the private "app_prefs" SharedPreferences file, which is fetched on
 * every call. Android keeps one instance per file name, so each call reads the same in-memory
 * data.
 */
package lib.common.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fc.tjlib.base.AppContext;

/**
 * The app's settings file; reads the application context that start-up hands to AppContext.init.
 */
public class PrefsStore {
    private static final PrefsStore instance = new PrefsStore();

    public static PrefsStore getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        // apply changes memory at once and writes to disk in the background, so a following get
        // sees the value, but a crash right after may lose it.
        prefs().edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String def) {
        // A key stored under another type throws ClassCastException rather than returning def.
        return prefs().getString(key, def);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
