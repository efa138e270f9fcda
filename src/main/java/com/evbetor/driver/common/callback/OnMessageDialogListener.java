/*
 * Declares two no-argument callbacks, onYesListenr and onNoListener, for a caller to implement.
 */
package com.evbetor.driver.common.callback;

public interface OnMessageDialogListener {
    void onYesListenr();
    void onNoListener();
}
