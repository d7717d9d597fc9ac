/*
 * Holds private constants for cache file extensions (".cfg", ".dat") and three metadata key names;
 * the private constructor blocks instantiation, and the static init takes no arguments and has an
 * empty body.
 */
package com.obsalin.watch2.Iflytek.OurUtility.OurCacheManager;

public class OurCacheManager {

    private static final String FILENAME_EXTENSION_CONFIG = ".cfg";
    private static final String FILENAME_EXTENSION_DATA = ".dat";

    private static final String KEY = "key";
    private static final String EXPIRED_TIMESTAMP = "expired_timestamp";
    private static final String MODIFY_TIMESTAMP = "modify_timestamp";

    private OurCacheManager() {
    }

    public static void init() {
    }
}
