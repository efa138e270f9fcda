// Stand-in for AndroidAutoSize (me.jessyan:autosize): the marker of screens that keep the system
// density.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
