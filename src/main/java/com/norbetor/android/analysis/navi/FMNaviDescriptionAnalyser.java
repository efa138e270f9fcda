package com.norbetor.android.analysis.navi;

import android.content.Context;

import com.norbetor.android.analysis.search.FMSearchAnalyser;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.utils.FMMath;

import java.util.ArrayList;

/**
 * Turns route segments into steps of text, in Chinese ("CH") or English ("EN").
 */
class FMNaviDescriptionAnalyser {

    private static final String[] TURNS_CH = {"直行", "左转后直行", "右转后直行"};
    private static final String[] TURNS_EN = {"Go straight ", "Turn left and go ", "Turn right and go "};

    /**
     * The language the last descriptions were made in.
     */
    String descriptionLanguage;
    private String language = "CH";
    private ArrayList<FMNaviResult> naviResults;

    /**
     * @param searchAnalyser the map's search data; the steps here name no places, so it is not read.
     */
    FMNaviDescriptionAnalyser(FMSearchAnalyser searchAnalyser) {
    }

    void release() {
        naviResults = null;
    }

    boolean setLanguage(Context context, String language) {
        this.language = language;
        return true;
    }

    String getLanguage() {
        return language;
    }

    void loadNaviResults(ArrayList<FMNaviResult> naviResults) {
        this.naviResults = naviResults;
    }

    /**
     * One step per straight leg of the loaded route, null when no route is loaded. A turn of more
     * than 30 degrees from the last leg is told as left or right.
     */
    ArrayList<FMNaviDescription> getDescriptions() {
        if (naviResults == null) {
            return null;
        }
        descriptionLanguage = language;
        ArrayList<FMNaviDescription> steps = new ArrayList<>();
        double heading = Double.NaN;
        for (FMNaviResult result : naviResults) {
            ArrayList<FMMapCoord> points = result.getPointList();
            for (int i = 1; i < points.size(); i++) {
                FMNaviDescription step = new FMNaviDescription();
                step.groupId = result.getGroupId();
                step.startPoint = points.get(i - 1);
                step.endPoint = points.get(i);
                step.distance = FMMath.length(step.startPoint, step.endPoint);
                if (step.distance == 0) {
                    continue;
                }
                step.angle = Math.toDegrees(Math.atan2(step.endPoint.y - step.startPoint.y, step.endPoint.x - step.startPoint.x));
                double turn = (step.angle - heading + 540) % 360 - 180;
                step.direction = Double.isNaN(turn) || Math.abs(turn) <= 30 ? 0 : turn > 0 ? 1 : 2;
                heading = step.angle;
                steps.add(step);
            }
        }
        for (int i = 0; i < steps.size(); i++) {
            FMNaviDescription step = steps.get(i);
            step.type = i == steps.size() - 1 ? 1 : 0;
            long metres = Math.round(step.distance);
            if (language.equals("EN")) {
                step.description = TURNS_EN[step.direction] + metres + " m" + (step.type == 1 ? " to the destination" : "");
            } else {
                step.description = TURNS_CH[step.direction] + metres + "米" + (step.type == 1 ? "，到达终点" : "");
            }
        }
        return steps;
    }
}
