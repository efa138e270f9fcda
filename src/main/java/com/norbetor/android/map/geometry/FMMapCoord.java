package com.norbetor.android.map.geometry;

/**
 * A point in map coordinates (metres). The engine builds these too, through the no-arg constructor.
 */
public class FMMapCoord {

    public double x;
    public double y;

    public FMMapCoord() {
    }

    public FMMapCoord(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
