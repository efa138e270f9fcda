package com.norbetor.android.map;

/**
 * What lies under a picked screen point, as the engine returns it.
 */
public class FMPickMapCoordResult {
}
