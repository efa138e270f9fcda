package com.norbetor.android.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.norbetor.android.FMDevice;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.geometry.FMScreenCoord;
import com.norbetor.android.map.layer.FMLayerProxy;

/**
 * The map of one map file over a native map view as large as the screen.
 */
public class FMMap {

    private final Context context;
    private final String mapPath;
    private final long viewHandle;
    private final FMLayerProxy layerProxy = new FMLayerProxy();
    /**
     * No GL surface exists in these sources: the map's GL work runs in order on the main looper.
     */
    private final Handler glHandler = new Handler(Looper.getMainLooper());

    public FMMap(Context context, String mapPath) {
        this.context = context;
        this.mapPath = mapPath;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        viewHandle = JniView.createView(metrics.densityDpi);
        JniView.setViewPort(viewHandle, metrics.widthPixels, metrics.heightPixels, metrics.densityDpi, 0);
    }

    public String getCurrentMapPath() {
        return mapPath;
    }

    public long getViewHandle() {
        return viewHandle;
    }

    public FMLayerProxy getFMLayerProxy() {
        return layerProxy;
    }

    public void batchExecuteInGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }

    /**
     * Draws the map again.
     */
    public void updateMap() {
        JniView.render(viewHandle);
    }

    /**
     * Draws the heat map's points (placed on its floor's screen positions, in dp like its size) in a
     * page, then lays the image on the map as the heat map's texture.
     */
    public void applyHeatMap(final FMHeatMap heatMap) {
        FMHeatMapOption option = heatMap.getOption();
        float density = FMDevice.getDeviceDensity();
        double z = JniView.getZValue(option.getFloorId());
        option.getScreenPoints().clear();
        for (FMHeatFactor factor : option.getPoints()) {
            FMScreenCoord sc = JniView.toFMScreenCoordByZValue(viewHandle, option.getFloorId(), z, factor.position);
            option.getScreenPoints().add(new FMHeatFactor(new FMMapCoord(sc.x / density, sc.y / density), factor.weight));
        }
        FMHeatMapView view = new FMHeatMapView(context);
        view.layout(0, 0, (int) heatMap.width, (int) heatMap.height);
        view.setCompleteListener(new FMHeatMapView.FMHeatMapLoadCompleteListener() {
            @Override
            public void loadComplete(final Bitmap bitmap) {
                batchExecuteInGLThread(new Runnable() {
                    @Override
                    public void run() {
                        JniScene.createHeatMapTexture(heatMap.getHandle(), heatMap.width, heatMap.height, bitmap);
                        JniView.applyHeatMap(viewHandle, heatMap.getHandle());
                        updateMap();
                    }
                });
            }
        });
        heatMap.fmHeatMapView = view;
        view.setOption(option);
    }
}
