/*
 * Gathers app-wide constants: placeholder app ids, a broadcast action name, request codes, a file
 * provider authority, template view codes and event keys.
 */
package com.evbetor.driver.mvp.model.entity

object Constant {
    const val WX_APP_ID = "YOUR_WX_APP_ID"
    const val WX_GH_ID = "YOUR_WX_GH_ID"

    const val RECEIVER_USER_INFO_EXPIRED = "com.evbetor.driver.UserInfoExpiredReceiver"

    /**
     * Distinct codes so the camera result can be told apart from the photo result.
     */
    const val REQUEST_CAMERA = 10000
    const val REQUEST_PHOTO = 10001
    const val AUTHORITY = "com.evbetor.driver.fileProvider"

    /**
     * Template codes span 2000 to 2010 with no repeats; TEMPLATE_EMPTY takes the highest value
     * though declared first.
     */
    const val TEMPLATE_EMPTY = 2010
    const val TEMPLATE_HEADER = 2000
    const val TEMPLATE_TEXT=2001
    const val TEMPLATE_EDITTEXT=2002
    const val TEMPLATE_IMG=2003
    const val TEMPLATE_INFO=2004
    const val TEMPLATE_MULTIPLE_IMG=2005
    const val TEMPLATE_SINGLE_BUTTON = 2006
    const val TEMPLATE_TB_BOOLEAN=2007
    const val TEMPLATE_ACCREDIT=2008
    const val TEMPLATE_COLUMN_BUTTON=2009

    /**
     * Event keys are plain strings; each value is unique.
     */
    const val EVENT_WECHAT_LOGIN = "wechatLogin"
    const val EVENT_REFRESH_WAYBILL_HOME = "refreshWaybillHome"
    const val EVENT_REFRESH_WAYBILL_DETAIL = "refreshWaybillDetail"
    const val EVENT_MULTIPLE_IMG = "multipleImg"
    const val EVENT_RESERVE_SUCCESS = "reserveSuccess"
    const val EVENT_CLEAR_RED_DOT = "clearRedDot"
    const val EVENT_COLUMN_BUTTON = "columnButton"
    const val EVENT_CANCEL_RESERVE="cancelReserve"
    const val EVENT_REFRESH_AND_SHOW_WAYBILL_HOME="refreshAndShowWaybillHome"

    const val EVENT_CHECK_PAY_STATUS="checkPayStatus"

}
