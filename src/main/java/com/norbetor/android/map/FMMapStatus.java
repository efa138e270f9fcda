package com.norbetor.android.map;

/**
 * The state of the map, as the engine returns it.
 */
public class FMMapStatus {
}
