/*
 * Shows the vehicle's last reported position next to the waybill's delivery point and lets the
 * driver submit that position to confirm delivery. getData fetches the delivery location and range
 * once, then the vehicle trajectory on every call, and hands both to showMarker. showMarker
 * redraws the markers and range circle, classifies the outcome into statusType and calls
 * showButtonView to set the buttons and warnings. The left button posts statusType, the vehicle
 * coordinates and the distance, then broadcasts a refresh event and closes; the right button runs
 * getData again. The MapView receives the activity's lifecycle callbacks.
 */
package com.evbetor.driver.mvp.ui.waybill.activity

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.rxLifeScope
import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.UiSettings
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.mvp.model.entity.LoadVehicleTrajectory
import com.evbetor.driver.mvp.model.entity.WayBillH5
import com.evbetor.driver.mvp.ui.waybill.dialog.LocationUnusualDialog
import org.greenrobot.eventbus.EventBus
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class ConfirmDeliveryMapActivity : BaseActivity1() {
    /**
     * Last trajectory result, or null until a load succeeds; lat and lon are integer strings
     * divided by 600000 before use. A failed reload leaves the previous value in place.
     */
    var loadVehicleTrajectory: LoadVehicleTrajectory? = null
    /**
     * Delivery location response, fetched only once by getData; later retries reuse it and refetch
     * only the vehicle position.
     */
    private var addressMap: HashMap<String, Any>? = null

    /**
     * Required extra: the !! in getBundleExtras throws if "wayBillH5" is absent.
     */
    lateinit var wayBillH5: WayBillH5
    /**
     * Overlays are kept so showMarker can remove them before drawing again.
     */
    private var circle: Circle? = null
    private val markerList = mutableListOf<Marker>()
    private lateinit var aMap: AMap
    private var zoom = 14f
    /**
     * Straight-line metres from vehicle to recipient, or 0 when either point is missing; submit
     * omits deviateDistance while it is 0.
     */
    var distance = 0f
    /**
     * 0 before any result, 1 within range, 2 out of range or recipient coordinates missing, 3 no
     * vehicle position; it drives showButtonView, the submitted abnormalityType and the right
     * button.
     */
    var statusType = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_confirm_delivery_map
    }

    override fun getBundleExtras(extras: Bundle?) {
        wayBillH5 = extras?.getParcelable("wayBillH5")!!
    }

    override fun initViewAndData() {
        findViewById<QMUITopBar>(R.id.top_bar).setTitle("获取位置")
        findViewById<QMUITopBar>(R.id.top_bar).addLeftImageButton(R.mipmap.ic_back_black, 0)
            .setOnClickListener { finish() }
        getData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //privacyShow：隐私权政策是否弹窗展示告知用户
        //privacyContainSdk:是否包含SDK
        AMapLocationClient.updatePrivacyShow(getMActivity(), true, true)

        //privacyAgree：隐私权政策是否已取得用户同意
        AMapLocationClient.updatePrivacyAgree(getMActivity(), true)

        findViewById<MapView>(R.id.mapView).onCreate(savedInstanceState) // 此方法必须重写
        // aMap is assigned only after super.onCreate, so showMarker must not run before this line.
        aMap = findViewById<MapView>(R.id.mapView).map
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
        val uiSettings: UiSettings? = aMap.uiSettings
        uiSettings?.isZoomControlsEnabled = false

    }

    override fun initClick() {
        findViewById<QMUIRoundButton>(R.id.btn_left).setOnClickListener {
            // The four lambdas are the request body, the error handler, and the start and end
            // hooks that show and hide the loading dialog.
            rxLifeScope.launch({
                val requestBody = HashMap<String, Any?>()
                requestBody["businessNo"] = wayBillH5.transBillNo
                requestBody["socialCreditCode"] = wayBillH5.socialCreditCode
                // Shifts the state down by one: 1, 2, 3 become abnormalityType 0, 1, 2; state 0
                // sends no type.
                when (statusType) {
                    1 -> requestBody["abnormalityType"] = 0
                    2 -> requestBody["abnormalityType"] = 1
                    3 -> requestBody["abnormalityType"] = 2
                    else -> {}
                }
                // toIntOrNull turns a missing or non-integer coordinate into null instead of
                // throwing, so the key is sent as null; for example "18000000" becomes 30.0.
                requestBody["vehicleLongitude"] = loadVehicleTrajectory?.lon?.toIntOrNull()?.div(600000.0)
                requestBody["vehicleLatitude"] = loadVehicleTrajectory?.lat?.toIntOrNull()?.div(600000.0)
                if (distance != 0F)
                    // Converts metres to kilometres, for example 2500 m becomes 2.5.
                    requestBody["deviateDistance"] = distance / 1000
                RxBaseHttp.postJson("/app/v2/business/location/updateConfirmDeliveryInformation")
                    .addAll(requestBody)
                    .toParser(UpdateConfirmDeliveryResponseParser()).await()
                ToastUtil.showShort("提交成功")
                // Subscribers listening for this string can reload the waybill before this screen
                // closes.
                EventBus.getDefault().post("refreshWaybillDetail")
                finish()
            }, {
                ToastUtil.showShort(it.getMsgDesc())
            }, {
                showLoadingDialog(getStringXml(R.string.loading), false)
            }, {
                hideLoadingDialog()
            })
        }

        findViewById<QMUIRoundButton>(R.id.btn_right).setOnClickListener {
            // The right button is hidden in state 1, so only states 2 and 3 reload.
            when (statusType) {
                2, 3 -> {
                    getData()
                }
            }
        }
    }

    private fun getData() {
        rxLifeScope.launch({
            if (addressMap == null) {
                addressMap =
                    RxBaseHttp.postJson("/app/v2/business/location/getConfirmDeliveryLocation")
                        .add("socialCreditCode", wayBillH5.socialCreditCode)
                        .add("businessNo", wayBillH5.transBillNo)
                        .toParser(AddressResponseParser()).await()
            }

            val requestBody = HashMap<String, Any?>()
            requestBody["transBillNo"] = wayBillH5.transBillNo
            requestBody["businessType"] = wayBillH5.businessType
            // Any noticeType other than "con", including null, is treated as RECEIVE.
            if (wayBillH5.noticeType.equals("con")) {
                requestBody["rsType"] = "SEND"
            } else {
                requestBody["rsType"] = "RECEIVE"
            }
            requestBody["carNo"] = wayBillH5.carNo
            requestBody["functionEnum"] = "CONFIRM_DELIVERY"
            loadVehicleTrajectory =
                RxBaseHttp.postJson("/api/wap/driver/transbill/loadVehicleTrajectory")
                    .addAll(requestBody)
                    .toParser(TrajectoryResponseParser()).await()
            showMarker()
        }, {
            ToastUtil.showShort(it.getMsgDesc())
            // Redraws even after a failure, using the previous trajectory (state 3 if none). If
            // the address request itself failed, addressMap stays null and showMarker returns
            // without changes.
            showMarker()
        }, {
            showLoadingDialog(getStringXml(R.string.loading), false)
        }, {
            hideLoadingDialog()
        })
    }

    private fun showMarker() {
        // Without the delivery location no state can be chosen, so the screen and buttons stay as
        // they were.
        if (addressMap == null) return
        // Drops the previous circle and markers so retries don't stack them.
        circle?.remove()
        circle = null
        markerList.forEach { it.remove() }
        markerList.clear()
        // Reset so that a distance from an earlier attempt is never submitted after the vehicle
        // position disappears.
        distance = 0f
        val recipientGeoLatitude: Double =
            (addressMap?.get("recipientGeoLatitude")?.toString() ?: "0.0").toDouble()
        val recipientGeoLongitude: Double =
            (addressMap?.get("recipientGeoLongitude")?.toString() ?: "0.0").toDouble()
        val latLngList = mutableListOf<LatLng>()

        val lat = loadVehicleTrajectory?.lat
        val lon = loadVehicleTrajectory?.lon
        // An empty or missing vehicle coordinate means no vehicle marker and state 3.
        if (lat.isNullOrEmpty() || lon.isNullOrEmpty()) {
            statusType = 3
        } else {
            val aLatitude = lat.toInt() / 600000.0; // 先将传递过来的值转成Int型并除600000
            val aLongitude = lon.toInt() / 600000.0; // 再除600000可以得到正确的经纬
            val latLng = LatLng(aLatitude, aLongitude)
            val marker: Marker = aMap.addMarker(
                MarkerOptions()
                    .position(latLng)
                    .icon(
                        BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(
                                resources,
                                R.mipmap.ic_location_marker1
                            )
                        )
                    )
            )
            markerList.add(marker)
            latLngList.add(latLng)

            // 收货坐标缺失时无法计算距离，按超出范围处理
            statusType = if (recipientGeoLatitude != 0.0 && recipientGeoLongitude != 0.0) {
                distance = AMapUtils.calculateLineDistance(
                    LatLng(
                        recipientGeoLatitude,
                        recipientGeoLongitude
                    ), latLng
                )
                // The range is read through toString, so a numeric or string value in the response
                // both parse.
                if (distance > (addressMap!!["confirmDeliveryRange"]).toString().toFloat()) {
                    2
                } else {
                    1
                }
            } else {
                2
            }
        }

        // Buttons are set before the recipient marker is drawn, so state 3 still shows the
        // delivery point and circle.
        showButtonView()

        if (recipientGeoLatitude != 0.0 && recipientGeoLongitude != 0.0) {
            val latLng = LatLng(recipientGeoLatitude, recipientGeoLongitude)
            val options: MarkerOptions = MarkerOptions()
            options.position(latLng)
            options.title((addressMap?.get("recipientAddress")?.toString() ?: ""))
            // The info window shows the address as title and the range in metres as snippet.
            options.snippet("半径:" + addressMap?.get("confirmDeliveryRange") + "米")
            options.draggable(false)
            options.icon(
                BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(
                        resources, R.mipmap.ic_location_marker
                    )
                )
            )
            options.isFlat = true
            val marker = aMap.addMarker(options)
            marker?.showInfoWindow()
            markerList.add(marker)

            circle = aMap.addCircle(
                CircleOptions().center(latLng)
                    .radius((addressMap?.get("confirmDeliveryRange")).toString().toDouble())
                    .fillColor(
                        ContextCompat.getColor(
                            getMActivity(),
                            R.color.color_330152d9
                        )
                    ) // 设置圆形的填充色
                    .strokeColor(
                        ContextCompat.getColor(
                            getMActivity(),
                            R.color.color_EFEFEF
                        )
                    ) // 设置圆形的边框颜色
                    .strokeWidth(5F)
            );


            latLngList.add(latLng)
        }

        // Frames every point drawn in this pass: vehicle, recipient, or both.
        zoomToSpan(latLngList)


    }


    private fun zoomToSpan(latLngList: List<LatLng?>) {
        // With neither point available, the camera keeps its current position and zoom.
        if (latLngList.isNotEmpty()) {
            val bounds = getLatLngBounds(latLngList)
            // The 150 padding keeps markers and the info window away from the map edges.
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150))
        }
    }

    private fun getLatLngBounds(latLngList: List<LatLng?>): LatLngBounds {
        // The bounds grow to enclose every point in the list.
        val b: LatLngBounds.Builder = LatLngBounds.builder()
        for (i in latLngList.indices) {
            b.include(latLngList[i])
        }
        return b.build()
    }

    private fun showButtonView() {
        // State 0 falls through with no change, so the buttons keep their layout defaults until a
        // result arrives.
        when (statusType) {
            // Near the delivery point: only the submit button and a neutral notice are shown.
            1 -> {
                findViewById<QMUIRoundButton>(R.id.btn_left).visibility = View.VISIBLE
                findViewById<QMUIRoundButton>(R.id.btn_left).text = "提交位置信息"

                findViewById<QMUIRoundButton>(R.id.btn_right).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_info).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_info).background = ContextCompat.getDrawable(
                    getMActivity(),
                    R.drawable.shape_radius_10_white
                )
                findViewById<TextView>(R.id.tv_info).text = "系统获取到的车辆位置在送货位置附近，请尽快提交位置信息"
                findViewById<TextView>(R.id.tv_info).setTextColor(
                    ContextCompat.getColor(
                        getMActivity(),
                        R.color.color_333333
                    )
                )
            }
            // Out of range: both buttons are shown, with the same warning inline and in a dialog
            // that reappears after each reload ending in this state.
            2 -> {
                findViewById<QMUIRoundButton>(R.id.btn_left).visibility = View.VISIBLE
                findViewById<QMUIRoundButton>(R.id.btn_left).text = "仍然提交当前位置信息"

                findViewById<QMUIRoundButton>(R.id.btn_right).visibility = View.VISIBLE
                findViewById<QMUIRoundButton>(R.id.btn_right).text = "重新获取车辆位置"
                findViewById<LinearLayout>(R.id.ll_info).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_info).text = """系统获取到的车辆位置不在送达范围内，您可以
1、确保您的车辆在送货位置附近
2、关闭当前页面，10分钟后重新获取位置
3、检查车辆北斗系统是否已开启，并确保开启半小时以上
4、如果您确实已离开送货范围，请提交当前位置信息，可能会产生罚款"""
                LocationUnusualDialog(
                    getMActivity(), "不在送达范围内", """系统获取到的车辆位置不在送达范围内，您可以
1、确保您的车辆在送货位置附近
2、关闭当前页面，10分钟后重新获取位置
3、检查车辆北斗系统是否已开启，并确保开启半小时以上
4、如果您确实已离开送货范围，请提交当前位置信息，可能会产生罚款""".trimIndent()
                ).show()
            }
            // No vehicle position: the left button becomes a skip that still submits, with state 3
            // sent as abnormalityType 2.
            3 -> {
                findViewById<QMUIRoundButton>(R.id.btn_left).visibility = View.VISIBLE
                findViewById<QMUIRoundButton>(R.id.btn_left).text = "跳过(可能罚款)"

                findViewById<QMUIRoundButton>(R.id.btn_right).visibility = View.VISIBLE
                findViewById<QMUIRoundButton>(R.id.btn_right).text = "重新获取车辆位置"
                findViewById<LinearLayout>(R.id.ll_info).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_info).text = """未获取到车辆位置，您可以
1、确保车辆已入网全国网络货运平台全国道路货
运车辆公共监管与服务平台
2、检查车辆北斗系统是否已开启，并确保开启半小时以上
3、重新获取车辆位置
4、如果仍然获取不到您车辆的位置，请点击跳过，跳过后，可能会产生罚款。"""
                LocationUnusualDialog(
                    getMActivity(),
                    "获取位置失败",
                    """未获取到车辆位置，您可以
1、确保车辆已入网全国网络货运平台全国道路货
运车辆公共监管与服务平台
2、检查车辆北斗系统是否已开启，并确保开启半小时以上
3、重新获取车辆位置
4、如果仍然获取不到您车辆的位置，请点击跳过，跳过后，可能会产生罚款。""".trimIndent()
                ).show()
            }
            else -> {}
        }
    }


    override fun onResume() {
        super.onResume()
        // The MapView must get the activity's resume, pause, save and destroy calls to start, stop
        // and release map rendering along with the screen.
        findViewById<MapView>(R.id.mapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.mapView).onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.mapView).onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.mapView).onDestroy() // 此方法必须重写
    }

}
