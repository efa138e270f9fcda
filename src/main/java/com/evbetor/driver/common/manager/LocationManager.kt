/*
 * Wraps the AMap location client for two uses: a one-shot high-accuracy fix with address, and a
 * continuous fix every two seconds. Both set privacy consent flags before building a client and
 * treat errorCode 0 as success. Failures go to MapLocationListener, with the error code when one
 * exists. Only the continuous client is kept in a field, so destroyLocation stops that one alone,
 * and starting a new continuous session first tears down the previous one.
 */
package com.evbetor.driver.common.manager

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode
import com.evbetor.driver.app.MineApp

object LocationManager {
    /**
     * Callers receive either a location or a readable failure message each time a client reports.
     */
    interface MapLocationListener {
        fun onLocationChanged(aMapLocation: AMapLocation)

        fun onLocationError(error: String)
    }

    private var mContinuousLocationClient: AMapLocationClient? = null

    /**
     * 高德单次定位
     */
    fun startOneLocation(mapLocationListener: MapLocationListener) {
        // Once-location with the latest-fix wait, a 20000 ms network timeout and the cache turned
        // off means each call asks for a fresh position rather than a stored one.
        val mLocationOption = AMapLocationClientOption()
        //设置定位模式
        mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy)

        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true)
        //设置是否单次定位
        mLocationOption.setOnceLocation(true)
        //设置是否等待设备wifi刷新
        mLocationOption.setOnceLocationLatest(true)
        //设置网络请求超时时间
        mLocationOption.setHttpTimeOut(20000)
        //关闭缓存机制
        mLocationOption.setLocationCacheEnable(false)

        // The consent calls run before the client is constructed. A failure in the constructor is
        // caught and reported to the listener instead of thrown.
        AMapLocationClient.updatePrivacyShow(MineApp.context, true, true)
        AMapLocationClient.updatePrivacyAgree(MineApp.context, true)
        // This client is local and never stored, so destroyLocation cannot stop it; it is destroyed
        // after its one fix.
        var mapLocationClient: AMapLocationClient? = null
        try {
            mapLocationClient = AMapLocationClient(MineApp.context)
        } catch (e: Exception) {
            mapLocationListener.onLocationError("获取定位失败")
            return
        }
        if (mapLocationClient != null) {
            mapLocationClient.setLocationOption(mLocationOption)
            mapLocationClient.setLocationListener { location ->
                if (location != null && location.errorCode == 0) {
                    mapLocationListener.onLocationChanged(location)
                } else {
                    mapLocationListener.onLocationError("获取定位失败${location?.errorCode}")
                }
                // Destroying the client inside its own callback releases it after the first
                // result, success or failure.
                mapLocationClient?.onDestroy()
            }
            //启动定位
            mapLocationClient.startLocation()
        } else {
            mapLocationListener.onLocationError("获取定位失败")
        }
    }

    /**
     * 高德获取连续定位
     */
    fun startContinuousLocation(mapLocationListener: MapLocationListener) {
        val mLocationOption = AMapLocationClientOption()
        //设置定位模式
        mLocationOption.setLocationMode(AMapLocationMode.Hight_Accuracy)
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true)
        //设置定位间隔
        mLocationOption.setInterval(2000)
        //设置网络请求超时时间
        mLocationOption.setHttpTimeOut(20000)
        //关闭缓存机制
        mLocationOption.setLocationCacheEnable(false)

        AMapLocationClient.updatePrivacyShow(MineApp.context, true, true)
        AMapLocationClient.updatePrivacyAgree(MineApp.context, true)
        // Stopping any earlier continuous client first keeps at most one running. Without it, the
        // old client would keep reporting to its listener with no field left to stop it.
        destroyLocation()
        try {
            mContinuousLocationClient = AMapLocationClient(MineApp.context)
        } catch (e: Exception) {
            mapLocationListener.onLocationError("获取定位失败")
            return
        }
        if (mContinuousLocationClient != null) {
            mContinuousLocationClient?.setLocationOption(mLocationOption)
            mContinuousLocationClient?.setLocationListener { aMapLocation ->
                if (aMapLocation != null && aMapLocation.errorCode == 0) {
                    mapLocationListener.onLocationChanged(aMapLocation)
                } else {
                    // A failed update is reported, but the client keeps running until
                    // destroyLocation is called.
                    mapLocationListener.onLocationError("获取定位失败${aMapLocation?.errorCode}")
                }
            }
            //启动定位
            mContinuousLocationClient?.startLocation()
        } else {
            mapLocationListener.onLocationError("获取定位失败")
        }
    }

    fun destroyLocation() {
        if (mContinuousLocationClient != null) {
            mContinuousLocationClient?.stopLocation()
            mContinuousLocationClient?.onDestroy()
            mContinuousLocationClient = null
        }
    }
}
