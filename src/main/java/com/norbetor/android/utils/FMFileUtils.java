package com.norbetor.android.utils;

import java.io.File;

/**
 * Map-file helpers.
 */
public class FMFileUtils {

    /**
     * The map id is the map file's name without its extension: ".../10347.fmap" has the id "10347".
     */
    public static String getFMapId(String mapPath) {
        String name = new File(mapPath).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
