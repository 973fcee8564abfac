/*
 * Static values shared across the app's screens, read and written directly without any access
 * control, plus a helper that sends debug messages to Logcat under one fixed tag.
 */
package com.velradex.make.me.smart;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * Values shared by the editor, the creations screen and the views.
 */
public class AppConstants {

    /** The app's folder under external storage: the editor saves there, CreationDisplay lists it. */
    public static String folderName = "Make Me Smart";

    /** The last picture the editor saved. */
    public static Bitmap resultBitmap;

    public static void log(String message) {
        Log.d("MakeMeSmart", message);
    }
}
