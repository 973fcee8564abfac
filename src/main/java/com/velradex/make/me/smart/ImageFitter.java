/*
 * Computes the largest size a bitmap can take inside a canvas with its aspect ratio kept,
 * comparing cross products instead of dividing ratios.
 */
package com.velradex.make.me.smart;

import android.graphics.Point;

/**
 * Fits a bitmap into a canvas with its aspect ratio kept.
 */
public class ImageFitter {

    /**
     * Returns the size of the bitmap scaled to fill the canvas on one side and fit it on the other.
     * Example: 400 x 200 into 300 x 300 gives 300 x 150.
     */
    public static Point computeSize(int bitmapWidth, int bitmapHeight, int canvasWidth, int canvasHeight) {
        // The bitmap is wider than the canvas, relatively, when bw / bh > cw / ch.
        if ((long) bitmapWidth * canvasHeight > (long) bitmapHeight * canvasWidth) {
            // The products are taken as long so large sizes cannot overflow int, and the division
            // truncates: 400 x 201 into 300 x 300 gives height 201 * 300 / 400 = 150.
            return new Point(canvasWidth, (int) ((long) bitmapHeight * canvasWidth / bitmapWidth));
        }
        // Relatively taller bitmaps and equal ratios take this branch: 200 x 400 into 300 x 300
        // gives width 200 * 300 / 400 = 150, so the size is 150 x 300.
        return new Point((int) ((long) bitmapWidth * canvasHeight / bitmapHeight), canvasHeight);
    }
}
