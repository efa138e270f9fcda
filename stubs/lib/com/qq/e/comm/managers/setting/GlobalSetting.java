// Stand-in for the GDT (Tencent ads) SDK's global settings: nothing here reads them.
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    public static void setChannel(int channel) {
    }

    public static void setEnableMediationTool(boolean enable) {
    }
}
