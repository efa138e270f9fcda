/*
 * Shows one location on an AMap map with a labelled marker. getBundleExtras reads the title,
 * snippet and coordinates. onCreate records the SDK privacy consent, creates the map view, centres
 * the camera on the point and adds a marker whose info window opens at once. The resume, pause,
 * destroy and save-state callbacks pass through to mapView so the map view follows the activity
 * lifecycle.
 */
package com.evbetor.driver.mvp.ui.activity

import android.graphics.BitmapFactory
import android.os.Bundle
import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.base.IPresenter
import com.evbetor.baselib.base.IView
import com.evbetor.driver.R
import kotlinx.android.synthetic.main.activity_map.*

class MapActivity : BaseActivity<IView, IPresenter<IView>>() {

    private lateinit var aMap: AMap
    private var latitude = 0.0
    private var longitude = 0.0
    private var title: String? = null
    private var snippet: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_map
    }

    override fun getBundleExtras(extras: Bundle?) {
        title = extras?.getString("title")
        snippet = extras?.getString("snippet")
        // A launch without extras throws here, and a missing coordinate key reads as 0.0. Past
        // this line extras is known to be non-null, so the next call needs no safe call.
        latitude = extras?.getDouble("latitude")!!
        longitude = extras.getDouble("longitude")
    }

    override fun initViewAndData() {
        top_bar.setTitle("位置信息");

        top_bar.addLeftImageButton(
            R.mipmap.ic_back_black,
            0
        ).setOnClickListener { v -> finish() }
    }

    // The camera and marker use latitude and longitude, so these must already have been read from
    // the extras by the time super.onCreate returns; otherwise the map centres on 0,0.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Privacy display and consent are reported to the AMap SDK before the map view is created.
        AMapLocationClient.updatePrivacyShow(mActivity, true, true)
        AMapLocationClient.updatePrivacyAgree(mActivity, true)

        mapView.onCreate(savedInstanceState)

        aMap = mapView.map
        aMap.uiSettings?.isZoomControlsEnabled = false
        val latLng = LatLng(latitude, longitude)
        val cameraUpdate =
            CameraUpdateFactory.newCameraPosition(CameraPosition(latLng, 16f, 0f, 0f))
        aMap.moveCamera(cameraUpdate)

        val markerOptions = MarkerOptions()
        markerOptions.position(latLng)
        markerOptions.title(title)
        markerOptions.snippet(snippet)
        markerOptions.draggable(false)

        markerOptions.icon(
            BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(
                    resources,
                    R.mipmap.ic_location_marker
                )
            )
        )
        // A flat marker lies on the map surface instead of facing the camera.
        markerOptions.isFlat  = true
        val marker: com.amap.api.maps.model.Marker? = aMap.addMarker(markerOptions)
        // The info window shows the title and snippet without waiting for a tap.
        marker?.showInfoWindow()
    }

    override fun initClick() {
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun createPresenter(): IPresenter<IView>? {
        return null
    }


}
