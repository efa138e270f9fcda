/*
 * Renders a string as a square QR code bitmap with ZXing.
 */
package com.evbetor.driver.common.util

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

object QRcodeUtil {
    private const val SIZE = 500

    /**
     * Draws [content] (UTF-8) as a black-on-white QR code of SIZE × SIZE pixels.
     */
    fun createQrcode(content: String): Bitmap {
        // A margin of one module keeps a thin quiet zone around the code.
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints)
        // BitMatrix is indexed [x, y], so index i is x = i % SIZE, y = i / SIZE (row-major), e.g.
        // i = 501 is x 1, y 1.
        val pixels = IntArray(SIZE * SIZE) { if (matrix[it % SIZE, it / SIZE]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888)
    }
}
