package com.velradex.make.me.smart.views;

import android.graphics.BlurMaskFilter;
import android.graphics.Path;

import com.velradex.make.me.smart.activity.SmartChangerActivity;

/**
 * Path that stores the stroke width and blur effect it was drawn with.
 */
class BlurredPath extends Path {
    protected int strokeWidth;
    protected BlurMaskFilter blurFilter;

    public BlurredPath(int strokeWidth, float hardness) {
        this.strokeWidth = strokeWidth;
        float blurRadius = SmartChangerActivity.brushSize * hardness / 200.0F;
        // BlurMaskFilter rejects a radius of zero or less, so such a product falls back to 1.
        // Example: 50 * 40 / 200 = 10.
        blurRadius = (blurRadius <= 0.0F) ? 1.0F : blurRadius;
        this.blurFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
    }
}
