package com.norbetor.android;

import android.content.res.Resources;

/**
 * Facts about the device the map runs on.
 */
public class FMDevice {

    /**
     * Screen density: pixels per dp.
     */
    public static float getDeviceDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
