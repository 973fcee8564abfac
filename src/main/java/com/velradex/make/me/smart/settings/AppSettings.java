/*
 * Keeps only the preferences file name in a static field. Every read opens the SharedPreferences
 * of that name through the context it is given.
 */
package com.velradex.make.me.smart.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. They live in the SharedPreferences named after the app, which
 * LauncherActivity gives to init before anything reads them.
 */
public class AppSettings {

    private static final String KEY_AD_FREE = "ad_free";

    /**
     * Set by init. Every read depends on it, so init must run first.
     */
    private static String prefsName;

    public static void init(Context context, String appName) {
        // The context is not used here; only the name is kept.
        prefsName = appName;
    }

    /**
     * False unless stored. Nothing in the app stores it: there is no purchase flow.
     */
    public static boolean isAdFree(Context context) {
        return getPreferences(context).getBoolean(KEY_AD_FREE, false);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
}
