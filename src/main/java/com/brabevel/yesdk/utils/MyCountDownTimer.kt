/*
 * One-shot countdown that starts on construction and calls onFinished once time milliseconds have
 * passed. It ticks every 500 ms but does nothing on a tick; cancel stops it before onFinished
 * fires.
 */
package com.brabevel.yesdk.utils

import android.os.CountDownTimer

/*
 * 局部倒计时工具，创建后立即开始计时
 */
class MyCountDownTimer(private val time: Int, private val onFinished: () -> Unit) {
    /**
     * Declared above the init block, so the timer already exists when init starts it.
     */
    private var timer: CountDownTimer? = initTimer()

    init {
        timer?.start()
    }

    private fun initTimer(): CountDownTimer {
        return object : CountDownTimer(time.toLong(), 500) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                onFinished.invoke()
            }
        }
    }

    fun cancel() {
        timer?.cancel()
    }
}
