package com.norbetor.android.analysis.search;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Search over the data of one map file.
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
     * Lets go of the map file; a released analyser searches nothing.
     */
    public void release() {
        mapPath = null;
    }
}
