package com.norbetor.android.analysis.search;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Search over the data of one map file (FMNaviAnalyser holds one per map; nothing calls a search yet).
 */
public class FMSearchAnalyser {

    private String mapPath;

    private FMSearchAnalyser(String mapPath) {
        this.mapPath = mapPath;
    }

    public static FMSearchAnalyser initByPath(String mapPath) throws FileNotFoundException {
        if (!new File(mapPath).exists()) {
            throw new FileNotFoundException("can't find the map...");
        }
        return new FMSearchAnalyser(mapPath);
    }

    /**
     * Lets go of the map file.
     */
    public void release() {
        mapPath = null;
    }
}
