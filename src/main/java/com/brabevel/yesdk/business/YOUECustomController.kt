package com.brabevel.yesdk.business

/**
 * Privacy switches the host app may turn off by overriding them; everything is allowed by default.
 */
open class YOUECustomController {
    open fun isAllowGetOaid(): Boolean = true

    open fun isAllowLocation(): Boolean = true
}
