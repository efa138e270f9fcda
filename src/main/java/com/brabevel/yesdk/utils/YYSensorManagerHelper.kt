/*
 * The helper registers itself for accelerometer events once a shake listener is set. It reports a
 * shake for each reading whose total acceleration passes the threshold, and stop unregisters it. A
 * shake that lasts several readings is reported several times.
 */
package com.brabevel.yesdk.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt

/**
 * Tells of a shake of the phone: the accelerometer is listened to from setOnShakeListener until
 * stop.
 */
class YYSensorManagerHelper(context: Context) : SensorEventListener {
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    private var onShakeListener: OnShakeListener? = null

    /** A pull of this many g's counts as a shake. */
    private val shakeThreshold = 2.2f

    interface OnShakeListener {
        fun onShake()
    }

    fun setOnShakeListener(listener: OnShakeListener) {
        onShakeListener = listener
        // Without a sensor service or an accelerometer, nothing is registered and no shake is ever
        // reported.
        sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_GAME)
        }
    }

    fun stop() {
        sensorManager?.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]
        // This is the magnitude in g. A phone at rest reads about 9.81 m/s², which is 1 g. A
        // reading of 25 m/s² gives about 2.55 g, which is above 2.2 and so counts as a shake.
        if (sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH > shakeThreshold) {
            onShakeListener?.onShake()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
