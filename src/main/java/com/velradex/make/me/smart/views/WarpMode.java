package com.velradex.make.me.smart.views;

/**
 * The warp tools, as the values of SmartChangerActivity.warpMode that MeshWarpView compares with.
 */
public class WarpMode {
    // turns the texture clockwise around the touch point
    public static final int ROTATE_FORWARD = 1;
    // turns the texture anti-clockwise around the touch point
    public static final int ROTATE_BACKWARD = 2;
    // draws the mesh in towards the touch, so the picture there shrinks (zoom out)
    public static final int PULL = 3;
    // spreads the mesh away from the touch, so the picture there grows (zoom in)
    public static final int PUSH = 4;
    // puts the mesh back to its undeformed grid
    public static final int RESET = 5;
}
