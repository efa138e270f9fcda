// Stand-in for the GDT (Tencent ads) SDK, which no registry serves: the ad network is not rebuilt,
// init starts nothing.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    public static void init(Context context, String appId) {
    }
}
