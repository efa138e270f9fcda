/*
 * Checks two utilities without the app's startup: LocationUtils converting GCJ-02 coordinates to
 * WGS-84, and QRcodeUtil's bitmap, read back with ZXing.
 */
package com.evbetor.driver.common.util

import android.app.Application
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A plain Application, so the app's own application class does not start for these utility checks.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocationAndQrCodeTest {

    @Test
    fun gcj02PointsBecomeWgs84AndOthersStay() {
        // A central Beijing point: the published GCJ-02 → WGS-84 result of the usual formula.
        assertEquals(39.91359571849836, LocationUtils.GCJ2WGSLat(39.915, 116.404), 1e-9)
        assertEquals(116.39775550083061, LocationUtils.GCJ2WGSLon(39.915, 116.404), 1e-9)
        // Outside China there is no offset.
        assertEquals(48.8566, LocationUtils.GCJ2WGSLat(48.8566, 2.3522), 0.0)
        assertEquals(2.3522, LocationUtils.GCJ2WGSLon(48.8566, 2.3522), 0.0)
    }

    @Test
    fun qrCodeReadsBackItsText() {
        val text = "TB2023050100001,2023-05-01 08:30:00 鲁A12345"
        val bitmap = QRcodeUtil.createQrcode(text)
        // Copies the bitmap's ARGB pixels row by row, with a stride equal to the width, for
        // ZXing's luminance source.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // The UTF-8 hint is needed because the text mixes ASCII with Chinese characters.
        val result = QRCodeReader().decode(
            BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.CHARACTER_SET to "UTF-8")
        )
        assertEquals(text, result.text)
    }
}
