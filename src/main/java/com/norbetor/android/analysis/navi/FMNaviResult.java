package com.norbetor.android.analysis.navi;

import com.norbetor.android.map.geometry.FMMapCoord;

import java.util.ArrayList;

/**
 * One segment of a route: its group (floor), its length and its points from start to end. The engine
 * builds these too.
 */
public class FMNaviResult {

    private final int groupId;
    private final double length;
    private final ArrayList<FMMapCoord> pointList;

    public FMNaviResult(int groupId, double length, ArrayList<FMMapCoord> pointList) {
        this.groupId = groupId;
        this.length = length;
        this.pointList = pointList;
    }

    public int getGroupId() {
        return groupId;
    }

    public double getLength() {
        return length;
    }

    public ArrayList<FMMapCoord> getPointList() {
        return pointList;
    }
}
