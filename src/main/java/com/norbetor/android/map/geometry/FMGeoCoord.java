package com.norbetor.android.map.geometry;

/**
 * A geographic point, as the engine passes it.
 */
public class FMGeoCoord {
}
