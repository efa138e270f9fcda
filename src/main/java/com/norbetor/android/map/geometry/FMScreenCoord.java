package com.norbetor.android.map.geometry;

/**
 * A point on the screen, in pixels. The engine builds these.
 */
public class FMScreenCoord {

    public float x;
    public float y;
}
