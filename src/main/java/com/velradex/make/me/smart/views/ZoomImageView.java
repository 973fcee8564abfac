package com.velradex.make.me.smart.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.velradex.make.me.smart.activity.SmartChangerActivity;

/**
 * ImageView whose image is dragged with one finger and scaled and rotated with two, all through
 * imageMatrix.
 */
public class ZoomImageView extends ImageView {
    /*
     For pinch zooms
     */
    final int modeNone = 0;
    final int modeDrag = 1;
    final int modeZoom = 2;
    public boolean isImage = false;
    public int stickerIndex = -1;
    public Matrix imageMatrix;
    public String text;                    // UserDefined tag for view
    public int selectedId = -1;
    public float redFactor = 1.0f;
    public float greenFactor = 1.0f;
    public float blueFactor = 1.0f;
    public int opacity;
    public float brightness;
    public int stickerType;
    protected Bitmap image;              // Bitmap which will be displayed in this ImageView
    protected boolean locked = false;    // Unused
    Matrix startMatrix;                  // Matrix at the start of the current gesture
    Matrix lastMatrix;                   // Matrix after the last drag or setCenter
    int touchMode;
    float startAngle;
    PointF startPoint;
    PointF midPoint;
    float startDistance;
    float[] touchPoints;
    float currentAngle;
    private int shadowColor;
    private Paint fillPaint;
    private Paint outlinePaint;
    public int textColor;
    private int outlineColor;
    private int strokeWidth;
    private Typeface typeface;
    private boolean enabled;             // True if the current view is enabled
    private boolean showBackground;
    private int imageWidth;
    private int imageHeight;
    private float alpha;
    private int anchorX;
    private int anchorY;
    private float[] matrixValues;

    /**
     * Call's the constructor of the super class and initializes additional variables such as ScaleType.
     * The image can be dragged and resized using gestures such as Pinch, Rotate and Drag.
     *
     * @param context used to access application specific resources.
     */
    public ZoomImageView(Context context) {
        super(context);
        imageMatrix = new Matrix();
        startMatrix = new Matrix();
        lastMatrix = new Matrix();
        text = "";
        touchMode = modeNone;
        startAngle = 0.0f;
        startPoint = new PointF();
        midPoint = new PointF();
        startDistance = 1.0f;
        touchPoints = null;
        currentAngle = 0.0f;
        opacity = 1;
        shadowColor = Color.TRANSPARENT;
        textColor = Color.WHITE;
        outlineColor = 1;
        alpha = 1.0f;
        setFocusable(true);                             // Request user input while image is dragged
        this.matrixValues = new float[9];               // Stores Values for Matrix.MTRANS_X, MTRANS_Y, MSCALE_X and MSCALE_Y
        setScaleType(ImageView.ScaleType.MATRIX);       // This is needed for adding drag and resize functionality with image
        setEnabled(true);                               // Enabling Image View
        initPaints();                                   // Initializes Paint objects
    }

    /**
     * Paint Objects used for implementing the payload that is needed to be rendered on top of Image in the image view
     * Paint is used to style and draw geometries, text and bitmap
     */
    void initPaints() {
        // An alpha of 1.0 leaves the view fully opaque.
        setAlpha(alpha);
        fillPaint = new Paint();
        fillPaint.setTypeface(typeface);
        fillPaint.setColor(textColor);          // Payload color which is to be rendered
        fillPaint.setTextSize(100.0f);          // Original size of the payload which is to be placed on the image
        fillPaint.setShadowLayer(0.0f, 0.0f, 0.0f, shadowColor);

        outlinePaint = new Paint();
        outlinePaint.setTypeface(typeface);
        outlinePaint.setTextSize(100.0f);
        outlinePaint.setColor(outlineColor);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(strokeWidth);

        outlinePaint.setShadowLayer(0.0f, 0.0f, 0.0f, shadowColor);
    }

    /**
     * Stores the bitmap and its size before showing it
     *
     * @param pBitmap Bitmap to display
     */
    @Override
    public void setImageBitmap(Bitmap pBitmap) {
        image = pBitmap;
        super.setImageBitmap(image);
        // pBitmap must not be null, because getWidth would throw. The stored size is what
        // setCenter and resetRotation use.
        this.imageWidth = image.getWidth();
        this.imageHeight = image.getHeight();
    }

    @Override
    public Bitmap getDrawingCache() {
        return super.getDrawingCache();
    }


    @Override
    public void buildDrawingCache() {
        super.buildDrawingCache();
    }

    /**
     * Renders the image at the current scale of the matrix
     *
     * @return Bitmap of the scaled image
     */
    Bitmap getBitmap() {
        this.imageMatrix.getValues(this.matrixValues);
        // Each axis's scale is the length of its column, so a rotation leaves it unchanged.
        // Example: a 400x300 image at scale 1.5 gives a 600x450 bitmap, turned or not. A size that
        // truncates to 0 makes createBitmap throw.
        float widthScale = (float) Math.hypot(this.matrixValues[Matrix.MSCALE_X], this.matrixValues[Matrix.MSKEW_Y]);
        float heightScale = (float) Math.hypot(this.matrixValues[Matrix.MSKEW_X], this.matrixValues[Matrix.MSCALE_Y]);
        Bitmap localBitmap = Bitmap.createBitmap((int) (image.getWidth() * widthScale), (int) (image.getHeight() * heightScale), Bitmap.Config.ARGB_8888);
        Canvas localCanvas = new Canvas(localBitmap);
        // The scale goes on the canvas alone; imageMatrix keeps its scale, turn and place.
        localCanvas.scale(widthScale, heightScale);
        localCanvas.drawBitmap(image, 0, 0, null);
        return localBitmap;
    }

    /**
     * Determines event such as Drag and Rotation and sets the image's scale
     * and angle in the matrix
     *
     * @param event takes input from surface
     * @return true if the view is enabled, else false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int action = event.getAction();
        // The mask strips the pointer index bits, so POINTER_DOWN and POINTER_UP match for any
        // finger.
        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {
                // Each MOVE rebuilds from this snapshot plus the total offset since DOWN, so small
                // steps never pile up rounding.
                startMatrix.set(imageMatrix);
                startPoint.set(event.getX(), event.getY());
                touchMode = modeDrag;
                touchPoints = null;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting either finger ends the gesture. The finger left down moves nothing until
                // a new ACTION_DOWN.
                touchMode = modeNone;
                touchPoints = null;
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // Baseline for the scale ratio worked out on each MOVE.
                startDistance = calcSpacing(event);
                startMatrix.set(imageMatrix);
                calcMidPoint(midPoint, event);
                touchMode = modeZoom;
                // Layout is x0, x1, y0, y1. Only its being non-null is tested, to enable rotation.
                touchPoints = new float[4];
                touchPoints[0] = event.getX(0);
                touchPoints[1] = event.getX(1);
                touchPoints[2] = event.getY(0);
                touchPoints[3] = event.getY(1);
                startAngle = calcAngle(event);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (touchMode == modeDrag) {
                    imageMatrix.set(startMatrix);
                    this.imageMatrix.postTranslate(event.getX() - this.startPoint.x, event.getY() - this.startPoint.y);
                    // Only drags are saved here. restorePrevious returns to this matrix.
                    lastMatrix.set(this.imageMatrix);
                } else if (touchMode == modeZoom && event.getPointerCount() == 2) {
                    float spacing = calcSpacing(event);
                    this.imageMatrix.set(startMatrix);
                    // Spacing of 10 px or less is ignored, so fingers pinched together cannot
                    // shrink the image to nothing. Example: start 200, now 300, scale 1.5.
                    if (spacing > 10f) {
                        float scale = spacing / this.startDistance;
                        // scaleMode 0 scales both axes, 1 only x and 2 only y. Any other value
                        // skips scaling, but rotation below still applies.
                        if (SmartChangerActivity.scaleMode == 0) {
                            this.imageMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                        } else if (SmartChangerActivity.scaleMode == 1) {
                            this.imageMatrix.postScale(scale, 1.0f, this.midPoint.x, this.midPoint.y);
                        } else if (SmartChangerActivity.scaleMode == 2) {
                            this.imageMatrix.postScale(1.0f, scale, this.midPoint.x, this.midPoint.y);
                        }
                    }

                    if (touchPoints != null) {
                        this.currentAngle = calcAngle(event);
                        float rotation = this.currentAngle - this.startAngle;
                        // Rotation pivots on the view centre, while scaling pivots on the finger
                        // midpoint.
                        this.imageMatrix.postRotate(rotation, (getMeasuredWidth() / 2), (getMeasuredHeight() / 2));
                    }
                }
                break;
            }
        }

        // Set the above matrix to the image view
        setImageMatrix(this.imageMatrix);
        // The matrix has already been applied even when disabled. Returning false stops the rest
        // of the gesture from arriving.
        if (this.enabled) {
            invalidate();       // Equivalent to redrawing the image
            return true;
        }
        return false;
    }

    @Override
    public void setEnabled(boolean pVal) {
        // Only the flag is recorded. super is not called, so View's own enabled state stays as it
        // was.
        this.enabled = pVal;
    }

    @Override
    public void setVisibility(int pVal) {
        super.setVisibility(pVal);
    }

    /**
     * Restores the matrix from the last drag or setCenter
     */
    public void restorePrevious() {
        this.imageMatrix.set(lastMatrix);
        setImageMatrix(this.imageMatrix);
    }

    /**
     * Positions the image so that its center lies at the given point
     *
     * @param pX x co-ordinate of the center
     * @param pY y co-ordinate of the center
     */
    public void setCenter(int pX, int pY) {
        // setTranslate drops any scale or rotation. Integer halving: a 301 px wide image is
        // shifted by 150. The anchor is kept for resetRotation().
        this.imageMatrix.setTranslate(pX - this.imageWidth / 2, pY - this.imageHeight / 2);
        anchorX = pX;
        anchorY = pY;
        lastMatrix.set(this.imageMatrix);
        setImageMatrix(this.imageMatrix);
    }

    private float calcAngle(MotionEvent event) {
        // Angle of the line from pointer 1 to pointer 0, in degrees within (-180, 180].
        double radAngle = Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1));
        return (float) Math.toDegrees(radAngle);
    }

    private float calcSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void calcMidPoint(PointF p1, MotionEvent event) {
        p1.set((event.getX(0) + event.getX(1)) / 2.0f, (event.getY(0) + event.getY(1)) / 2.0f);
    }

    public void resetRotation() {
        imageMatrix.setTranslate(anchorX - this.imageWidth / 2, anchorY - this.imageHeight / 2);
        setImageMatrix(this.imageMatrix);
    }

    /**
     * Reset the matrix to initial position
     */
    public void refreshBitmap() {
        this.imageMatrix.reset();
        // lastMatrix is kept, so restorePrevious still returns the last drag or setCenter.
        startMatrix.reset();
        setImageMatrix(this.imageMatrix);
    }

    // type 1 flips vertically, type 2 flips horizontally
    public Bitmap flip(Bitmap src, int type) {
        Matrix matrix = new Matrix();
        if (type == 1) {
            matrix.preScale(1.0f, -1.0f);
        } else if (type == 2) {
            matrix.preScale(-1.0f, 1.0f);
        } else {
            // Any type other than 1 or 2 gives null.
            return null;
        }
        System.gc();
        // Returns a new bitmap. src is left as it is.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    public void flipImage() {
        this.image = flip(this.image, 2);
        // Going through setImageBitmap also refreshes the stored width and height.
        setImageBitmap(this.image);
    }

    @Override
    public void draw(Canvas pCanvas) {
        super.draw(pCanvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showBackground) {
            try {
                // Drawn after super.onDraw, so the opaque blue covers the image.
                canvas.drawColor(0xFF0000FF);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
