// Stand-in for the Baidu mobads SDK's request parameters: no ad is requested, so the extras go
// nowhere.
package com.baidu.mobads.sdk.api;

public class RequestParameters {
    public static class Builder {
        public Builder addExtra(String key, String value) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
