// Stand-in for the Baidu mobads SDK's ad sizes.
package com.baidu.mobads.sdk.api;

public enum AdSize {
    Banner
}
