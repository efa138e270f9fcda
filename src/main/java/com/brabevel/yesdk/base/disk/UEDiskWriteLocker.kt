package com.brabevel.yesdk.base.disk

import java.util.concurrent.locks.ReentrantLock

/**
 * One lock per file name, so two writes of the same file never interleave.
 */
class UEDiskWriteLocker {
    private val locks = HashMap<String, ReentrantLock>()

    fun acquire(name: String) {
        synchronized(locks) { locks.getOrPut(name) { ReentrantLock() } }.lock()
    }

    fun release(name: String) {
        synchronized(locks) { locks[name] }?.unlock()
    }
}
