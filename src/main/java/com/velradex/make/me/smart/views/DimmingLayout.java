/*
 * A RelativeLayout whose background follows its enabled state and which keeps redrawing itself
 * while a view animation runs on it.
 */
package com.velradex.make.me.smart.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * DimmingLayout
 * When this layout is enabled, the background uses the enabled color.
 * When this layout is disabled, the background becomes gray.
 */
public class DimmingLayout extends RelativeLayout {

    /**
     * Nothing in this class assigns this, so it stays 0, which is transparent, unless set from
     * elsewhere in the package.
     */
    int enabledColor;
    final int disabledColor = Color.parseColor("#E2E2E2");

    public boolean highlighted = false;

    boolean animating = false;

    public DimmingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The background is set only here, so it does not change until setEnabled is called at
        // least once.
        if (enabled) {
            setBackgroundColor(enabledColor);
        } else {
            setBackgroundColor(disabledColor);
        }
        this.invalidate();
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        animating = true;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        animating = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Invalidating inside onDraw requests another frame, so redraws continue until
        // onAnimationEnd clears the flag.
        if (animating) {
            this.invalidate();
        }
    }
}
