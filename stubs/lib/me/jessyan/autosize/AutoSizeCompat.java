// Stand-in for AndroidAutoSize (me.jessyan:autosize): scales the density so that the design width
// in dp (manifest meta-data "design_width_in_dp", 360 when absent) fills the screen width.
package me.jessyan.autosize;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.blankj.utilcode.util.Utils;

public final class AutoSizeCompat {

    private static final int DEFAULT_DESIGN_WIDTH_IN_DP = 360;
    private static int designWidthInDp;

    private AutoSizeCompat() {
    }

    /**
     * Unlike the library, which reads its AutoSizeConfig and can scale by height instead, this
     * stub always scales by the shorter screen side.
     */
    public static void autoConvertDensityOfGlobal(Resources resources) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        int screenWidth = Math.min(system.widthPixels, system.heightPixels);
        float density = (float) screenWidth / designWidthInDp();
        float scaledDensity = density * (system.scaledDensity / system.density);
        DisplayMetrics metrics = resources.getDisplayMetrics();
        metrics.density = density;
        metrics.scaledDensity = scaledDensity;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }

    private static int designWidthInDp() {
        if (designWidthInDp == 0) {
            designWidthInDp = DEFAULT_DESIGN_WIDTH_IN_DP;
            try {
                ApplicationInfo info = Utils.getApp().getPackageManager().getApplicationInfo(
                        Utils.getApp().getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.getInt("design_width_in_dp") > 0) {
                    designWidthInDp = info.metaData.getInt("design_width_in_dp");
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return designWidthInDp;
    }
}
