package com.norbetor.android.analysis.navi;

/**
 * How a route is planned: the cross-floor priority (FMNaviAnalyser.FMRouteCrossGroupPriority), the
 * mode, and whether it ends at a door.
 */
public class FMRouteSetting {

    private final int routeCrossGroupPriority;
    private final FMNaviAnalyser.FMNaviModule naviModule;
    private final boolean naviToDoor;

    public FMRouteSetting(int routeCrossGroupPriority, FMNaviAnalyser.FMNaviModule naviModule, boolean naviToDoor) {
        this.routeCrossGroupPriority = routeCrossGroupPriority;
        this.naviModule = naviModule;
        this.naviToDoor = naviToDoor;
    }

    public int getRouteCrossGroupPriority() {
        return routeCrossGroupPriority;
    }

    public FMNaviAnalyser.FMNaviModule getNaviModule() {
        return naviModule;
    }

    public boolean isNaviToDoor() {
        return naviToDoor;
    }
}
