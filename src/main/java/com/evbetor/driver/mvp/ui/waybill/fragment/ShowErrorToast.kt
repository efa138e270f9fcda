package com.evbetor.driver.mvp.ui.waybill.fragment

import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.common.parser.msgDesc

/**
 * 显示错误提示
 */
val ShowErrorToast = { it: Throwable -> ToastUtil.showLong(it.msgDesc) }
