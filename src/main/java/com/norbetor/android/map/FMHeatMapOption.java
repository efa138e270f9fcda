package com.norbetor.android.map;

import android.graphics.Color;

import java.util.ArrayList;

/**
 * Options of a heat map: its floor, its points in map coordinates and how it is drawn. A weight of
 * minValue or less draws nothing, maxValue or more draws the last colour.
 */
public class FMHeatMapOption {

    private final int floorId;
    private final ArrayList<FMHeatFactor> points;
    /**
     * The points at their places on the heat-map image, in step with points; FMMap fills it.
     */
    private final ArrayList<FMHeatFactor> screenPoints = new ArrayList<>();
    private final float alpha = 0.8f;
    private final float radius = 20;
    private final double maxValue = 100;
    private final double minValue = 0;
    /**
     * From the lowest weight to the highest.
     */
    private final int[] colors = {Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED};

    public FMHeatMapOption(int floorId, ArrayList<FMHeatFactor> points) {
        this.floorId = floorId;
        this.points = points;
    }

    public int getFloorId() {
        return floorId;
    }

    public ArrayList<FMHeatFactor> getPoints() {
        return points;
    }

    public ArrayList<FMHeatFactor> getScreenPoints() {
        return screenPoints;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getRadius() {
        return radius;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public double getMinValue() {
        return minValue;
    }

    public int[] getColors() {
        return colors;
    }
}
