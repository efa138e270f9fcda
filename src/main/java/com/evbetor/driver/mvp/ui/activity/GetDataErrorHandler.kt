/*
 * Shared handler that toasts the throwable's getMsgDesc text.
 */
package com.evbetor.driver.mvp.ui.activity

import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.common.parser.getMsgDesc

val GetDataErrorHandler: (Throwable) -> Unit = { ToastUtil.showShort(it.getMsgDesc()) }
