// Stand-in for utilcode's LocationUtils (com.blankj:utilcode, absent from every served utilcodex
// version): whether the GPS provider is switched on.
package com.blankj.utilcode.util;

import android.content.Context;
import android.location.LocationManager;

public final class LocationUtils {

    private LocationUtils() {
    }

    public static boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
