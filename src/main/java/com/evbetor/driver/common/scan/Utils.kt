package com.evbetor.driver.common.scan

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

object Utils {
    private const val MAX_SIDE = 1024

    /**
     * Decodes the picture at [uri] for code recognition, halved until its longer side is at most
     * MAX_SIDE pixels; null when it can't be read.
     */
    fun uri2Bitmap(context: Context, uri: Uri?): Bitmap? {
        if (uri == null) return null
        return try {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            var sample = 1
            while (maxOf(options.outWidth, options.outHeight) / sample > MAX_SIDE) sample *= 2
            options.inJustDecodeBounds = false
            options.inSampleSize = sample
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        } catch (e: Exception) {
            null
        }
    }
}
