/*
 * Lets download code on any thread report start, progress, completion and failure to a subclass,
 * and runs those callbacks on the main thread. A worker calls the Builder's handle methods. Each
 * one packs its event into a Message with its own what code and posts it to a Handler on the main
 * looper. handleMessage unpacks the message and calls the matching abstract method. Builder is an
 * inner class, so each Builder reports to the UEFileCallback instance that created it.
 */
package com.brabevel.yesdk.base.netwaork

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import java.io.File

abstract class UEFileCallback {

    abstract fun start(totalSize: Int)

    abstract fun success(fromLocal: Boolean, file: File?)

    abstract fun progress(sum: Int)

    abstract fun error(errCode: Int, msg: String?)

    inner class Builder {
        val FILE_START = 600001
        val FILE_SUCCESS = 600002
        val FILE_PROGRESS = 600003
        val FILE_ERROR = 600004
        val FILE_LOCAL = 600005
        val errCodeTag = "errCode"
        private val errTypeTag = "errType"
        val errMsgTag = "errMsg"


        // toInt keeps only the low 32 bits of the Long, so 3,000,000,000 reaches start as
        // -1,294,967,296.
        fun startHandle(total: Long) {
            val message = Message()
            message.obj = total.toInt()
            message.what = FILE_START
            handler.sendMessage(message)
        }

        // obj carries only the file, so the what code is what separates a local hit (FILE_LOCAL)
        // from a fresh download (FILE_SUCCESS).
        fun successHandle(fromLocal: Boolean, file: File?) {
            val message = Message()
            message.obj = file
            if (fromLocal) message.what = FILE_LOCAL
            else message.what = FILE_SUCCESS
            handler.sendMessage(message)
        }

        fun progressHandle(progress: Long) {
            val message = Message()
            message.obj = progress.toInt()
            message.what = FILE_PROGRESS
            handler.sendMessage(message)
        }

        // The code and message travel in a Bundle under the errCode and errMsg keys, which
        // handleMessage reads back.
        fun errorHandle(errCode: Int, errMsg: String?) {
            val message = Message()
            val bundle = Bundle()
            bundle.putInt(errCodeTag, errCode)
            bundle.putString(errMsgTag, errMsg)
            message.data = bundle
            message.what = FILE_ERROR
            handler.sendMessage(message)
        }


        @SuppressLint("HandlerLeak")
        private val handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {

                if (msg.what == FILE_START) {
                    start(msg.obj as Int)
                } else if (msg.what == FILE_PROGRESS) {
                    progress(msg.obj as Int)
                } else if (msg.what == FILE_SUCCESS) {
                    // A null file is dropped here, so success is never called with null, even
                    // though its parameter allows it.
                    if (msg.obj != null) {
                        success(false, msg.obj as File)
                    }
                } else if (msg.what == FILE_LOCAL) {
                    if (msg.obj != null) {
                        success(true, msg.obj as File)
                    }
                } else if (msg.what == FILE_ERROR) {
                    val bundle = msg.data
                    if (bundle != null) {
                        val errCode = bundle.getInt(errCodeTag)
                        // A missing message falls back to fixed default text, so error never
                        // receives null from this path.
                        val errMsg = bundle.getString(errMsgTag) ?: "数据请求失败"
                        error(errCode, errMsg)
                    }
                }
            }
        }
    }
}
