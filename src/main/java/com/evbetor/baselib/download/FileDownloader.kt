/*
 * downloadFile returns at once, and a new thread per call does the request. That thread streams
 * the body to the file and then calls onSuccess. On any failure, an unsuccessful HTTP status
 * included, it deletes the file and calls onError. Progress is reported only when the whole
 * percent changes.
 */
package com.evbetor.baselib.download

import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread

/**
 * Downloads a file into filePath/saveName on its own thread. The size the server sends is used for
 * the progress; fileSize is the fallback when it sends none. A failed download leaves no file.
 */
object FileDownloader {

    private val client by lazy { OkHttpClient() }

    fun downloadFile(url: String, filePath: String?, saveName: String, fileSize: Long, callBack: DownloadCallBack) {
        thread(name = "FileDownloader") {
            val file = File(filePath ?: "", saveName)
            try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body
                    if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code} for $url")
                    // A body of unknown length (-1) or zero length falls back to fileSize. If that
                    // is not positive either, progress stays at 0.
                    val total = if (body.contentLength() > 0) body.contentLength() else fileSize
                    file.parentFile?.mkdirs()
                    var done = 0L
                    var lastProgress = -1
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                                done += read
                                // This is the whole percent, capped at 100 when more bytes arrive
                                // than expected. For example, 3,000,000 of 8,000,000 bytes gives
                                // 37.
                                val progress = if (total > 0) (done * 100 / total).toInt().coerceAtMost(100) else 0
                                if (progress != lastProgress) {
                                    lastProgress = progress
                                    callBack.onProgress(progress, total)
                                }
                            }
                        }
                    }
                }
                // This is reached only after the streams and the response are closed, so the file
                // is complete when handed over.
                callBack.onSuccess(file)
            } catch (e: Exception) {
                file.delete()
                callBack.onError(e)
            }
        }
    }
}
