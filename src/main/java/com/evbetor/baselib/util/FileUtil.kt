/*
 * Provides file helpers rooted in the app's external files directory. Directories are set up by
 * init, whole strings are written and read with createFile and getFile, bitmaps are saved as JPEG,
 * and a tree can be emptied of files. Most write and read failures are printed and swallowed
 * instead of thrown.
 */
package com.evbetor.baselib.util

import android.graphics.Bitmap
import com.evbetor.baselib.base.BaseApp
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset

/**
 * @ClassName: FileUtil
 */
object FileUtil {
    const val download = "download"
    const val image = "image"

    /**
     * 获取外部存储的根目录 不需要权限
     *  会随app卸载清除
     * @return
     */
    fun getExternalFilesDir(): String {
            // Throws if there is no context or no external storage, since getExternalFilesDir
            // returns null then; the empty type gives the root directory.
            return BaseApp.context?.getExternalFilesDir("")?.path!!
    }

    @get:JvmName("externalFilesDir")
    val externalFilesDir: String get() = getExternalFilesDir()

    /**
     * 初始化目录
     */
    fun init() {
        val downloadPath = getExternalFilesDir() + "/" + download
        createFolder(downloadPath)
        val imagePath = getExternalFilesDir() + "/" + image
        createFolder(imagePath)
    }

    /**
     * 创建目录
     *
     * @param path 需要创建的目录
     */
    fun createFolder(path: String) {
        // mkdir creates only the last path segment, so the parent must already exist.
        val file = File(path)
        if (!file.exists()) {
            //如果文件夹不存在
            file.mkdir()
        }
    }


    fun createFile(filePath: String, content: String) {
        val file = File(filePath)
        try {
            // Opened without append, so any existing content is replaced.
            val outputStream = FileOutputStream(file)
            outputStream.write(content.toByteArray())
            outputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * A missing or unreadable file gives "".
     */
    fun getFile(filePath: String): String {
        var result = ""
        try {
            val file = File(filePath)

            FileInputStream(file).use { inputStream ->
            val buff = ByteArray(inputStream.available())
            inputStream.read(buff)

            val charset = Charset.forName("utf-8")

            result = String(buff, charset)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * 功能描述:保存bitmap到本地
     */
    fun saveBitmap(bitmap: Bitmap, path: String) {
        try {
            val file = File(path)
            val stream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            stream.flush()
            stream.close()

        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * 删除该目录及其子目录下的所有文件，目录本身保留
     *
     * @param path
     */
    fun deleteFolder(path: String) {
        val dir = File(path)
        deleteDirWihtFile(dir)
    }

    private fun deleteDirWihtFile(dir: File?) {
        // Only files are deleted; this directory and every subdirectory remain, left empty.
        if (dir == null || !dir.exists() || !dir.isDirectory) {
            return
        }
        for (file in dir.listFiles()) {

            if (file.isFile) {
                file.delete() // 删除所有文件
            } else if (file.isDirectory) {
                deleteDirWihtFile(file) // 递归删除子目录中的文件
            }
        }
    }
}
