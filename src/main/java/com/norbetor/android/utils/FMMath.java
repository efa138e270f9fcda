package com.norbetor.android.utils;

import com.norbetor.android.map.geometry.FMMapCoord;

/**
 * Geometry on map coordinates.
 */
public class FMMath {

    /**
     * Straight-line distance between two map coordinates, in map units (metres).
     */
    public static double length(FMMapCoord a, FMMapCoord b) {
        return Math.hypot(b.x - a.x, b.y - a.y);
    }
}
