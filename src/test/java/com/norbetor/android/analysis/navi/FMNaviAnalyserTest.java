/*
 * Drives the route planner under Robolectric, through IndoorMapExample.route and through direct
 * calls, with each test using an empty map file made in a temporary folder. The first test plans
 * one shortest route from (0, 0) to (30, 40) on floor 1. It checks the route's length, points,
 * group ids and step texts in the default language and in English. It then checks that a failed
 * plan clears the route, that analysers are shared per path until released, and that init on a
 * missing file throws. The second test adds fixed points and checks the longer route.
 */
package com.norbetor.android.analysis.navi;

import android.app.Application;

import com.norbetor.android.IndoorMapExample;
import com.norbetor.android.exception.FMObjectException;
import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.geometry.FMMapCoord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FMNaviAnalyserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void routeIsPlannedMeasuredAndDescribed() throws Exception {
        // The map id checked below is this file's name without its extension.
        String mapPath = folder.newFile("7501.fmap").getPath();
        FMNaviAnalyser analyser = IndoorMapExample.route(mapPath);

        assertEquals("7501", analyser.getMapId());
        ArrayList<FMNaviResult> results = analyser.getNaviResults();
        assertEquals(1, results.size());
        // 50 is the straight distance from (0, 0) to (30, 40), the square root of 30² + 40² =
        // 2500.
        assertEquals(50, results.get(0).getLength(), 1e-9);
        assertEquals(40, results.get(0).getPointList().get(1).y, 0);
        assertEquals(50, analyser.getSceneRouteLength(), 1e-9);
        assertArrayEquals(new int[]{1}, analyser.getNaviGroupIds());
        assertEquals(Collections.singletonList("直行50米，到达终点"), analyser.getNaviDescription());

        // the step data is made again in the new language, and so are the texts
        assertTrue(analyser.setNaviLanguage(RuntimeEnvironment.getApplication(), "en"));
        FMNaviDescriptionData step = analyser.getNaviDescriptionData().get(0);
        assertEquals(50, step.distance, 1e-9);
        assertEquals(1, step.type);
        assertEquals(Collections.singletonList("Go straight 50 m to the destination"), analyser.getNaviDescription());

        // a plan that fails leaves no route behind
        assertEquals(FMNaviAnalyser.FMRouteCalcuResult.ROUTE_FAILURE_NO_STAIR_FLOORS,
                analyser.analyzeNavi(1, new FMMapCoord(0, 0), 2, new FMMapCoord(30, 40), FMNaviAnalyser.FMNaviModule.MODULE_BEST));
        // The second plan fails with ROUTE_FAILURE_NO_STAIR_FLOORS, which empties the earlier
        // route's results and makes its group ids null rather than an empty array.
        assertTrue(analyser.getNaviResults().isEmpty());
        assertNull(analyser.getNaviGroupIds());

        // one analyser per map until it is released
        assertSame(analyser, FMNaviAnalyser.getFMNaviAnalyserByPath(mapPath));
        analyser.release();
        assertNotSame(analyser, FMNaviAnalyser.getFMNaviAnalyserByPath(mapPath));
        // Appending .gone to the path names a file that is never created.
        assertThrows(FMObjectException.class,
                () -> FMNaviAnalyser.init(new FMMap(RuntimeEnvironment.getApplication(), mapPath + ".gone")));
    }

    @Test
    public void fixedPointsExtendTheRoute() throws Exception {
        FMNaviAnalyser analyser = FMNaviAnalyser.initByPath(folder.newFile("7502.fmap").getPath());
        analyser.setFixedList(new ArrayList<>(Arrays.asList(new FMMapCoord(30, 40), new FMMapCoord(30, 50), new FMMapCoord(40, 50))));

        assertEquals(FMNaviAnalyser.FMRouteCalcuResult.ROUTE_SUCCESS,
                analyser.analyzeNavi(1, new FMMapCoord(0, 0), 1, new FMMapCoord(30, 40), FMNaviAnalyser.FMNaviModule.MODULE_SHORTEST));
        ArrayList<FMNaviResult> results = analyser.getNaviResults();
        assertEquals(1, results.size());
        assertEquals(5, results.get(0).getPointList().size());
        // The numbers fit the end point followed by the three fixed points: 50 to (30, 40), then 0
        // to the fixed (30, 40) that repeats it, then 10 and 10, which gives 70 over 5 points.
        assertEquals(70, results.get(0).getLength(), 1e-9);
    }
}
