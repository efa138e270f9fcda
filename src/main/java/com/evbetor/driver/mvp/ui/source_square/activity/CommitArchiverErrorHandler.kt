/*
 * Singleton error callback that turns a Throwable into text with getMsgDesc and passes it to
 * ToastUtil.showLong.
 */
package com.evbetor.driver.mvp.ui.source_square.activity

import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.common.parser.getMsgDesc

object CommitArchiverErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        ToastUtil.showLong(getMsgDesc(it))
    }

}
