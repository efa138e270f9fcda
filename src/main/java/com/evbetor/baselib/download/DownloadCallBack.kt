package com.evbetor.baselib.download

import java.io.File

/**
 * Progress and outcome of FileDownloader.downloadFile. The calls come from the download thread.
 */
interface DownloadCallBack {

    /** progress: percent done (0..100); total: the expected size in bytes. */
    fun onProgress(progress: Int, total: Long)

    fun onSuccess(file: File)

    fun onError(exception: Exception?)
}
