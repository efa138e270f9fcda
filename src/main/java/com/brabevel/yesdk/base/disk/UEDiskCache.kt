/*
 * Public facade that builds one async file cache over a subdirectory of the cache path and wires
 * an auto-clean controller into it. It then forwards put, get and remove to that cache. Each
 * getInstance call makes a new object, so reuse comes only from the manager's map.
 */
package com.brabevel.yesdk.base.disk

import android.content.Context
import android.text.format.Formatter

import com.brabevel.yesdk.base.utils.BaseLogger
import com.brabevel.yesdk.base.utils.UEFileUtils

import java.io.File
import java.io.InputStream

/**
 * 对外暴露的接口，传入缓存目录，缓存容量上限，进行初始化
 */
class UEDiskCache private constructor(context: Context, cacheDir: String, maxSize: Long) {


    companion object {

        fun getInstance(context: Context, cacheDir: String, maxSize: Long) = synchronized(this) {
            UEDiskCache(context, cacheDir, maxSize)
        }
    }

    /**
     * Property initializers run in order, so this cache must exist before the cleaner below and
     * the init block use it.
     */
    private val mAsyncFileCache = UEAsyncCache(context, getFileDir(context, cacheDir))

    /**
     * 自动清理控制器
     */
    private val mAutoCleaner = object : UEAutoCleanController(getFileDir(context, cacheDir), maxSize) {

        override fun deleteFile(file: File): Boolean {
            return mAsyncFileCache != null && UEFileUtils.deleteAllFile(file)
        }

        override fun computeFinish(cachedSize: Long) {
            // The cleaner reports the total cached size, and it is logged in human-readable units
            // such as "1.5 MB".
            val msg = Formatter.formatFileSize(context, cachedSize)
            BaseLogger.d( "$cacheDir, Cached Size of File: $msg")
        }
    }

    init {
        mAsyncFileCache.setAutoCleaner(mAutoCleaner)
    }

    fun put(inputStream: InputStream?, file: File, callback: UEAsyncFileCallback) {
        mAsyncFileCache.asyncPut(inputStream, file, callback)
    }

    fun get(fileName: String): File {
        return mAsyncFileCache.asyncGet(fileName)
    }

    fun remove(fileName: String) {
        mAsyncFileCache.asyncRemove(fileName)
    }


    private fun getFileDir(context: Context, cacheDir: String): File {
        // This runs twice during construction, once per field, so the directory is created on the
        // first call and reused on the second.
        val dirFile = File(UEFileUtils.getCatchPath(context), cacheDir)
        if (!dirFile.exists()) {
            dirFile.mkdirs()
        }
        return dirFile
    }
}
