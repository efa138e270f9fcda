// Stand-in for the mPaaS scan SDK (com.alipay.android.phone.scancode.export): why the camera
// could not scan.
package com.alipay.android.phone.scancode.export.adapter;

public class MPScanError {

    private final String msg;

    public MPScanError(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
