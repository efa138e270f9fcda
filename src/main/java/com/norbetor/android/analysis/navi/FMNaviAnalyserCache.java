/*
 * Process-wide registry keyed by map id: put files an analyser under its own getMapId(), and get
 * returns it, or null for an id never put.
 */
package com.norbetor.android.analysis.navi;

import java.util.HashMap;

/**
 * One analyser per map id.
 */
class FMNaviAnalyserCache {

    private static final FMNaviAnalyserCache cache = new FMNaviAnalyserCache();
    private final HashMap<String, FMNaviAnalyser> analysers = new HashMap<>();

    static FMNaviAnalyserCache getFMNaviAnalyserCache() {
        return cache;
    }

    FMNaviAnalyser get(String id) {
        return analysers.get(id);
    }

    void put(FMNaviAnalyser analyser) {
        // A second analyser with the same map id replaces the first.
        analysers.put(analyser.getMapId(), analyser);
    }
}
