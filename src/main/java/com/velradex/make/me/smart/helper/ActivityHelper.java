/*
 * Holds no state; the constructor takes the activity and ignores it.
 */
package com.velradex.make.me.smart.helper;

import android.app.Activity;

/**
 * Built with the editor; the editor calls nothing else on it.
 */
public class ActivityHelper {

    public ActivityHelper(Activity activity) {
    }
}
