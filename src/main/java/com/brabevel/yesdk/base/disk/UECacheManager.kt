/*
 * Process-wide singleton that hands out one disk cache per directory name. Each cache is created
 * on its first request and then kept in a map keyed by directory and process id, so later calls
 * for the same directory get the same object.
 */
package com.brabevel.yesdk.base.disk

import android.content.Context

import com.brabevel.yesdk.base.utils.BaseLogger

import java.util.HashMap

class UECacheManager private constructor(context: Context?) {

    companion object {

        @Volatile
        private var INSTANCE: UECacheManager? = null
        /**
         * 获取单例
         *
         * @param context context
         * @return default Instance
         */
        fun getInstance(context: Context): UECacheManager = INSTANCE ?: synchronized(this) {
            // The second check inside the lock stops two threads from each building a manager, and
            // only the application context is kept.
            INSTANCE ?: UECacheManager(context.applicationContext).also { INSTANCE = it }
        }
    }

    private var mContext: Context = checkNotNull(context)
    private val mControllerMap = HashMap<String, UEDiskCache?>()
    val diskCache: UEDiskCache?
        get() = null

    fun getDiskCache(cacheDir: String, maxSize: Long): UEDiskCache? {

        if (cacheDir.isEmpty()) {
            BaseLogger.e("application cacheDir is null")
            return null
        }

        if (maxSize <= 0) {
            BaseLogger.e("max size must > 0")
            return null
        }

        val key = "${cacheDir}_${myPid()}"

        // For example, cacheDir "img" in process 1234 gives the key "img__1234", because myPid
        // already starts with an underscore.
        return mControllerMap[key] ?: let {
            val diskCache = UEDiskCache.getInstance(mContext, cacheDir, maxSize)
            mControllerMap[key] = diskCache
            diskCache
        }
    }

    private fun myPid() = "_${android.os.Process.myPid()}"


}
