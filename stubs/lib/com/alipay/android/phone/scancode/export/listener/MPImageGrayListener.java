// Stand-in for the mPaaS scan SDK (com.alipay.android.phone.scancode.export): the mean brightness
// (0-255) of each decoded camera frame, e.g. to offer the torch in the dark.
package com.alipay.android.phone.scancode.export.listener;

public interface MPImageGrayListener {
    void onGetImageGray(int gray);
}
