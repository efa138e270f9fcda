/*
 * Wraps java.io.File operations for building, creating, sizing and deleting files and directories,
 * and for reading app storage paths from a Context. The creation helpers make any missing parent
 * directories first, so createNewFileAfterDeleteOldFile depends on createOrExistsDir. The URL
 * helpers turn a download address into a file name. The path-based form falls back to the
 * last-segment form on any error. The two recursive deleters differ: deleteAllFile keeps going
 * after a failure, while deleteDirectory stops at the first one.
 */
package com.brabevel.yesdk.base.utils

import android.content.Context
import android.os.Build
import java.io.File
import java.io.IOException
import java.net.URL

object UEFileUtils {

    fun getFileDir(path: String?): File? {
        // A null or blank path gives null. Otherwise the directory is made if missing and
        // returned, even if mkdirs fails.
        return if(path.isNullOrBlank()) null
        else{
            val dir = File(path)
            if(!dir.exists()){
                dir.mkdirs()
            }
            dir
        }
    }

    fun getFileByName(path: String, fileName: String): File {
        return File(path, fileName)
    }

    fun getFileByPath(filePath: String?): File? {
        return if (filePath.isNullOrEmpty()) null else File(filePath)
    }

    fun createNewFileAfterDeleteOldFile(file: File?): Boolean {
        if (file == null) return false
        // A directory at this path is left in place, so createNewFile below returns false for it.
        if (file.exists() && file.isFile) {
            if (!file.delete()) return false
        }
        if (!createOrExistsDir(file.parentFile)) return false
        return try {
            file.createNewFile()
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    fun createOrExistsDir(file: File?): Boolean {
        // True when the path already is a directory or mkdirs creates it; an existing regular file
        // there gives false.
        return file != null && if (file.exists()) file.isDirectory else file.mkdirs()
    }

    fun getExternalCatchPath(context: Context): String {
        return context.externalCacheDir.toString()
    }

    fun getCatchPath(context: Context): String {
        return context.cacheDir.toString()
    }

    fun getAppDataPath(context: Context): String {
        // Context.dataDir exists only from API 24, so older versions read the path from
        // applicationInfo.
        return if (Build.VERSION.SDK_INT >= 24)
            context.dataDir.toString()
        else
            context.applicationInfo.dataDir
    }

    /**
     * 从URL中提取文件名
     */
    fun getFileNameFormUrl(url: String): String {
        var fileName = url
        val index = url.lastIndexOf("/")
        val paramsIndex = url.lastIndexOf("?")
        if (index >= 0) {
            fileName = if (index > 0 && paramsIndex > 0 && paramsIndex > index)
                url.substring(index + 1, paramsIndex)
            else url.substring(index + 1, url.length)
        }
        return fileName
    }

    /**
     * 用url的path作为文件名路径
     */
    fun getFileNameFormUrlPath(url: String): String {
        return try {
            val uri = URL(url)
            uri.path.substring(1).replace("/", "_")
        } catch (e: Throwable) {
            e.printStackTrace()
            getFileNameFormUrl(url)
        }
    }

    /**
     * 获取文件大小
     */
    fun getFileSize(file: File?): Long {
        if (file?.exists() == true) {
            return file.length()
        }
        return 0
    }

    fun deleteFile(filePath: String): Boolean {
        val file = File(filePath)
        // Only regular files are deleted; a directory or missing path returns false.
        return if (file.isFile && file.exists()) {
            file.delete()
        } else false
    }

    @Synchronized
    fun deleteAllFile(file: File?): Boolean {
        // A null or missing file counts as already deleted.
        if (file == null || !file.exists()) return true
        var result = true
        if (file.isFile) result = file.delete()
        else if (file.isDirectory) {
            val files = file.listFiles()
            if (files.isNullOrEmpty()) {
                if (!file.delete()) {
                    result = false
                }
                return result
            }
            // Deletion carries on after a child fails, and the result only reports that something
            // failed.
            files?.forEach{
                if (!deleteAllFile(it)) {
                    result = false
                }
            }
            if (!file.delete()) {
                result = false
            }
        }
        return result
    }

    fun deleteDirectory(filePath: String): Boolean {
        var filePath = filePath
        // 如果dir不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            filePath += File.separator
        }

        val dirFile = File(filePath)
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory) {
            return false
        }
        var flag = true
        //删除文件夹下的所有文件(包括子目录)
        val files = dirFile.listFiles()
        // Each child is removed with deleteFile or a recursive call, and the loop stops at the
        // first failure, leaving the remaining entries in place.
        if (files != null) for (file in files) {
            //删除子文件
            flag = if (file.isFile) {
                deleteFile(file.absolutePath)
            } else {
                //删除子目录
                deleteDirectory(file.absolutePath)
            }
            if (!flag) {
                break
            }
        }

        if (!flag) {
            return false
        }

        //删除当前目录
        return dirFile.delete()
    }


}
