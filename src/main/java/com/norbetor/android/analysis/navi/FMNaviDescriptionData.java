package com.norbetor.android.analysis.navi;

import com.norbetor.android.map.geometry.FMMapCoord;

/**
 * One step of a route description: a straight leg on one group (floor).
 */
public class FMNaviDescriptionData {

    public int groupId;
    public FMMapCoord startPoint;
    public FMMapCoord endPoint;
    /**
     * Length of the leg, in metres.
     */
    public double distance;
    /**
     * Heading of the leg in degrees, counter-clockwise from the x axis.
     */
    public double angle;
    /**
     * The turn before the leg: 0 straight on, 1 left, 2 right.
     */
    public int direction;
    /**
     * 0 for a leg along the way, 1 for the last leg, which ends at the destination.
     */
    public int type;
}
