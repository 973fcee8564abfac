package com.velradex.make.me.smart.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.velradex.make.me.smart.activity.SmartChangerActivity;

/**
 * Draws the bitmap through a 20x20 cell mesh kept in SmartChangerActivity.meshVertices. Touches
 * deform the vertices around the handle.
 */
public class MeshWarpView extends View {
    private final Matrix displayMatrix = new Matrix();   // Matrix applied to the canvas before drawBitmapMesh()
    private final Matrix inverseMatrix = new Matrix(); // Inverse matrix of displayMatrix
    private Bitmap bitmap;              // Bitmap which is to be warped
    private int centerX = -9999;        // X co-ordinate for drawing the handle
    private int centerY = 0;            // Y co-ordinate for drawing the handle
    private Paint handlePaint;          // Paint method used for drawing handle which is always at touch
    public boolean showBrush = true;
    /**
     * Constructor which initializes:
     * 1. The mesh and the inverse matrix by initMesh()
     * 2. CenterX of the handle at the center of the screen
     * 3. CenterY of the handle at the center of the screen
     * 4. The paint for the handle
     *
     * @param context used to access application specific resources.
     */
    public MeshWarpView(Context context, Bitmap b, int screenWidth, int screenHeight) {
        super(context);
        setFocusable(true);
        if (screenWidth > 0 && screenHeight > 0) {
            bitmap = b;
        } else {
            bitmap = b;
        }
        initMesh();
        centerX = (screenWidth / 2);
        centerY = (screenHeight / 2);
        handlePaint = new Paint();
        handlePaint.setColor(Color.RED);
        handlePaint.setStrokeWidth(3);
        handlePaint.setAntiAlias(true);
        handlePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Sets the point in mesh[] array for warping
     * @param mesh an array which stores sequential float points x0, y0, x1, y1, etc...used for drawing the mesh to the Canvas
     * @param index index of input points which is needed to be set
     * @param x x input point position
     * @param y y input point position
     */
    private void setMeshPoint(float[] mesh, int index, float x, float y) {
        // Vertex n occupies floats 2n (x) and 2n+1 (y).
        int i = index * 2;
        mesh[1 + i] = y;
        mesh[i] = x;
    }

    /**
     * Initialize the mesh structure by setting a base image
     */
    private void initMesh() {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int meshIndex = 0;
        // 21 x 21 = 441 vertices, 882 floats. Each array must hold at least that many, and
        // drawBitmapMesh needs exactly this count for 20 x 20 cells.
        for (int row = 0; row <= 20; row ++) {
            // The division is done in integers before the cast. Example: height 1010, row 1 gives
            // 50, not 50.5.
            float y = (float) (row * bitmapHeight / 20);
            for (int col = 0; col <= 20; col++) {
                float x = (float) (col * bitmapWidth / 20);
                // meshVertices is deformed and drawn. resetVertices keeps the undeformed grid that
                // RESET copies back from.
                setMeshPoint(SmartChangerActivity.meshVertices, meshIndex, x, y);
                setMeshPoint(SmartChangerActivity.baseVertices, meshIndex, x, y);
                setMeshPoint(SmartChangerActivity.resetVertices, meshIndex, x, y);
                meshIndex++;
            }
        }
        // displayMatrix is never changed after construction, so this inverse is the identity and
        // touch coordinates equal image coordinates.
        displayMatrix.invert(inverseMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.drawColor(Color.BLACK);
        canvas.concat(displayMatrix);
        // 20, 20 must match the loop limits in initMesh.
        canvas.drawBitmapMesh(bitmap, 20, 20, SmartChangerActivity.meshVertices, 0, null, 0, null);
        if (showBrush) {
            // The circle is inscribed in the square of half-side warpRadius that warpMesh
            // deforms.
            canvas.drawCircle(centerX, centerY, (float) SmartChangerActivity.warpRadius, handlePaint);
        }
        canvas.restore();
    }

    /**
     * Deforms the mesh points around the touch point according to the selected warp mode.
     * @param px x input point in image space
     * @param py y input point in image space
     */
    private void warpMesh(float px, float py) {
        float[] meshPoints = SmartChangerActivity.meshVertices;

        for (int index = 0; index < 2*21*21; index += 2) {

            // Guard against reading past the last mesh point
           if (index > 2*21*21 - 2){
                return;
            }

            // Find the distance and angle from this point to the current touch location
            float mpX = meshPoints[index];
            float mpY = meshPoints[index + 1];
            float distX = px - mpX;
            float distY = py - mpY;
            float dist = (float)Math.sqrt(distX*distX + distY*distY);
            // Gaussian falloff, e^-(2d/s)^2 / 10 with s = warpRadius. It gives 0.1 at the
            // touch, about 0.037 at d = s/2 and about 0.002 at d = s.
            float distortion = (float)Math.pow(Math.E, -Math.pow(2.0*dist/(double)SmartChangerActivity.warpRadius, 2.0))/10.0F;
            // Angle of the vertex as seen from the touch point.
            float angleToMouse = (float)Math.atan2(-distY, -distX);

            // Only points inside the square around the handle are deformed
            boolean isInLeftBounds  = (meshPoints[index] >= centerX - SmartChangerActivity.warpRadius);
            boolean isInRightBounds = (meshPoints[index] <= centerX + SmartChangerActivity.warpRadius);
            boolean isInUpperBounds = (meshPoints[index + 1] >= centerY - SmartChangerActivity.warpRadius);
            boolean isInLowerBounds = (meshPoints[index + 1] <= centerY + SmartChangerActivity.warpRadius);

            if (isInLeftBounds && isInRightBounds) {
                if (isInUpperBounds && isInLowerBounds) {
                    // The selected mode is read from SmartChangerActivity.warpMode.
                    if (SmartChangerActivity.warpMode == WarpMode.RESET) {
                        //We want to undo the deformation
                        meshPoints[index]     = SmartChangerActivity.resetVertices[index];
                        meshPoints[index + 1] = SmartChangerActivity.resetVertices[index + 1];
                    } else if (SmartChangerActivity.warpMode == WarpMode.PULL) {
                        //We want to pull the mesh towards the touch location
                        meshPoints[index] = px;
                        meshPoints[index + 1] = py;
                        // Moves the vertex a fraction of its distance toward the touch. Example: s
                        // = 100 and d = 10 give a fraction of about 0.096, a step of about 1 px.
                        meshPoints[index]     = mpX + distX*distortion;
                        meshPoints[index + 1] = mpY + distY*distortion;
                    } else if (SmartChangerActivity.warpMode == WarpMode.ROTATE_BACKWARD){
                        //We want the texture to rotate around the touch point
                        meshPoints[index]     = (float)(px + dist * Math.cos(angleToMouse - distortion));
                        meshPoints[index + 1] = (float)(py + dist * Math.sin(angleToMouse - distortion));
                    } else if (SmartChangerActivity.warpMode == WarpMode.ROTATE_FORWARD){
                        //We want the texture to rotate around the touch point in the other direction
                        meshPoints[index]     = (float)(px + dist * Math.cos(angleToMouse + distortion));
                        meshPoints[index + 1] = (float)(py + dist * Math.sin(angleToMouse + distortion));
                    } else if (SmartChangerActivity.warpMode == WarpMode.PUSH){
                        //We want the mesh to push from the center - so we move further away
                        meshPoints[index]     = mpX - distX*distortion;
                        meshPoints[index + 1] = mpY - distY*distortion;

                    }
                } else if (meshPoints[index + 1] > centerY + SmartChangerActivity.warpRadius){
                    // Vertices are laid out row by row, so once one in the column range lies below
                    // the square, the rest are taken to be below too.
                    return;
                }
            }
        }
    }

    /**
     * Determines event such as Drag and changes the view state
     * @param event takes input from onTouch
     * @return false if no tool is selected, else true
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // A value of 0 means no tool is chosen. Returning false drops the rest of the gesture.
        if(SmartChangerActivity.warpMode == 0)
        {
            Toast.makeText(getContext()," Select Tool ",Toast.LENGTH_SHORT).show();
            return false;
        }
        float point[] = new float[] { event.getX(), event.getY() };
        inverseMatrix.mapPoints(point);
        int x = (int)point[0];
        int y = (int)point[1];
        // centerX and centerY must be updated before warpMesh, because its bounds use them. A
        // finger held still on the same pixel warps nothing further.
        if (centerX != x || centerY != y) {
            centerX = x;
            centerY = y;
            warpMesh(point[0], point[1]);
            invalidate();
        }
        return true;
    }

    public void setBitmap(Bitmap b){
        bitmap = b;
        // Rebuilding the mesh for the new size discards all deformation.
        initMesh();
        showBrush = true;
    }
}
