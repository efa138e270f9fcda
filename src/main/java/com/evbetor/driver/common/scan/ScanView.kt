package com.evbetor.driver.common.scan

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.hardware.Camera
import android.util.AttributeSet
import android.view.View

/**
 * Scan frame over the camera preview: dims everything outside a centred square, draws its border
 * and, while scanning, a line sweeping down through it.
 */
class ScanView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val frame = Rect()
    private var scanning = false
    private var lineOffset = 0
    private var cropWidth = 0

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val side = minOf(w, h) * 2 / 3
        frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2)
    }

    override fun onDraw(canvas: Canvas) {
        paint.style = Paint.Style.FILL
        paint.color = 0x99000000.toInt()
        canvas.drawRect(0f, 0f, width.toFloat(), frame.top.toFloat(), paint)
        canvas.drawRect(0f, frame.bottom.toFloat(), width.toFloat(), height.toFloat(), paint)
        canvas.drawRect(0f, frame.top.toFloat(), frame.left.toFloat(), frame.bottom.toFloat(), paint)
        canvas.drawRect(frame.right.toFloat(), frame.top.toFloat(), width.toFloat(), frame.bottom.toFloat(), paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 4f
        paint.color = Color.GREEN
        canvas.drawRect(frame, paint)
        if (scanning && frame.height() > 0) {
            val y = (frame.top + lineOffset).toFloat()
            canvas.drawLine(frame.left.toFloat(), y, frame.right.toFloat(), y, paint)
            lineOffset = (lineOffset + 8) % frame.height()
            postInvalidateDelayed(16)
        }
    }

    fun onStartScan() {
        scanning = true
        lineOffset = 0
        invalidate()
    }

    fun onStopScan() {
        scanning = false
        invalidate()
    }

    /**
     * The frame in the camera's preview-frame pixels, for a preview shown over [previewWidth] x
     * [previewHeight] view pixels (a landscape frame on a portrait view is turned a quarter clockwise).
     */
    @Suppress("DEPRECATION")
    fun getScanRect(camera: Camera, previewWidth: Int, previewHeight: Int): Rect {
        val size = camera.parameters.previewSize
        val rect: Rect
        if (size.width > size.height && previewHeight > previewWidth) {
            rect = Rect(
                frame.top * size.width / previewHeight,
                (previewWidth - frame.right) * size.height / previewWidth,
                frame.bottom * size.width / previewHeight,
                (previewWidth - frame.left) * size.height / previewWidth
            )
            cropWidth = rect.height()
        } else {
            rect = Rect(
                frame.left * size.width / previewWidth,
                frame.top * size.height / previewHeight,
                frame.right * size.width / previewWidth,
                frame.bottom * size.height / previewHeight
            )
            cropWidth = rect.width()
        }
        return rect
    }

    /** Width of the scan rectangle across the screen, in preview-frame pixels; 0 before getScanRect. */
    fun getCropWidth(): Int = cropWidth
}
