/*
 * Because equals, hashCode and updateDiskCacheKey all derive from radius and cornerType, Glide's
 * memory and disk caches keep images of different radii apart.
 */
package com.evbetor.driver.common.util

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Center-crops the image to the target size, then rounds the corners named by [cornerType] by
 * [radius] pixels.
 */
class GlideRoundedCornersTransform(private val radius: Float, private val cornerType: CornerType) : CenterCrop() {

    enum class CornerType { ALL }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val cropped = super.transform(pool, toTransform, outWidth, outHeight)
        // All four corners get the same radius.
        return TransformationUtils.roundedCorners(pool, cropped, radius, radius, radius, radius)
    }

    override fun equals(other: Any?) =
        other is GlideRoundedCornersTransform && other.radius == radius && other.cornerType == cornerType

    override fun hashCode() = javaClass.name.hashCode() * 31 + radius.hashCode() * 7 + cornerType.ordinal

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Must agree with equals: equal transforms give identical keys, e.g. radius 8.0 hashes the
        // class name followed by "8.0ALL".
        messageDigest.update("${javaClass.name}$radius$cornerType".toByteArray())
    }
}
