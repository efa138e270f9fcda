package com.norbetor.android.map;

/**
 * The shown extent of the map, as the engine returns it.
 */
public class FMMapExtent {
}
