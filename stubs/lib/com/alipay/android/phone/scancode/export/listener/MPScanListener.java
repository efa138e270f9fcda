// Stand-in for the mPaaS scan SDK (com.alipay.android.phone.scancode.export): scanner events.
// onSuccess and onError may come from the decoding thread.
package com.alipay.android.phone.scancode.export.listener;

import com.alipay.android.phone.scancode.export.adapter.MPScanError;
import com.alipay.android.phone.scancode.export.adapter.MPScanResult;

public interface MPScanListener {

    /** The camera is open: set the display view now. */
    void onConfiguration();

    /** The preview runs and frames are being decoded. */
    void onStart();

    void onSuccess(MPScanResult result);

    void onError(MPScanError error);
}
