/*
 * Draws one text string, filled and then outlined, under a Matrix that the user changes by touch.
 * One finger drags the text, and two fingers scale it by their spread and rotate it by their
 * angle. onTouchEvent rebuilds matrix from savedMatrix, a snapshot taken when each gesture starts,
 * then invalidates so onDraw applies it. setLabel restyles the two paints and measures the padded
 * text, and resetTransform returns the view to the identity transform.
 */
package com.velradex.make.me.smart.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class ClassicView extends View {
    final int modeNone = 0;
    final int modeDrag = 1;
    final int modeZoom = 2;
    Matrix matrix = new Matrix();
    /**
     * This is a copy of matrix taken at ACTION_DOWN or ACTION_POINTER_DOWN. Every move starts from
     * it, so translation, scale and rotation are measured from the start of the gesture rather
     * than added up event by event.
     */
    Matrix savedMatrix = new Matrix();
    Matrix tempMatrix = new Matrix();
    int touchMode = modeNone;
    PointF startPoint = new PointF();
    PointF midPoint = new PointF();
    float startDistance = 1f;
    /**
     * This is non-null only while a two-finger gesture is active, and the move handler treats that
     * as permission to rotate.
     */
    float[] pointerCoords = null;
    Typeface typeface;
    public String text = "";
    public int screenWidth, screenHeight;
    private Paint fillPaint, strokePaint;
    private float strokeWidth;
    private int shadowColor = Color.TRANSPARENT;
    private int fillColor = Color.WHITE;
    private int strokeColor = 0x00000001;
    private float alpha = 1f;

    public ClassicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    public ClassicView(Context context) {
        super(context);
        setFocusable(true);
        initPaints(context);
        invalidate();

    }

    public ClassicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    void initPaints(Context context) {
        setAlpha(alpha);
        fillPaint = new Paint();
        // typeface is still null at this point, so the default typeface is used until setLabel
        // supplies one.
        fillPaint.setTypeface(typeface);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        // Text size is 100 px on both paints and on the measuring paint in setLabel, so textWidth
        // and textHeight follow what onDraw draws.
        fillPaint.setTextSize(100f);
        // A shadow radius of 0 means no shadow until setLabel sets one.
        fillPaint.setShadowLayer(0, 0, 00, shadowColor);
        strokePaint = new Paint();
        strokePaint.setTypeface(typeface);
        strokePaint.setTextSize(100f);
        strokePaint.setColor(strokeColor);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        // strokeWidth is still 0 at construction, and Paint draws a width of 0 as a hairline
        // outline.
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setShadowLayer(0, 0, 00, shadowColor);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        // This is the pixel size of the whole display, not of this view.
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // ACTION_MASK strips the pointer-index bits, so a second finger arrives as
        // ACTION_POINTER_DOWN.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = modeDrag;
                pointerCoords = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The span, midpoint and angle of the first two pointers are taken once here, and
                // each later move is compared against them.
                startDistance = spanDistance(event);
                savedMatrix.set(matrix);
                computeMidPoint(midPoint, event);
                touchMode = modeZoom;
                pointerCoords = new float[4];
                pointerCoords[0] = event.getX(0);
                pointerCoords[1] = event.getX(1);
                pointerCoords[2] = event.getY(0);
                pointerCoords[3] = event.getY(1);
                startAngle = rotationAngle(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == modeDrag) {
                    matrix.set(savedMatrix);
                    // Example: a touch down at (100, 200) that is now at (130, 180) applies a
                    // translation of (30, -20) to the snapshot, however many moves came between.
                    matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                    tempMatrix.set(matrix);
                } else if (touchMode == modeZoom && event.getPointerCount() == 2) {
                    float newDistance = spanDistance(event);
                    matrix.set(savedMatrix);
                    // When the span is 10 px or less, scaling is skipped and the snapshot's scale
                    // is shown.
                    if (newDistance > 10f) {
                        // The scale is the ratio to the starting span: fingers 200 px apart that
                        // spread to 300 px scale by 1.5 about the starting midpoint.
                        float realNewDistance = newDistance / startDistance;
                        matrix.postScale(realNewDistance, realNewDistance, midPoint.x, midPoint.y);
                    }
                    if (pointerCoords != null) {
                        float newAngle = rotationAngle(event);
                        float realAngle = newAngle - startAngle;
                        // Rotation pivots on the view centre, not on the finger midpoint. A wrap
                        // such as 179° to -179° gives -358°, which is the same turn as +2°.
                        matrix.postRotate(realAngle, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a finger while others stay down ends the gesture, and the remaining
                // finger moves nothing until a new ACTION_DOWN.
                touchMode = modeNone;
                pointerCoords = null;
                break;

        }
        invalidate();
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    private float rotationAngle(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        // atan2 gives an angle from -180° to 180° for the vector from pointer 1 to pointer 0.
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    private float spanDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private float startAngle;

    private void computeMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // setMatrix replaces the canvas matrix rather than combining with it, and the save/restore
        // around this call restores the original afterwards.
        canvas.setMatrix(matrix);
        // The baseline sits at x = width/5, y = height/2 before the transform. The stroke is drawn
        // second so the outline stays on top of the fill.
        canvas.drawText(text, (canvas.getWidth() / 5), canvas.getHeight() / 2, fillPaint);
        canvas.drawText(text, (canvas.getWidth() / 5), canvas.getHeight() / 2, strokePaint);
        canvas.restore();
    }

    int textWidth, textHeight;

    public void setLabel(String text, Typeface typeface, int fillColor, int shadowColor, int strokeColor, float strokeWidth, float shadowOffset, float alpha) {
        this.text = text;
        this.typeface = typeface;
        this.fillColor = fillColor;
        this.shadowColor = shadowColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
        this.alpha = 255;
        setAlpha(alpha);
        fillPaint.setTypeface(this.typeface);
        strokePaint.setTypeface(this.typeface);
        fillPaint.setColor(this.fillColor);
        // The shadow has a blur radius of 1.5 and the same offset on x and y. Only fillPaint gets
        // it; strokePaint keeps the radius of 0 set in initPaints.
        fillPaint.setShadowLayer(1.5f, shadowOffset, shadowOffset, this.shadowColor);
        strokePaint.setColor(this.strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        Paint p = new Paint();
        p.setTypeface(this.typeface);
        p.setColor(this.fillColor);
        p.setShadowLayer(1.5f, shadowOffset, shadowOffset, this.shadowColor);
        p.setStrokeWidth(strokeWidth);
        p.setTextSize(100f);
        Rect r = new Rect();
        String str = "  " + this.text + "  ";
        p.getTextBounds(str, 0, str.length(), r);
        // The bounds include two spaces of padding on each side, then grow by a tenth in width and
        // a fifth in height, using integer division: a 500×80 bound gives 550×96.
        textWidth = r.width() + (r.width() / 10);
        textHeight = r.height() + (r.height() / 5);
        invalidate();
    }

    /**
     * Only the matrix resets change the drawing at once. The zeroed colour and width fields are
     * not passed to the paints, which keep the last setLabel style until setLabel runs again.
     */
    public void resetTransform() {
        matrix.reset();
        tempMatrix.reset();
        savedMatrix.reset();
        shadowColor = 0;
        fillColor = 0;
        strokeColor = 0;
        strokeWidth = 0.0f;
        alpha = 1;
        invalidate();
    }


}
