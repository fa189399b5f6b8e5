/*
 * Reads and writes single values in private preference files, with the file named on each call;
 * the arguments are file, key, value and context, in that order.
 */
package util;

import android.content.Context;

/**
 * Small values in named preference files.
 */
public class SpStorage {
    private static final SpStorage INSTANCE = new SpStorage();

    public static SpStorage getInstance() {
        return INSTANCE;
    }

    /**
     * Written with apply, so the value is visible to reads at once and saved to disk in the
     * background.
     */
    public void putString(String file, String key, String value, Context context) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public String getString(String file, String key, Context context) {
        // A missing key reads as an empty string; getLong likewise gives 0.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    public void putLong(String file, String key, long value, Context context) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public long getLong(String file, String key, Context context) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, 0L);
    }
}
