package com.norbetor.android;

import android.content.Context;

import com.norbetor.android.analysis.navi.FMNaviAnalyser;
import com.norbetor.android.exception.FMObjectException;
import com.norbetor.android.map.FMHeatFactor;
import com.norbetor.android.map.FMHeatMap;
import com.norbetor.android.map.FMHeatMapOption;
import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.geometry.FMMapCoord;

import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * The host's part of the indoor-map pieces, on the stand-in engine (stubs/native/fmengine.c, which
 * the build puts beside the test classes): load the engine, plan a route, build a heat map.
 */
public class IndoorMapExample {

    static {
        // an app would System.loadLibrary its engine
        System.load(IndoorMapExample.class.getResource("/libfmengine.so").getPath());
    }

    /**
     * Plans a walk on floor 1 of the map file at mapPath from (0, 0) to (30, 40).
     */
    public static FMNaviAnalyser route(String mapPath) throws FileNotFoundException, FMObjectException {
        FMNaviAnalyser analyser = FMNaviAnalyser.getFMNaviAnalyserByPath(mapPath);
        analyser.analyzeNavi(1, new FMMapCoord(0, 0), 1, new FMMapCoord(30, 40), FMNaviAnalyser.FMNaviModule.MODULE_SHORTEST);
        return analyser;
    }

    /**
     * Builds a heat map of two weighted points on floor 1 and lays it on the map.
     */
    public static FMHeatMap heatMap(Context context, String mapPath) throws FMObjectException {
        FMMap map = new FMMap(context, mapPath);
        ArrayList<FMHeatFactor> points = new ArrayList<>();
        points.add(new FMHeatFactor(new FMMapCoord(40, 60), 80));
        points.add(new FMHeatFactor(new FMMapCoord(42, 64), 35.5));
        FMHeatMap heatMap = new FMHeatMap(map, new FMHeatMapOption(1, points));
        map.applyHeatMap(heatMap);
        return heatMap;
    }
}
