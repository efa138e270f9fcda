package com.evbetor.driver.mvp.ui.waybill.activity

import android.os.Looper
import backend.Waybill
import backend.str
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Waybill detail jobs: J29 detail, J30 start/finish. */
@RunWith(RobolectricTestRunner::class)
class WaybillJobsTest : WaybillScreens() {

    @Test
    fun j29DetailShowsTemplatesCustomFieldsButtonsAndFollowsTheStatus() {
        val screen = openWaybill("YD2405010001")
        val shown = texts(screen.window.decorView)
        assertTrue(shown.toString(), shown.containsAll(listOf("YD2405010001", "预载30吨", "开始执行", "二维码", "结算信息", "装车照片")))
        listOf("华北钢铁有限公司", "QF-0001", "签到点").forEach { find(screen, it) }
        // the company starts the waybill elsewhere: the next poll reloads the screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        settle()
        Waybill.move(bill("YD2405010001"), "BEGIN")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        waitUntil { "发货签到" in texts(screen.window.decorView) }
    }

    @Test
    fun j30StartThenFinishMovesTheWaybill() {
        val screen = openWaybill("YD2405010001")
        tap(screen, "开始执行")
        tapDialog("开始执行")
        waitUntil { bill("YD2405010001").str("status") == "BEGIN" && "执行成功" in dialogTexts() }
        waitUntil { "发货签到" in texts(screen.window.decorView) }

        val delivered = openWaybill("YD2405010003")
        tap(delivered, "结束运单")
        tapDialog("结束运单")
        waitUntil { bill("YD2405010003").str("status") == "FINISH" && "执行成功" in dialogTexts() }
    }
}
