package com.velradex.make.me.smart.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.velradex.make.me.smart.activity.SmartChangerActivity;

import java.util.ArrayList;

public class DrawingView extends View {
    public boolean showCursor = true;
    private Bitmap baseBitmap;         // Bitmap which is to be edited(eraser, brush)
    private ArrayList<BlurredPath> paths;
    private Paint pathPaint;

    /**
     * Paint objects for drawing the draggable handles
     */
    private Paint handleFillPaint;
    private Paint handleStrokePaint;

    private float pathX;   // Current x co-ordinate on the image
    private float pathY;   // Current y co-ordinate on the image
    private float lastX;   // Last x position on screen (required to draw the handles)
    private float lastY;   // Last y position on screen (required to draw the handles)

    private Bitmap backupBitmap;    // Backup copy of the above bitmap
    private Canvas canvas;    // Canvas which will contain contents of the image that needs to be edited

    private BlurredPath currentPath;



    public DrawingView(Context context, Bitmap originalBitmap, int screenWidth, int screenHeight) {
        super(context);

        baseBitmap = originalBitmap;
        paths = new ArrayList<BlurredPath>();
        lastX = (screenWidth / 2);
        lastY = (screenHeight / 2);
        // The stroke point sits at a fixed offset from the touch point. The outlined handle in
        // onDraw uses the same offset.
        pathX = lastX + SmartChangerActivity.brushOffsetX;
        pathY = lastY + SmartChangerActivity.brushOffsetY;
        // The backup is taken before any stroke touches baseBitmap, so resetErase() can restore it. new
        // Canvas needs a mutable bitmap, so originalBitmap must be mutable.
        backupBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(baseBitmap);
        canvas.save();
        pathPaint = new Paint();

        // draggable handle
        handleFillPaint = new Paint();
        handleFillPaint.setColor(Color.GREEN);
        handleFillPaint.setStyle(Paint.Style.FILL);

        handleStrokePaint = new Paint();
        handleStrokePaint.setColor(Color.RED);
        handleStrokePaint.setAntiAlias(true);
        handleStrokePaint.setStyle(Paint.Style.STROKE);
        handleStrokePaint.setStrokeWidth(3);

        // create paint used to draw lines on image :
        pathPaint.setColor(Color.TRANSPARENT);
        pathPaint.setAntiAlias(true);
        // With a transparent colour, SRC_IN makes the pixels under a stroke transparent, so each
        // path erases the bitmap. The per-path blur softens the erased edge.
        pathPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setPathEffect(new CornerPathEffect(10));
        pathPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas viewCanvas) {
        super.onDraw(viewCanvas);
        // Paths go onto the bitmap's own canvas, not viewCanvas, so erasing is permanent in
        // baseBitmap. Every stored path is drawn again on each frame.
        for (BlurredPath p : paths) {
            pathPaint.setStrokeWidth(p.strokeWidth);
            pathPaint.setMaskFilter(p.blurFilter);
            canvas.drawPath(p, pathPaint);
        }
        viewCanvas.drawBitmap(baseBitmap, 0, 0, null);
        if (showCursor) {
            viewCanvas.drawCircle(lastX, lastY, 10, handleFillPaint);
            // The radius is half of brushSize, which is the stroke width used for new paths.
            // The ring therefore outlines the brush.
            viewCanvas.drawCircle(lastX + SmartChangerActivity.brushOffsetX, lastY + SmartChangerActivity.brushOffsetY, SmartChangerActivity.brushSize / 2, handleStrokePaint);
        }
    }

    /**
     * Captures touch to draw path
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        lastX = event.getX();
        lastY = event.getY();
        pathX = lastX + SmartChangerActivity.brushOffsetX;
        pathY = lastY + SmartChangerActivity.brushOffsetY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Width and hardness are fixed when the finger goes down. Changes made during a
                // stroke apply only to the next one.
                currentPath = new BlurredPath(SmartChangerActivity.brushSize, SmartChangerActivity.brushHardness);
                currentPath.moveTo(pathX, pathY);
                paths.add(currentPath);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Relies on ACTION_DOWN of the same gesture having set currentPath.
                currentPath.lineTo(pathX, pathY);
                break;
            }
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Reset to the original image
     */
    public void resetErase() {
        baseBitmap = backupBitmap;
        // A fresh copy becomes the backup, so later strokes on the new baseBitmap leave the
        // restore source untouched.
        backupBitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(baseBitmap);
        // Without clearing, onDraw would erase the restored bitmap again.
        paths.clear();
        invalidate();
    }
}
