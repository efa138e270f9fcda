// Stand-in for the Baidu mobads SDK's start-up config: init() starts nothing.
package com.baidu.mobads.sdk.api;

import android.content.Context;

public class BDAdConfig {
    public void init() {
    }

    /**
     * Every setter ignores its argument and build ignores the context, so the config carries none
     * of the values the SDK's builder would keep.
     */
    public static class Builder {
        public Builder setAppsid(String appsid) {
            return this;
        }

        public Builder setAppName(String appName) {
            return this;
        }

        public Builder setDialogParams(BDDialogParams params) {
            return this;
        }

        public BDAdConfig build(Context context) {
            return new BDAdConfig();
        }
    }
}
