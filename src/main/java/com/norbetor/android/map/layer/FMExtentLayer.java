package com.norbetor.android.map.layer;

/**
 * The outline layer of one floor. It wraps a native layer of the engine.
 */
public class FMExtentLayer {

    private final long layerHandle;

    FMExtentLayer(long layerHandle) {
        this.layerHandle = layerHandle;
    }

    public long getLayerHandle() {
        return layerHandle;
    }
}
