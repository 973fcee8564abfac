package com.velradex.make.me.smart.helper;

import android.app.Activity;

/**
 * Holds the activity it was built with.
 */
public class ActivityHelper {
    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }
}
