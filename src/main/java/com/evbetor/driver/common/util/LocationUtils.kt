package com.evbetor.driver.common.util

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * GCJ-02 (AMap) to WGS-84 (GPS) conversion: the offset that GCJ-02 adds at a WGS-84 point is
 * taken at the GCJ-02 point and subtracted, which is within a few metres of the true point.
 */
object LocationUtils {
    private const val A = 6378245.0                 // Krasovsky 1940 semi-major axis
    private const val EE = 0.00669342162296594323   // its first eccentricity squared

    fun GCJ2WGSLat(lat: Double, lon: Double): Double = lat - delta(lat, lon)[0]

    fun GCJ2WGSLon(lat: Double, lon: Double): Double = lon - delta(lat, lon)[1]

    /** The GCJ-02 offset (lat, lon) in degrees; none outside China. */
    private fun delta(lat: Double, lon: Double): DoubleArray {
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) return doubleArrayOf(0.0, 0.0)
        val x = lon - 105.0
        val y = lat - 35.0
        var dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x)) +
                (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0 +
                (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0 +
                (160.0 * sin(y / 12.0 * PI) + 320 * sin(y * PI / 30.0)) * 2.0 / 3.0
        var dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x)) +
                (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0 +
                (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0 +
                (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0
        val radLat = lat / 180.0 * PI
        val magic = 1 - EE * sin(radLat) * sin(radLat)
        val sqrtMagic = sqrt(magic)
        dLat = dLat * 180.0 / (A * (1 - EE) / (magic * sqrtMagic) * PI)
        dLon = dLon * 180.0 / (A / sqrtMagic * cos(radLat) * PI)
        return doubleArrayOf(dLat, dLon)
    }
}
