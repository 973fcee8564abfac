/*
 * Records a touch as the ripple's centre and starting radius and redraws on every touch event.
 * Drawing is left to subclasses: they call createRippleBitmap from onDraw, and each call draws the
 * circle, grows the radius and clears the centre once the radius reaches the width. onTouchEvent
 * returns true for every event, so the view gets the whole gesture, and the click fires when the
 * finger lifts.
 */
package com.velradex.make.me.smart.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.velradex.make.me.smart.DimenUtils;

/**
 * RelativeLayout that acts as a button: a touch starts a ripple circle from the touched point,
 * and the finger's lift runs its OnClickListener. Subclasses draw the ripple with
 * createRippleBitmap() while rippleX is not -1.
 */
public abstract class RippleView extends RelativeLayout {

    /**
     * Minimum size in dp and the background drawable, applied by setDefaultProperties.
     */
    protected int minWidth;
    protected int minHeight;
    protected int buttonBackground;

    /**
     * Growth of the ripple radius, in px, for each frame that draws it.
     */
    protected float rippleSpeed = 10f;
    /**
     * Starting radius is the height divided by this.
     */
    protected int rippleSize = 3;
    /**
     * White at alpha 80 out of 255, roughly a third opaque.
     */
    protected int rippleColor = Color.argb(80, 255, 255, 255);

    /**
     * Centre of the ripple, -1 when no ripple is running.
     */
    protected float rippleX = -1;
    protected float rippleY = -1;
    protected float rippleRadius = -1;

    /**
     * Reused for every frame. Anti-aliasing keeps the circle's edge smooth.
     */
    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw unless told otherwise, and the ripple is drawn there.
        setWillNotDraw(false);
        // Any subclass field with an initialiser is reset once the subclass constructor starts,
        // which overwrites whatever setAttributes stored in it.
        setAttributes(attrs);
    }

    /**
     * Reads the XML attributes. Called from the constructor, before the subclass's own fields
     * are initialised.
     */
    protected abstract void setAttributes(AttributeSet attrs);

    /**
     * Applies minWidth and minHeight (dp) and the buttonBackground drawable.
     */
    protected void setDefaultProperties() {
        // Example: minWidth 80 at density 2.0 sets a minimum width of 160 px.
        setMinimumWidth(DimenUtils.dpToPx(minWidth, getResources()));
        setMinimumHeight(DimenUtils.dpToPx(minHeight, getResources()));
        setBackgroundResource(buttonBackground);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Coordinates are relative to this view, the same space the ripple bitmap is drawn
                // in.
                rippleX = event.getX();
                rippleY = event.getY();
                // Integer division: a height of 100 with rippleSize 3 gives a starting radius of
                // 33.
                rippleRadius = getHeight() / rippleSize;
                break;
            case MotionEvent.ACTION_UP:
                // The ripple keeps growing after the click until it covers the width.
                performClick();
                break;
        }
        // Runs for every event, moves included, so onDraw is called again and the ripple keeps
        // advancing.
        invalidate();
        // Returning true from ACTION_DOWN claims the gesture, so the matching ACTION_UP reaches
        // this method.
        return true;
    }

    /**
     * The ripple at its current radius on a transparent bitmap 6 dp narrower and 7 dp shorter
     * than the view, then grows the radius by rippleSpeed. Once the radius reaches the width the
     * ripple ends: rippleX and rippleY go back to -1.
     */
    protected Bitmap createRippleBitmap() {
        // Math.max keeps each side at least 1 px, because createBitmap rejects sizes of zero or
        // less. A 4 px-wide view at density 2 would otherwise give 4 - 12 = -8.
        int width = Math.max(1, getWidth() - DimenUtils.dpToPx(6.0f, getResources()));
        int height = Math.max(1, getHeight() - DimenUtils.dpToPx(7.0f, getResources()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        ripplePaint.setColor(rippleColor);
        canvas.drawCircle(rippleX, rippleY, rippleRadius, ripplePaint);
        // Trace: a height of 90 gives a starting radius of 30. At speed 10 on a 200 px-wide view,
        // the radius reaches 200 on the 17th call, so the ripple ends there.
        rippleRadius += rippleSpeed;
        if (rippleRadius >= getWidth()) {
            // rippleX at -1 tells subclasses to stop drawing. The bitmap returned by this last
            // call still shows the circle.
            rippleX = -1;
            rippleY = -1;
            rippleRadius = -1;
        }
        return bitmap;
    }
}
