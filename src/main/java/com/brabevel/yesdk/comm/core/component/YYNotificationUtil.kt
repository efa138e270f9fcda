/*
 * Shows and cancels download progress notifications keyed by string, and does the
 * NotificationManager work on its own HandlerThread. create registers a key by giving it the next
 * integer notification id and, on Android O and later, a channel named channelId plus the key.
 * notify and cancel only pack their arguments into Messages, which the handler applies in order on
 * the background looper. notifyIdsMap is shared between caller threads and that looper, and it is
 * read or changed only inside blocks synchronized on the map. A key has to go through create
 * first, because notify drops unknown keys; every key shares the one builder field, which the
 * latest create replaced.
 */
package com.brabevel.yesdk.comm.core.component

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message

import androidx.core.app.NotificationCompat

import java.util.HashMap

/**
 * @ClassName:      YYNotificationUtil
 * @Description:     Notification utilities.
 *
 */
internal class YYNotificationUtil {

    /**
     * Replaced by each create for a new key and by setBuilder; the handler reuses it for whichever
     * key a NOTIFY message names.
     */
    private var builder: NotificationCompat.Builder? = null
    private var manager: NotificationManager? = null
    private val channelName = "download"
    private val threadId = "yy_notify_thread"
    /**
     * Android notification ids are handed out from 102 upward, one per string key. They start
     * again at 102 once every notification has been cancelled and a fresh instance is built.
     */
    private var mNotifyId = 102

    private val hThread = HandlerThread(threadId)
    /**
     * Maps each string key to its Android notification id; always accessed while synchronized on
     * the map itself.
     */
    private val notifyIdsMap = HashMap<String, Int>()

    init {
        hThread.start()
    }

    /**
     * Message.what codes that send each queued request to its branch in handleMessage.
     */
    private val NOTIFY = 600008
    private val CANCEL = 600009

    /**
     * Bundle keys that carry notify's arguments across to the handler thread.
     */
    private val APP_NAME = "app_name"
    private val NOTIFY_ID = "NOTIFY_ID"
    private val TOTAL_SIZE_FORMAT = "total_size_format"
    private val TOAL_SIZE = "total_size"
    private val PROGRESS = "progress"
    private val PROGRESS_FORMAT = "progress_format"

    /**
     * Runs on hThread's looper, so manager calls happen off the caller's thread and in the order
     * the messages were sent.
     */
    private val handler = object : Handler(hThread.looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                NOTIFY -> {
                    val data = msg.data ?: return
                    val notifyId = data.getString(NOTIFY_ID)
                    if (notifyId == null || notifyId.isBlank()) {
                        return
                    }
                    // Only the lookup is locked; a key never passed to create, or one already
                    // cancelled, gives null and the update is skipped.
                    synchronized(notifyIdsMap) { notifyIdsMap[notifyId] }?.let {
                        builder.also { builder ->
                            builder?.setContentTitle(data.getString(APP_NAME))
                            builder?.setContentText("已下载 ${data.getString(PROGRESS_FORMAT)} / ${data.getString(TOTAL_SIZE_FORMAT)}")
                            // setProgress takes the maximum first, so totalSize 200 with progress
                            // 50 shows a bar one quarter full.
                            builder?.setProgress(data.getInt(TOAL_SIZE), data.getInt(PROGRESS), false)
                        }
                        manager?.notify(it, builder?.build())
                    }
                }
                CANCEL -> {
                    // obj holds the key string that cancel stored.
                    val notifyId = msg.obj.toString()
                    synchronized(notifyIdsMap) { notifyIdsMap[notifyId] }.let { id ->
                        id?.also {
                            // An unknown key cancels nothing, but the removal below still runs.
                            manager?.cancel(it)
                        }
                        synchronized(notifyIdsMap) {
                            val i = notifyIdsMap.iterator()
                            while (i.hasNext()) {
                                val next = i.next()
                                if (next.key == notifyId) {
                                    i.remove()
                                }
                            }
                            if (notifyIdsMap.isEmpty()) {
                                // Once the looper quits, messages sent to handler are no longer
                                // delivered, so the next getInstance builds a fresh one.
                                if (instance === this@YYNotificationUtil) instance = null
                                hThread.quit()
                            }
                        }
                    }
                }
            }
        }
    }

    fun getBuilder() = builder

    fun setBuilder(builder: NotificationCompat.Builder?) {
        this.builder = builder
    }

    /**
     * Returns this for chaining; a key that is already registered keeps its id and channel.
     * Otherwise, for example, key "a" gets 102 and then key "b" gets 103.
     */
    fun create(context: Context, notifyId: String): YYNotificationUtil {
        synchronized(notifyIdsMap) {
            notifyIdsMap[notifyId]?.also {
                return this
            }
            setBuilder(NotificationCompat.Builder(context, channelId + notifyId))
            manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager?.createNotificationChannel(NotificationChannel(channelId + notifyId, channelName, NotificationManager.IMPORTANCE_DEFAULT))
            }
            notifyIdsMap[notifyId] = mNotifyId
            mNotifyId++
        }
        return this
    }


    /**
     * Builds a builder on the key's channel without storing it; pass it to setBuilder to make the
     * handler use it.
     */
    fun createBuilder(context: Context, notifyId: String) = NotificationCompat.Builder(context, channelId + notifyId)

    fun notify(notifyId: String, appName: String?, totalSize: Int, totalSizeFormat: String, progress: Int, sumFormat: String) {
        val msg = Message()
        val data = Bundle()
        data.putString(NOTIFY_ID, notifyId)
        data.putString(TOTAL_SIZE_FORMAT, totalSizeFormat)
        data.putInt(TOAL_SIZE, totalSize)
        data.putString(APP_NAME, appName)
        data.putString(PROGRESS_FORMAT, sumFormat)
        data.putInt(PROGRESS, progress)
        msg.what = NOTIFY
        msg.data = data
        handler.sendMessage(msg)
    }

    /**
     * Queued behind any earlier notify messages, so pending updates for the key are applied before
     * it is cancelled.
     */
    fun cancel(notifyId: String) {
        val msg = Message()
        msg.what = CANCEL
        msg.obj = notifyId
        handler.sendMessage(msg)
    }

    companion object {
        @Volatile
        private var instance: YYNotificationUtil? = null
            private set

        /**
         * Prefix joined with each key to form a per-key channel id, e.g. key "42" gives
         * "yy_notify-42".
         */
        val channelId = "yy_notify-"

        fun getInstance(): YYNotificationUtil {
            // A newly built instance starts its own HandlerThread in init.
            return instance ?: YYNotificationUtil().apply {
                instance = this
            }
        }
    }

}
