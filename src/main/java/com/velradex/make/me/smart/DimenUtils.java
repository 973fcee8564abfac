/*
 * Converts a size in dp to whole pixels using the screen density of the given resources;
 * RippleView uses it for minimum sizes and ripple margins.
 */
package com.velradex.make.me.smart;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Size conversions for the views.
 */
public class DimenUtils {

    /**
     * Pixels for a size in dp on this screen, rounded. Example: 6 dp at density 2.0 gives 12 px.
     */
    public static int dpToPx(float dp, Resources resources) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }
}
