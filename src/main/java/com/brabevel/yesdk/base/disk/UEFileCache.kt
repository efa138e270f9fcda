/*
 * Base file store over one directory. It writes stream data into a file under a per-name write
 * lock and reports progress and completion through the callback. It also keeps an optional
 * auto-clean controller informed of each successful write, read, removal and full clean.
 */
package com.brabevel.yesdk.base.disk

import android.content.Context

import com.brabevel.yesdk.base.utils.BaseLogger
import com.brabevel.yesdk.base.utils.UEFileUtils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * 提供基础的文件操作方法
 */
open class UEFileCache constructor(context: Context, dirPath: File) {

    /**
     * 统一存取文件所在的父目录
     */
    private val dirFile = dirPath
    /**
     * 自动清理控制器
     */
    private var mAutoCleanerController: UEAutoCleanController? = null

    private val mWriteLocker = UEDiskWriteLocker()

    /********************************** 内部调用 */
    /**
     * 设置自动清理控制器
     */
    fun setAutoCleaner(autoCleaner: UEAutoCleanController) {

        this.mAutoCleanerController = autoCleaner
    }

    /**
     * 写入文件
     */
    fun put(ips: InputStream, file: File, callback: UEAsyncFileCallback) {
        // The lock is keyed by file name and released in finally, so a failed write never leaves
        // that name locked.
        mWriteLocker.acquire(file.name)
        val bs = ByteArray(2048)
        var len = -1
        var os: FileOutputStream? = null
        try {
            os = FileOutputStream(file)
            var offset: Long = 0
            // Progress is the running byte total. For example, with full 2048-byte reads, a
            // 5000-byte stream reports 2048, 4096 and then 5000.
            while (ips.read(bs).also { len = it } != -1) {
                os.write(bs, 0, len)
                offset += len
                callback.progressed(offset)
            }
            os.flush()
            os.close()
            callback.finish(file)
            mAutoCleanerController?.put(file)
        } catch (e: Exception) {
            // On any failure, the partial file is dropped from the controller and deleted, so no
            // half-written file stays cached.
            callback.error(-2001, "file put exception")
            BaseLogger.e("exception -2001")
            mAutoCleanerController?.remove(file)
            UEFileUtils.deleteAllFile(file)
            e.printStackTrace()
        } finally {
            try {
                ips.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                os?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            mWriteLocker.release(file.name)
        }
    }

    fun get(fileName: String): File {
        val file = File(dirFile, fileName)

        if (file.exists()) {
            // Only existing files are reported to the controller. The File is returned either way,
            // so callers must check whether it exists.
            mAutoCleanerController?.get(file)
        }

        return file
    }

    /**
     * 清除所有缓存文件
     */
    fun clean() {
        mAutoCleanerController?.clean()
        UEFileUtils.deleteAllFile(dirFile)
    }


    fun remove(name: String) {

        val file = File(dirFile, name)
        mAutoCleanerController?.remove(file)
        UEFileUtils.deleteAllFile(file)

    }
}
