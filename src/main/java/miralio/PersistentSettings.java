/*
 * Static access to java.util.prefs user preferences in the node for this class's package. Every
 * key is first rewritten by prefKey, which prepends AppInfo.getAppCode() and an underscore and
 * lowercases the result. All readers and writers of a setting must therefore go through this class
 * to reach the same stored entry. Each getter and putter rejects a null or empty key by logging it
 * through ErrorLog and throwing IllegalArgumentException.
 */
package miralio;

import java.util.prefs.Preferences;

import logging.ErrorLog;

/**
 * A wrapper around Preferences that checks setting names and prefixes
 * them with the application code
 */
public class PersistentSettings {

    /**
     * One node is shared by every call. No explicit flush is made here; Preferences stores the
     * values itself.
     */
    private static Preferences prefs = Preferences.userNodeForPackage(PersistentSettings.class);

    public static void putBoolean(String key, boolean value) {
        if (key == null || key.length() == 0) {
            String msg = "PersistentSettings.putBoolean() invalid name";
            ErrorLog.logError(msg);
            throw new IllegalArgumentException(msg);
        }

        prefs.putBoolean(prefKey(key), value);
    }

    static String prefKey(String key) {
        // With an app code of AB, "EXPAND_LINKS_SUMMARY" becomes "ab_expand_links_summary". Keys
        // that differ only in case map to the same entry.
        return (AppInfo.getAppCode() + "_" + key).toLowerCase();
    }

    static void removeSetting(String key) {
        // Unlike the getters and putters, this ignores a null or empty key rather than rejecting
        // it.
        if (key != null && !key.equals(""))
            prefs.remove(prefKey(key));
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        if (key == null || key.length() == 0) {
            String msg = "PersistentSettings.getBoolean() invalid name";
            ErrorLog.logError(msg);
            throw new IllegalArgumentException(msg);
        }

        // Preferences returns defaultValue when the entry is missing or its stored text cannot be
        // read as a boolean.
        return prefs.getBoolean(prefKey((key)), defaultValue);
    }

    /**
    * Attempt to store an integer
   */
    public static void putInt(String key, int value) {
        if (key == null || key.length() == 0) {
            String msg = "PersistentSettings.putInt() invalid name";
            ErrorLog.logError(msg);
            throw new IllegalArgumentException(msg);
        }

        prefs.putInt(prefKey(key), value);
    }

    /**
   * Attempt to retrieve an integer
   */
    public static int getInt(String key, int defaultValue) {
        if (key == null || key.length() == 0) {
            String msg = "PersistentSettings.getInt() invalid name";
            ErrorLog.logError(msg);
            throw new IllegalArgumentException(msg);
        }

        return prefs.getInt(prefKey(key), defaultValue);
    }

    /**
   * Attempt to retrieve a float
   */
    public static float getFloat(String key, float defaultValue) {
        if (key == null || key.length() == 0) {
            String msg = "PersistentSettings.getFloat() invalid name";
            ErrorLog.logError(msg);
            throw new IllegalArgumentException(msg);
        }

        // A stored value that does not parse as a float also yields defaultValue.
        return prefs.getFloat(prefKey(key), defaultValue);
    }

   public static long getLong(String key, long defaultValue) {
        if (key == null || key.length() == 0) {
            String msg = "PersistentSettings.getLong() invalid name";
            ErrorLog.logError(msg);
            throw new IllegalArgumentException(msg);
        }

        return prefs.getLong(prefKey(key), defaultValue);
    }



   /**
    * Attempt to store a string in persistent settings
   */
    public static void putString(String key, String value) {
        if (key == null || key.length() == 0) {
            String msg = "PersistentSettings.put() invalid name";
            ErrorLog.logError(msg);
            throw new IllegalArgumentException(msg);
        }

        // Preferences.put throws NullPointerException for a null value, and
        // IllegalArgumentException for keys or values over its length limits.
        prefs.put(prefKey(key), value);
    }

    /**
     * Attempt to retrieve a string and return default value if none
     * is stored
     */
    public static String getString(String key, String defaultValue) {
        if (key == null || key.length() == 0) {
            String msg = "PersistentSettings.get() invalid name";
            ErrorLog.logError(msg);
            throw new IllegalArgumentException(msg);
        }

        return prefs.get(prefKey(key), defaultValue);
    }

        /**
         * Attempt to retrieve a string and return empty value if none is stored
        */
        public static String getStringOrEmpty(String key)
        {
            if (key == null || key.length() == 0)
            {
                String msg = "PersistentSettings.get() invalid name";
                ErrorLog.logError(msg);
                throw new IllegalArgumentException(msg);
            }
            
            // Behaves the same as getString(key, "").
            return prefs.get(prefKey(key), "");
        }
}
