package com.norbetor.android.map;

/**
 * The state of one group (floor), as the engine returns it.
 */
public class FMGroupStatus {
}
