package com.norbetor.android.data;

import android.os.Environment;

import java.io.File;

/**
 * Where downloaded maps are kept.
 */
public class FMMapHttpDataManager {

    /**
     * The local file of the map with this id: norbetor/map/&lt;id&gt;/&lt;id&gt;.fmap on external storage.
     */
    public static String getFMMapFilePath(String id) {
        return new File(Environment.getExternalStorageDirectory(), "norbetor/map/" + id + "/" + id + ".fmap").getAbsolutePath();
    }
}
