/*
 * Runs submitted tasks on one pool of three worker threads, which is created once, when the lazily
 * built singleton is first requested.
 */
package com.brabevel.yesdk.base.disk

import java.util.concurrent.Executor
import java.util.concurrent.Executors

class UEThreadPoolFactory {
    private val FIX_THREAD_COUNT = 3
    private var fixExecutor: Executor? = null

    /**
     * Tasks wait in the pool's queue while all three threads are busy; the field is always set by
     * init.
     */
    fun fixExecutor(runnable: Runnable) {
        if (fixExecutor != null) fixExecutor!!.execute(runnable)
    }

    init {
        fixExecutor = Executors.newFixedThreadPool(FIX_THREAD_COUNT)
    }

    companion object {
        @Volatile
        private var INSTANCE: UEThreadPoolFactory? = null
        // 获取单例  双重锁定
        fun instance(): UEThreadPoolFactory =
                INSTANCE ?: synchronized(this) {
                    INSTANCE ?: UEThreadPoolFactory().also { INSTANCE = it }
                }
    }
}
