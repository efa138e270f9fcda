package com.norbetor.android.analysis.navi;

/**
 * One step of a route description with its text; its fields mean what FMNaviDescriptionData's mean.
 */
public class FMNaviDescription extends FMNaviDescriptionData {

    String description;

    public String getDescription() {
        return description;
    }
}
