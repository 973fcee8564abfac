/*
 * A plain holder for one creation. The path is fixed when it is built, and the name, JPEG flag and
 * bitmap are filled in later through setters.
 */
package com.velradex.make.me.smart.model;

import android.graphics.Bitmap;

/**
 * A saved image listed in my creations: its file path, file name, whether it is a JPEG and its
 * scaled-down bitmap for the grid.
 */
public class Creation {
    private final String path;
    private String name;
    /**
     * False until setJpeg is called.
     */
    private boolean jpeg;
    /**
     * Null until setBitmap is called.
     */
    private Bitmap bitmap;

    public Creation(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isJpeg() {
        return jpeg;
    }

    public void setJpeg(boolean jpeg) {
        this.jpeg = jpeg;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
