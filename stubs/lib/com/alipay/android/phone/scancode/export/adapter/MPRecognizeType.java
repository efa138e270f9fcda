// Stand-in for the mPaaS scan SDK (com.alipay.android.phone.scancode.export): the code kinds a
// scanner looks for.
package com.alipay.android.phone.scancode.export.adapter;

public enum MPRecognizeType {
    QR_CODE, BAR_CODE, DM_CODE, PDF417_CODE
}
