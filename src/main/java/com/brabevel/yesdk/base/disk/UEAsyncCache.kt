/*
 * Wraps the base file cache so that writes and removals are handed to the shared executor, while
 * lookups stay on the caller's thread.
 */
package com.brabevel.yesdk.base.disk

import android.content.Context

import com.brabevel.yesdk.base.utils.BaseLogger

import java.io.File
import java.io.InputStream

/**
 * 对外的异步调用接口
 *
 */
internal class UEAsyncCache constructor(context: Context, dirPath: File) : UEFileCache(context, dirPath) {

    fun asyncPut(ips: InputStream?, file: File, callback: UEAsyncFileCallback) {
        // A null stream is only logged and dropped, and the callback is never invoked in that
        // case.
        if (ips == null) {
            BaseLogger.e("I/O Exception, ips is null, Can not write file to Disk")
            return
        }
        UEThreadPoolFactory.instance().fixExecutor {
            put(ips, file, callback)

        }
    }

    fun asyncGet(fileName: String): File {
        return get(fileName)
    }

    fun asyncRemove(fileName: String) {
        UEThreadPoolFactory.instance().fixExecutor {
            remove(fileName)
        }
    }



}
