/*
 * Shows the GPS check-in fence points for one order on a map and in a list below it. Codes,
 * business type and sign type come from the launching bundle and are posted to the sign-info
 * endpoint. Each returned point fills the adapter and gets a marker and a radius circle, then the
 * camera fits all points. After location permission, continuous updates only store the latest
 * position, which the locate button flies to, and the MapView is told about each lifecycle step.
 */
package com.evbetor.driver.mvp.ui.activity

import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.QMUITopBar
import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.helper.BusinessHelper
import com.evbetor.driver.common.manager.LocationManager
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.mvp.model.entity.CheckPoint
import com.evbetor.driver.mvp.ui.adapter.CheckPointAdapter
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

/**
 * Desc: GPS 围栏打卡
 */
class CheckPointActivity : BaseActivity1() {

    /**
     * Starting zoom applied once in onCreate; later camera moves reuse whatever zoom the map
     * currently has instead.
     */
    private var zoom = 16.0f
    /**
     * Latest device position from continuous location; it stays null until the first fix arrives.
     */
    private var latLng: LatLng? = null

    // 社会信用代码
    private var socialCreditCode: String? = null

    // 物流单号
    private var materialCode: String? = null

    // 业务类型
    private var businessType: String? = null

    /**
     * Defaults to 0 when the extra is absent; 4 and 5 send a single sign type, and any other value
     * lets businessType choose.
     */
    private var signTypes = 0

    /**
     * Created in initViewAndData; the row click listener in initClick reads positions from its
     * data list.
     */
    lateinit var adapter: CheckPointAdapter

    /**
     * Assigned in onCreate only after super.onCreate returns, so code touching the map must run
     * after that assignment.
     */
    lateinit var aMap: AMap

    override fun getLayoutId(): Int = R.layout.activity_check_point

    /**
     * The strings tolerate a null bundle, but signTypes uses !!, so a null bundle throws
     * NullPointerException here.
     */
    override fun getBundleExtras(extras: Bundle?) {
        socialCreditCode = extras?.getString("socialCreditCode")
        materialCode = extras?.getString("materialCode")
        businessType = extras?.getString("businessType")
        signTypes = extras!!.getInt("signTypes", 0)
    }

    override fun initViewAndData() {
        findViewById<QMUITopBar>(R.id.top_bar).apply {
            setTitle("查看范围")
            addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { finish() }
        }
        findViewById<QMUILinearLayout>(R.id.ll_bottom).apply {
            radius = resources.getDimensionPixelSize(R.dimen.dp_12)
        }
        findViewById<RecyclerView>(R.id.rv_check_point).layoutManager = LinearLayoutManager(mActivity)
        findViewById<RecyclerView>(R.id.rv_check_point).itemAnimator = DefaultItemAnimator()

        // Built with businessType, so it depends on getBundleExtras having run first.
        adapter = CheckPointAdapter(businessType)
        findViewById<RecyclerView>(R.id.rv_check_point).adapter = adapter
        // The request starts only once the adapter is attached, because the response is written
        // straight into it.
        getCheckPoint()
    }

    override fun initClick() {
        // Tapping a row flies to that point at the current zoom, with tilt and bearing reset to 0.
        adapter.setOnItemClickListener { _, _, position ->
            val latitude = adapter.data[position].latitude
            val longitude = adapter.data[position].longitude
            val latlng = LatLng(latitude, longitude)
            val mZoom = aMap.cameraPosition.zoom
            val newCameraPosition = CameraPosition(latlng, mZoom, 0f, 0f)
            val update = CameraUpdateFactory.newCameraPosition(newCameraPosition)
            aMap.animateCamera(update)
        }
        findViewById<ImageView>(R.id.iv_location).setOnClickListener {
            // If no location fix has arrived yet, latLng is still null when this camera position
            // is built.
            val mZoom = aMap.cameraPosition.zoom
            val newCameraPosition = CameraPosition(latLng, mZoom, 0f, 0f)
            val update = CameraUpdateFactory.newCameraPosition(newCameraPosition)
            aMap.animateCamera(update)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both privacy calls are made before the MapView and location client are created.
        AMapLocationClient.updatePrivacyShow(mActivity, true, true)
        AMapLocationClient.updatePrivacyAgree(mActivity, true)

        // 高德地图
        findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState)
        aMap = findViewById<MapView>(R.id.mapView).map

        // 设置地图的缩放比例
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom))
        // 隐藏缩放按钮
        aMap.uiSettings?.isZoomControlsEnabled = false
        // 显示定位图层
        aMap.isMyLocationEnabled = true
        //设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
        val myLocationStyle = MyLocationStyle()
            .interval(5000) //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
            .myLocationType(5)
        // The 5000 ms interval only takes effect in continuous location mode.
        aMap.setMyLocationStyle(myLocationStyle)
        // Location starts only when every requested permission is granted; a partial grant neither
        // starts location nor shows the toast.
        XXPermissions.with(mActivity)
            .permission("android.permission.ACCESS_COARSE_LOCATION")
            .permission("android.permission.ACCESS_FINE_LOCATION")
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        showCurrentLocation()
                    }
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    ToastUtil.showShort("权限未获取")
                }
            })
    }

    /**
     * 获取GPS 围栏打卡点
     */
    private fun getCheckPoint() {
        // A HashMap whose values may be null, so missing bundle strings are still sent as keys.
        val params: MutableMap<String, Any?> = HashMap()
        params["corpSocialCreditCode"] = socialCreditCode
        params["code"] = materialCode
        // Example: signTypes 0 with a purchase business sends [1, 3], sell or allocate sends [2,
        // 3], and any other type sends no signTypes key.
        if (signTypes == 4) {
            // 签到
            params["signTypes"] = intArrayOf(4)
        } else if (signTypes == 5) {
            // 签退
            params["signTypes"] = intArrayOf(5)
        } else {
            if (BusinessHelper.isPurchase(businessType)) {
                params["signTypes"] = intArrayOf(1, 3)
            } else if (BusinessHelper.isSell(businessType) || BusinessHelper.isAllocate(businessType)) {
                params["signTypes"] = intArrayOf(2, 3)
            }
        }

        // The lambdas are the request body, error handler, start hook showing the loading dialog,
        // and finish hook hiding it.
        rxLifeScope.launch({
            val list = RxBaseHttp.postJson("/api/wap/driver/sign/info")
                .addAll(params)
                .toParser(object : BaseResponseParser<CheckPoint>() {})
                .await()
            adapter.setList(list.list)

            // 显示围栏
            val boundsLatLngs = arrayListOf<LatLng>()
            for (i in list.list!!.indices) {
                val point = list.list!![i]
                // Each point is collected for the bounds and also gets its own marker and fence
                // circle.
                val mLatLng = LatLng(point.latitude, point.longitude)
                boundsLatLngs.add(mLatLng)
                val mMarkerOptions = MarkerOptions()
                mMarkerOptions.position(mLatLng)
                mMarkerOptions.title(point.pointName)
                mMarkerOptions.snippet("半径:" + point.radius + "米")
                mMarkerOptions.draggable(false)
                // The marker bitmap is decoded again for every point in the list.
                mMarkerOptions.icon(
                    BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(
                            resources,
                            R.mipmap.ic_location_marker
                        )
                    )
                )
                mMarkerOptions.setFlat(true) // 设置GPS marker图标是否贴地显示，默认为false，即marker的标识图片所显示的平面平行于屏幕。
                // center：中心点对应的经纬度。
                //radius：半径，单位米。
                //fillColor：圆形填充区域颜色。
                //strokeColor：圆形边框颜色。
                // strokeWidth：圆形边框的宽度。
                aMap.addMarker(mMarkerOptions)?.showInfoWindow() // 设置默认显示一个infowinfow
                // The radius is in metres, so a point with radius 200 draws a 200 m circle around
                // its centre.
                val centerCircle = CircleOptions()
                    .center(mLatLng)
                    .radius(point.radius.toDouble())
                    .fillColor(ContextCompat.getColor(mActivity, R.color.color_330152d9))
                    .strokeColor(ContextCompat.getColor(mActivity, R.color.color_EFEFEF))
                    .strokeWidth(5f)
                aMap.addCircle(centerCircle)
            }
            // Runs after all markers and circles have been added, fitting the camera to every
            // point from this response.
            zoomToSpan(boundsLatLngs)
        }, {
            ToastUtil.showShort(it.getMsgDesc())
        }, {
            showLoadingDialog(getStringXml(R.string.loading), false)
        }, {
            hideLoadingDialog()
        })
    }

    // 显示当前位置
    private fun showCurrentLocation() {
        // The listener only records the position and ignores errors; the map's own location layer
        // draws the dot.
        LocationManager.startContinuousLocation(object : LocationManager.MapLocationListener {
            override fun onLocationChanged(aMapLocation: AMapLocation) {
                // 开始位置
                latLng = LatLng(aMapLocation.latitude, aMapLocation.longitude)
            }

            override fun onLocationError(error: String) {}
        })
    }

    /**
     * 根据打卡点位置缩放到合适级别
     */
    internal fun zoomToSpan(pointList: List<LatLng>) {
        // With an empty list the camera keeps its current position and zoom.
        if (pointList.size > 0) {
            val bounds: LatLngBounds = getLatLngBounds(pointList)
            // The 50 is padding in pixels kept between the bounds and the map edges.
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50)) //第2个参数为四周留空宽度
        }
    }

    /**
     * Example: points (30.1, 120.2) and (30.3, 120.1) give a south-west corner of (30.1, 120.1)
     * and a north-east corner of (30.3, 120.2).
     */
    private fun getLatLngBounds(pointList: List<LatLng>): LatLngBounds {
        val b = LatLngBounds.builder()
        for (p in pointList) {
            b.include(p)
        }
        return b.build()
    }

    override fun onResume() {
        super.onResume()
        // The MapView must be resumed alongside the activity or it stops drawing.
        findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        // Pauses map rendering in step with the activity.
        findViewById<MapView>(R.id.mapView).onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets the MapView store its state in the same bundle it reads back in onCreate.
        findViewById<MapView>(R.id.mapView).onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 高德地图生命周期同步
        findViewById<MapView>(R.id.mapView).onDestroy()
        // Stops the continuous location started in showCurrentLocation.
        LocationManager.destroyLocation()
    }
}
