package com.norbetor.android.map;

/**
 * Information on an opened map, as the engine returns it.
 */
public class FMMapInfo {
}
