package com.brabevel.yesdk.base.disk

import java.io.File

/**
 * Keeps a cache directory under maxSize bytes: once a new file pushes it over, the files used
 * longest ago are deleted. The files already there are counted in the background at start.
 */
abstract class UEAutoCleanController(private val dir: File, private val maxSize: Long) {

    companion object {
        /** Size limit of the downloaded apk cache. */
        var mMaxSize_download: Long = 200L * 1024 * 1024

        /** Size limit of the ad resource (image, gif) cache. */
        var mMaxSize_resource: Long = 50L * 1024 * 1024
    }

    /** Sizes of the tracked files, least recently used first. */
    private val files = LinkedHashMap<File, Long>(16, 0.75f, true)
    private var cachedSize = 0L

    init {
        UEThreadPoolFactory.instance().fixExecutor {
            val size = synchronized(this) {
                dir.listFiles()?.sortedBy { it.lastModified() }?.forEach {
                    if (!files.containsKey(it)) {
                        files[it] = it.length()
                        cachedSize += it.length()
                    }
                }
                cachedSize
            }
            computeFinish(size)
        }
    }

    abstract fun deleteFile(file: File): Boolean

    abstract fun computeFinish(cachedSize: Long)

    @Synchronized
    fun put(file: File) {
        files.put(file, file.length())?.let { cachedSize -= it }
        cachedSize += file.length()
        val i = files.entries.iterator()
        while (cachedSize > maxSize && i.hasNext()) {
            val (old, size) = i.next()
            if (old == file) break
            if (deleteFile(old)) {
                cachedSize -= size
                i.remove()
            }
        }
    }

    @Synchronized
    fun get(file: File) {
        files[file]
    }

    @Synchronized
    fun remove(file: File) {
        files.remove(file)?.let { cachedSize -= it }
    }

    @Synchronized
    fun clean() {
        files.clear()
        cachedSize = 0
    }
}
