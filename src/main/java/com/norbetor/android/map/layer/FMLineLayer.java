package com.norbetor.android.map.layer;

/**
 * A layer of lines drawn on the map. It wraps a native layer of the engine.
 */
public class FMLineLayer {

    private final long layerHandle;

    FMLineLayer(long layerHandle) {
        this.layerHandle = layerHandle;
    }

    public long getLayerHandle() {
        return layerHandle;
    }
}
