package com.norbetor.android.map.layer;

/**
 * The layers of an FMMap. A floor's extent layer lives in the map's loaded scene; the FMMap of these
 * sources loads no scene, so its extent layers hold no native layer (handle 0).
 */
public class FMLayerProxy {

    public FMExtentLayer getFMExtentLayer(int groupId) {
        return new FMExtentLayer(0);
    }
}
