// Stand-in for the mPaaS scan SDK (com.alipay.android.phone.scancode.export): a decoded code.
package com.alipay.android.phone.scancode.export.adapter;

public class MPScanResult {

    private final String text;

    public MPScanResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
