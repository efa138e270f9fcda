package com.norbetor.android.map;

import com.norbetor.android.map.geometry.FMMapCoord;

/**
 * A weighted point of a heat map.
 */
public class FMHeatFactor {

    public FMMapCoord position;
    public double weight;

    public FMHeatFactor(FMMapCoord position, double weight) {
        this.position = position;
        this.weight = weight;
    }
}
