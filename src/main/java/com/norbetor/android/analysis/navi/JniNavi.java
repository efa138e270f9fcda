package com.norbetor.android.analysis.navi;

import com.norbetor.android.map.geometry.FMMapCoord;

import java.util.ArrayList;

/**
 * Native route-engine bindings. The route handle and the path handle both come from initDIJ and are
 * let go together by closeRC.
 */
class JniNavi {

    /**
     * Returns the route handle and the path handle, in that order; zeros when the map file can't be
     * used.
     */
    public static native long[] initDIJ(String mapPath);

    public static native void closeRC(long routeHandle, long pathHandle);

    /**
     * Plans a route from start to end and keeps it under the route handle. Returns one of
     * FMNaviAnalyser.FMRouteCalcuResult.
     */
    public static native int calcuMixRouteEx(long routeHandle, int startGroupId, FMMapCoord startPoint, int endGroupId, FMMapCoord endPoint, int priority, int module, boolean toDoor);

    /**
     * Takes the given segments as the route. Returns one of FMNaviAnalyser.FMRouteCalcuResult.
     */
    public static native int calcuRouteByCoords(long routeHandle, ArrayList<FMNaviResult> results);

    /**
     * The groups the kept route passes, in order.
     */
    public static native int[] getNaviGroups(long routeHandle);

    /**
     * The kept route as new segments, one per group passage.
     */
    public static native ArrayList<FMNaviResult> getNaviResults(long routeHandle);

    public static native double getRouteLengthEx(long routeHandle);

    /**
     * Fills result with the point of the group's paths nearest to coord and returns it, or returns
     * null when the group has no path there.
     */
    public static native FMMapCoord pathConstraint(long pathHandle, int groupId, FMMapCoord result, FMMapCoord coord);

    public static native void showAllPath(long viewHandle, String pathName, long lineLayerHandle, int color);

    /**
     * The coordinate curCoord is moved to on the group's paths, coming from preCoord.
     */
    public static native double[] naviConstraint(long pathHandle, ArrayList<FMMapCoord> group, int groupId, FMMapCoord preCoord, FMMapCoord curCoord);
}
