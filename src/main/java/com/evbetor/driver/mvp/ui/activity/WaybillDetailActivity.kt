/*
 * Shows a waybill's detail web page in an X5 web view and serves as the native side of that page.
 * The page is loaded from the "h5URL" domain, with the waybill's identifiers and the user's bearer
 * token in the query. If the main frame fails, it loads a second address once. Page scripts call
 * the AndroidInterface object, registered as "qy", to open native screens, dial, share images,
 * start check-in or pass WeChat pay data to the presenter. The view getters expose the waybill,
 * the last page data and the last position, and showCheckPoint, startWXPay and refreshData carry
 * results on to the next step or back into the page.
 */
package com.evbetor.driver.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.rxLifeScope

import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.blankj.utilcode.util.DeviceUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBar
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.FileUtil
import com.evbetor.baselib.util.LogUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.baselib.widget.WebProgress
import com.evbetor.baselib.widget.X5WebView
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.common.manager.LocationManager
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.msgDesc
import com.evbetor.driver.common.util.DownloadSaveImg
import com.evbetor.driver.mvp.contract.WaybillDetailContract
import com.evbetor.driver.mvp.model.WaybillDetailModel
import com.evbetor.driver.mvp.model.entity.CheckPoint
import com.evbetor.driver.mvp.model.entity.PayInfo
import com.evbetor.driver.mvp.model.entity.PayInfoWeChat
import com.evbetor.driver.mvp.model.entity.WayBillH5
import com.evbetor.driver.mvp.model.entity.Waybill
import com.evbetor.driver.mvp.presenter.WaybillDetailPresenter
import com.evbetor.driver.mvp.ui.dialog.THDialog
import com.evbetor.driver.mvp.ui.waybill.activity.ConfirmDeliveryMapActivity
import com.evbetor.driver.mvp.ui.waybill.activity.ConfirmDeliveryPayActivity
import com.evbetor.driver.mvp.ui.waybill.activity.SettlementListActivity

import java.io.File

import me.jessyan.retrofiturlmanager.RetrofitUrlManager

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

/**
 * Bound to one Waybill taken from the launch extras; that object feeds the page URL, the detail
 * request and every native screen opened from the page.
 */
class WaybillDetailActivity : BaseActivity<WaybillDetailContract.IWaybillDetailView, WaybillDetailPresenter>(), WaybillDetailContract.IWaybillDetailView {

    /**
     * Set from the "waybill" extra in getBundleExtras, and it must be set before initViewAndData
     * builds the URL from it.
     */
    private lateinit var waybill: Waybill
    /**
     * Created in initViewAndData and set back to null in onDestroy, so every use goes through ?.
     */
    private var mWebView: X5WebView? = null
    /**
     * Page data from the latest signNoPicData call; getWayBillH5 returns it and showCheckPoint
     * compares its materialCode, so it must be set before the location flow starts.
     */
    private var wayBillH5: WayBillH5? = null
    /**
     * True once a main-frame load has failed; cleared when any page starts and read in
     * onPageFinished to decide whether the web container is shown.
     */
    private var iLoadError = false
    /**
     * Limits the fallback address to one load per activity; if that load also fails, the container
     * stays hidden.
     */
    private var iReload = false
    /**
     * Filled by the one-shot location fix and read by getCurrentLatLng and showCheckPoint.
     */
    private var currentLatLng: LatLng? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_waybill_detail
    }

    override fun getBundleExtras(extras: Bundle?) {
        // The extra is required here, because the not-null assertion runs before any URL is built.
        waybill = extras?.getParcelable("waybill")!!
    }

    override fun initViewAndData() {
        //沉浸式状态栏
        setFullScreen()

        // Needed for onEvent to receive refresh strings; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this)

        findViewById<QMUITopBar>(R.id.top_bar).addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { finish() }
        // The spacer is sized to the status bar height because the full-screen layout draws behind
        // the status bar.
        findViewById<RelativeLayout>(R.id.rl_status_bar).layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        findViewById<RelativeLayout>(R.id.rl_status_bar).layoutParams.height =
                QMUIStatusBarHelper.getStatusbarHeight(getMActivity())
        // The TBS settings are applied before the X5 web view below is created.
        val map = HashMap<String, Any>()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)

        // Created with the application context and added to web_view_parent in code, which is why
        // onDestroy removes it from that parent before destroying it.
        mWebView = X5WebView(applicationContext, null)
        findViewById<FrameLayout>(R.id.web_view_parent).addView(
                mWebView,
                FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        )

        // Page scripts reach the methods of AndroidInterface as qy.methodName(...); only methods
        // marked @JavascriptInterface are visible to them.
        mWebView?.addJavascriptInterface(AndroidInterface(), "qy")
        val h5Url = getH5Url()
        // Only the part before "&token=" is logged, so the bearer token and every parameter after
        // it stay out of the log.
        LogUtil.e(TAG, "waybillUrl:${h5Url.substringBefore("&token=")}")
        mWebView?.loadUrl(h5Url)

        findViewById<WebProgress>(R.id.progressBar).show()
        findViewById<WebProgress>(R.id.progressBar).setColor(
                ContextCompat.getColor(
                        getMActivity(),
                        R.color.color_main
                )
        )
        // Highest progress seen so far; the bar only moves forward, e.g. reports of 40 then 25
        // leave it at 40.
        var oldProgress = 0
        mWebView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(webView: WebView, newProgress: Int) {
                if (newProgress >= oldProgress) {
                    oldProgress = newProgress
                    findViewById<WebProgress>(R.id.progressBar).setWebProgress(newProgress)
                }
            }
        }

        mWebView?.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Reset at every start, including the fallback load, so only a failure of the
                // current load counts.
                iLoadError = false
            }

            override fun onPageFinished(webview: WebView?, url: String?) {
                super.onPageFinished(webview, url)
                // On failure the container stays hidden and ll_top is left as it is; ll_top is
                // hidden only after a clean load.
                if (iLoadError) {
                    findViewById<FrameLayout>(R.id.web_view_parent).visibility = View.GONE

                } else {
                    // Clears the back history after each clean load, so back navigation does not
                    // return to a failed page or to the address before the fallback.
                    mWebView?.clearHistory()
                    findViewById<LinearLayout>(R.id.ll_top).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.web_view_parent).visibility = View.VISIBLE
                }
            }

            override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // On API 23 and above the request-based overload below reports errors and can tell
                // main-frame failures apart, so this older overload acts only on earlier versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return
                loadSpareH5()
            }

            override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // Only main-frame failures switch to the fallback; a failing image or script
                // inside the page is ignored.
                if (request?.isForMainFrame == true) {
                    loadSpareH5()
                }
            }

        }
    }

    /**
     * Hides the container and sets the error flag first, so onPageFinished for the failed load
     * keeps the container hidden. The fallback load then clears the flag again in onPageStarted.
     */
    private fun loadSpareH5() {
        findViewById<FrameLayout>(R.id.web_view_parent).visibility = View.GONE
        iLoadError = true
        if (!iReload) {
            iReload = true
            mWebView?.loadUrl(getH5SparUrl())
        }
    }

    private fun getH5Url(): String {
        // The main address is the domain registered under "h5URL" in RetrofitUrlManager.
        return getUrl(RetrofitUrlManager.getInstance().fetchDomain("h5URL"))
    }

    private fun getH5SparUrl(): String {
        // The fallback address is parsed with toHttpUrlOrNull, so getUrl receives an HttpUrl for
        // both addresses.
        return getUrl("https://hybrid.example/".toHttpUrlOrNull())
    }


    /**
     * Chooses the page by subBusinessNo. A null or empty value gives driver/waybill with the
     * eachOther tag; any other value gives driver/waybillSpell with subBusinessNo. The path is
     * appended straight after the address's string form, so the address has to end in a slash.
     */
    private fun getUrl(serviceAddress: HttpUrl?): String {
        return if (waybill.subBusinessNo.isNullOrEmpty()) {
            // eachOther takes the second comma-separated entry of showTags: "A,B,C" gives "B". A
            // single entry, or an empty or null showTags, leaves it null, and the template then
            // writes "null".
            var showTags: String? = null
            waybill.showTags?.apply {
                if (this.isNotEmpty()) {
                    val split = this.split(",")
                    if (split.size > 1) {
                        showTags = split[1]
                    }
                }
            }
            "${serviceAddress}driver/waybill?transBillNo=${waybill.transBillNo}" +
                    "&deviceId=${DeviceUtils.getAndroidID()}" +
                    "&token=Bearer ${UserManager.getInstance().user.access_token}" +
                    "&eachOther=$showTags" +
                    "&offlineBill=${waybill.offlineBill}" +
                    "&sourceSocialCode=${waybill.sourceSocialCode}"
        } else {
            "${serviceAddress}driver/waybillSpell?transBillNo=${waybill.transBillNo}" +
                    "&deviceId=${DeviceUtils.getAndroidID()}" +
                    "&token=Bearer ${UserManager.getInstance().user.access_token}" +
                    "&subBusinessNo=${waybill.subBusinessNo}" +
                    "&offlineBill=${waybill.offlineBill}" +
                    "&sourceSocialCode=${waybill.sourceSocialCode}"
        }

    }


    /**
     * Methods called by page scripts. They do not run on the UI thread, so most of them post their
     * work with runOnUiThread before touching views or starting screens.
     */
    inner class AndroidInterface {

        /**
         * 返回
         */
        @JavascriptInterface
        fun goBack() {
            finish()
        }

        /**
         * 退出登录
         */
        @JavascriptInterface
        fun quit() {
            // Sends the app's UserInfoExpiredReceiver action for logout; setPackage limits
            // delivery to receivers inside this app.
            val intent = Intent("com.evbetor.driver.UserInfoExpiredReceiver")
            intent.setPackage(packageName)
            sendBroadcast(intent)
        }

        /**
         * 拨打电话
         */
        @JavascriptInterface
        fun tel(tel: String) {
            // The permission result arrives later; the dial dialog appears only when every
            // requested permission, here just CALL_PHONE, is granted.
            getMActivity().runOnUiThread {
                XXPermissions.with(getMActivity())
                        .permission(Permission.CALL_PHONE)
                        .request(object : OnPermissionCallback {
                            override fun onGranted(
                                    permissions: MutableList<String>,
                                    allGranted: Boolean
                            ) {
                                if (allGranted) {
                                    showTelDialog(tel)
                                }
                            }

                            override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                                ToastUtil.showShort("权限未获取")
                            }

                        })
            }
        }

        /**
         * 地图位置
         */
        @JavascriptInterface
        fun addressData(json: String) {
            getMActivity().runOnUiThread {
                // Parsed into a local used only for the map screen; it does not replace the
                // wayBillH5 field.
                val wayBillH5 = Gson().fromJson(json, WayBillH5::class.java)
                showMap(wayBillH5)
            }
        }

        /**
         * 添加过磅信息
         */
        @JavascriptInterface
        fun poundData(json: String?) {
            getMActivity().runOnUiThread {
                // AddPoundActivity takes the waybill's detail map with its parties flattened in, as the waybill screen gives it.
                rxLifeScope.launch({
                    // Loads the waybill's detail as a map keyed by field name, using the same
                    // three identifiers that the page URL carries.
                    val map = RxBaseHttp.postJson("/api/wap/driver/transbill/getTransBillInfo").add("transBillNo", waybill.transBillNo)
                        .add("offlineBill", waybill.offlineBill).add("sourceSocialCode", waybill.sourceSocialCode)
                        .toParser(object : BaseResponseParser<HashMap<String, Any?>>() {}).await()
                    // Copies each nested object's entries to the top level: if driverInfoVo holds
                    // driverName, map["driverName"] now exists too. On duplicate keys the later
                    // names in this list win. An entry that is missing or not a HashMap throws at
                    // the cast, and the error lambda turns that into a toast.
                    listOf("driverInfoVo", "carInfoVo", "carrierVO", "consignerComnpanyVo", "recipientCompanyVo", "transBillExtendVo", "transBillSettleVo")
                        .forEach { map.putAll(map[it] as HashMap<String, Any?>) }
                    startActivity(Intent(getMActivity(), AddPoundActivity::class.java)
                        .putExtra("wayBillH5", Gson().fromJson(json, WayBillH5::class.java)).putExtra("waybillDetailMap", map))
                }, { ToastUtil.showShort(it.msgDesc) })
            }
        }

        /**
         * 签到信息
         */
        @JavascriptInterface
        fun signData(json: String?) {
            getMActivity().runOnUiThread {
                // A noticeType of "rec" maps to PURCHASE; any other value, including null, maps to
                // SELL.
                val wayBillH5 = Gson().fromJson(json, WayBillH5::class.java)
                val intent = Intent(getMActivity(), CheckPointActivity::class.java)
                intent.putExtra("socialCreditCode", wayBillH5.socialCreditCode)
                intent.putExtra("materialCode", wayBillH5.materialCode)
                if (wayBillH5.noticeType == "rec") {
                    intent.putExtra("businessType", "PURCHASE")
                } else {
                    intent.putExtra("businessType", "SELL")
                }
                startActivity(intent)
            }
        }

        /**
         * 签到，提交签到地址信息
         */
        @JavascriptInterface
        fun signNoPicData(json: String?) {
            getMActivity().runOnUiThread {
                // Stored in the field, not in a local, because check-in later reads it through
                // getWayBillH5 and showCheckPoint.
                wayBillH5 = Gson().fromJson(json, WayBillH5::class.java)
                // getLocation runs only when both location permissions are granted; a partial
                // grant does not start it.
                XXPermissions.with(getMActivity())
                        .permission(Permission.ACCESS_COARSE_LOCATION)
                        .permission(Permission.ACCESS_FINE_LOCATION)
                        .request(object : OnPermissionCallback {
                            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                                if (all) getLocation()
                            }

                            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                                ToastUtil.showShort("定位权限被拒绝，无法进行签到")
                            }

                        })
            }
        }

        /**
         * 上传GPS信息
         */
        @JavascriptInterface
        fun signGpsData(json: String?) {
            getMActivity().runOnUiThread {
                // Goes through the private startActivity helper, which also passes the waybill and
                // copies its subBusinessNo into the page data.
                startActivity(json, SignGpsActivity::class.java)
            }
        }

        /**
         * 上传照片
         */
        @JavascriptInterface
        fun signPicData(json: String?) {
            getMActivity().runOnUiThread {
                // CheckPhotoActivity takes the bill, the company, the material and the side as strings.
                val wayBillH5 = Gson().fromJson(json, WayBillH5::class.java)
                // Unlike the helper-based handlers, this does not pass the waybill; the bill
                // number comes from the page data.
                startActivity(Intent(getMActivity(), CheckPhotoActivity::class.java).putExtra("transBillNo", wayBillH5.transBillNo)
                    .putExtra("socialCreditCode", wayBillH5.socialCreditCode).putExtra("materialCode", wayBillH5.materialCode)
                    .putExtra("businessType", if (wayBillH5.noticeType == "rec") "PURCHASE" else "SELL"))
            }
        }

        /**
         * 上传图片
         */
        @JavascriptInterface
        fun signImgData(json: String?) {
            getMActivity().runOnUiThread {
                // Same helper path as signGpsData, with RepeatCheckActivity as the target.
                startActivity(json, RepeatCheckActivity::class.java)
            }
        }

        /**
         * 基本信息页面
         */
        @JavascriptInterface
        fun informationData(json: String?) {
            getMActivity().runOnUiThread {
                startActivity(json, CustomInfoActivity::class.java)
            }
        }


        /**
         * 调用微信支付
         */
        @JavascriptInterface
        fun dzPayData(json: String?) {
            getMActivity().runOnUiThread {
                // The page sends a JSON object. payWay must equal "wechat" exactly; any other
                // value or a missing key stops with a toast.
                val map = Gson().fromJson<HashMap<String, Any>>(
                        json, object : TypeToken<HashMap<String, Any>>() {}.type
                )
                if (map["payWay"] != "wechat") {
                    ToastUtil.showShort("请选择微信支付")
                    return@runOnUiThread
                }
                // The whole parsed map goes to the presenter unchanged.
                mPresenter?.getDzPayInfo(map)
            }

        }

        @JavascriptInterface
        fun supplementaryPayData(json: String?) {
            getMActivity().runOnUiThread {
                val map = Gson().fromJson<HashMap<String, Any>>(
                        json, object : TypeToken<HashMap<String, Any>>() {}.type
                )
                if (map["payWay"] != "wechat") {
                    ToastUtil.showShort("请选择微信支付")
                    return@runOnUiThread
                }
                // Same checks as dzPayData; only the presenter call differs.
                mPresenter?.getSupplementaryPayInfo(map)
            }
        }

        /**
         * 保存图片
         */
        @JavascriptInterface
        fun savePicData(json: String?) {
            getMActivity().runOnUiThread {
                val wayBillH5 = Gson().fromJson(json, WayBillH5::class.java)
                // Only the src field of the page data is used.
                DownloadSaveImg.donwloadImg(getMActivity(), wayBillH5.src)
            }

        }


        /**
         * 分享磅单
         */
        @JavascriptInterface
        fun shareImage(base64Img: String?) {

            getMActivity().runOnUiThread {
                try {
                    // The loading dialog covers the decoding and the file write, and both run on
                    // the UI thread.
                    showLoadingDialog(getStringXml(R.string.loading), false)
                    val decodedString = Base64.decode(base64Img, Base64.DEFAULT)
                    val bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                    // Millisecond-based file names keep earlier shared images from being
                    // overwritten.
                    val path =
                            FileUtil.getExternalFilesDir() + "/image/" + System.currentTimeMillis() + ".png"
                    FileUtil.saveBitmap(bitmap, path)
                    hideLoadingDialog()
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.type = "image/*"
                    // The file is shared as a content URI through the app's FileProvider
                    // authority, so the path must lie in a directory that provider exposes.
                    intent.putExtra(
                            Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(getMActivity(), "com.evbetor.driver.fileProvider", File(path))
                    )
                    startActivity(Intent.createChooser(intent, "磅单分享"));
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtil.showShort(e.message)
                    hideLoadingDialog()
                }
            }

        }

        /**
         * 添加图片
         */
        @JavascriptInterface
        fun moreImgData(json: String?) {
            getMActivity().runOnUiThread {
                // A plain substring test on the raw JSON: any occurrence of settleInfo, as a key
                // or a value, opens the settlement list.
                if (json!!.contains("settleInfo")) {
                    startActivity(json, SettlementListActivity::class.java)
                } else {
                    startActivity(json, UploadMultipleImageActivity::class.java)
                }
            }
        }

        /**
         * 确认GPS送达
         */
        @JavascriptInterface
        fun confirmGpsData(json: String?) {
            getMActivity().runOnUiThread {
                val wayBillH5 = Gson().fromJson(json, WayBillH5::class.java)
                rxLifeScope.launch(
                        {
                            // The server decides the next step from the bill number alone.
                            val status = RxBaseHttp.postJson("/app/v2/business/location/canConfirmDelivery")
                                    .add("businessNo", waybill.transBillNo)
                                    .toParser(object : BaseResponseParser<String>() {})
                                    .await()
                            // UNPAID opens the pay step and PAID opens the map step. Any other
                            // status opens nothing; the loading dialog is still shown and then
                            // hidden.
                            if (status == "UNPAID") {
                                val intent = Intent(getMActivity(), ConfirmDeliveryPayActivity::class.java)
                                intent.putExtra("wayBillH5", wayBillH5)
                                startActivity(intent)
                            } else if (status == "PAID") {
                                val intent = Intent(getMActivity(), ConfirmDeliveryMapActivity::class.java)
                                intent.putExtra("wayBillH5", wayBillH5)
                                startActivity(intent)
                            }
                        },
                        { t -> ToastUtil.showShort(t.msgDesc) },
                        { showLoadingDialog(getStringXml(R.string.loading), false) },
                        { hideLoadingDialog() }
                )
            }
        }


    }

    /**
     * Strings posted on the EventBus arrive here on the main thread. Only "refreshWaybillDetail"
     * is acted on, by calling the page's appRefresh function.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: String) {
        if (TextUtils.equals(data, "refreshWaybillDetail")) {
            mWebView?.loadUrl("javascript:appRefresh()")
        }
    }

    /**
     * Shared launcher for page actions. The parsed page data gets the waybill's subBusinessNo, and
     * both objects go out as the wayBill and wayBillH5 extras. It overloads Activity.startActivity
     * by its two-argument signature.
     */
    private fun <T> startActivity(json: String?, cls: Class<T>) {
        val wayBillH5 = Gson().fromJson(json, WayBillH5::class.java)
        wayBillH5.subBusinessNo = waybill.subBusinessNo
        val intent = Intent(getMActivity(), cls)
        intent.putExtra("wayBill", waybill)
        intent.putExtra("wayBillH5", wayBillH5)
        startActivity(intent)
    }

    private fun showMap(wayBillH5: WayBillH5) {
        val intent = Intent(getMActivity(), MapActivity::class.java)
        // The company name becomes the map title, and the coordinates come straight from the page
        // data.
        intent.putExtra("title", wayBillH5.companyName)
        intent.putExtra("latitude", wayBillH5.Latitude)
        intent.putExtra("longitude", wayBillH5.Longitude)
        startActivity(intent)
    }

    /**
     * Start of the check-in chain: one fix goes into currentLatLng, then the presenter is asked
     * for check points, which arrive in showCheckPoint. The loading dialog shown here is closed in
     * this method only on a location error or when GPS is off.
     */
    private fun getLocation() {
        showLoadingDialog(getStringXml(R.string.loading_sign_in), false)
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
        // Only the GPS provider is checked; when it is off, the user is offered the location
        // settings and no fix is attempted.
        val isGPS = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
        if (isGPS) {
            LocationManager.startOneLocation(object : LocationManager.MapLocationListener {
                override fun onLocationError(error: String) {
                    hideLoadingDialog()
                    ToastUtil.showShort("定位失败：$error")
                }

                override fun onLocationChanged(aMapLocation: AMapLocation) {
                    // The position must be set before getCheckPoint, because showCheckPoint
                    // measures from it and getCurrentLatLng asserts that it is not null.
                    currentLatLng = LatLng(aMapLocation.latitude, aMapLocation.longitude)
                    mPresenter?.getCheckPoint()
                }

            })

        } else {
            hideLoadingDialog()
            THDialog(getMActivity()).setTitle("提示")
                    .setMessage("GPS未开启，是否马上去设置？")
                    .setOnMessageListener(object : OnMessageDialogListener {
                        override fun onYesListenr() {
                            val intent = Intent()
                            intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                            startActivity(intent)
                        }

                        override fun onNoListener() {
                            ToastUtil.showShort("请打开PGS后，再进行签到!")
                        }

                    })
                    .showDialog()
        }

    }

    private fun showTelDialog(telNum: String?) {
        // An empty or null number shows nothing.
        if (TextUtils.isEmpty(telNum)) {
            return
        }
        THDialog(this).setTitle("提示")
                .setMessage("是否拨打$telNum")
                .setCancel("取消")
                .setSubmit("拨打")
                .setOnMessageListener(object : OnMessageDialogListener {
                    override fun onYesListenr() {
                        // ACTION_CALL dials without a further prompt, which is why tel requests
                        // CALL_PHONE before this dialog opens.
                        val intent = Intent(Intent.ACTION_CALL)
                        val data = Uri.parse("tel:$telNum")
                        intent.data = data
                        startActivity(intent)
                    }

                    override fun onNoListener() {

                    }

                }).showDialog()
    }

    override fun initClick() {

    }

    override fun createPresenter(): WaybillDetailPresenter {
        return WaybillDetailPresenter(WaybillDetailModel())
    }

    override fun getWaybill(): Waybill {
        return waybill
    }

    override fun getWayBillH5(): WayBillH5 {
        // Asserts the field set by signNoPicData, so it is valid only after a check-in request
        // from the page.
        return wayBillH5!!
    }

    override fun getCurrentLatLng(): LatLng {
        // Asserts the fix stored in getLocation, so it is valid only after a location has arrived.
        return currentLatLng!!
    }

    /**
     * Walks the points in list order and measures the straight-line distance, in metres, from the
     * current fix to each one. The first point in range decides the outcome, whether or not its
     * material check passes.
     */
    override fun showCheckPoint(checkPoint: CheckPoint?) {
        var iSign = false
        // only the first check point in range is used
        for (i in checkPoint?.list?.indices!!) {
            val point = checkPoint!!.list!![i]
            val distance = AMapUtils.calculateLineDistance(currentLatLng, LatLng(point.latitude, point.longitude))
            // Strict comparison: a distance of 150 with a radius of 200 is in range, and a
            // distance of exactly 200 is not.
            if (distance < point.radius) {
                iSign = true
                // Passes when the point lists no materials, lists the page's materialCode, or
                // lists "ALL". A mismatch still ends the loop at the break below, even if a later
                // point would match.
                if (point.materialCodeList.isNullOrEmpty() || point.materialCodeList!!.contains(wayBillH5?.materialCode)
                        || point.materialCodeList!!.contains("ALL")) {
                    mPresenter?.ordinaryCheckIn(point.id)
                } else {
                    hideLoadingDialog()
                    ToastUtil.showShort("物料校验错误")
                }
                break
            }
        }
        // Reached when the list is empty or no point is close enough.
        if (!iSign) {
            hideLoadingDialog()
            ToastUtil.showShort("不在签到范围内")
        }
    }

    override fun startWXPay(payInfo: PayInfo?) {
        // orderString carries the WeChat order as JSON; its fields are copied one to one into the
        // PayReq, with the timestamp turned into a string.
        val payInfoWeChat: PayInfoWeChat =
                Gson().fromJson(payInfo?.orderString, PayInfoWeChat::class.java)
        val msgApi =
                WXAPIFactory.createWXAPI(getMActivity(), "YOUR_WECHAT_APP_ID")

        msgApi.registerApp("YOUR_WECHAT_APP_ID")

        val request = PayReq()
        request.appId = payInfoWeChat.appid
        request.partnerId = payInfoWeChat.partnerid
        request.prepayId = payInfoWeChat.prepayid
        request.packageValue = payInfoWeChat.packageX
        request.nonceStr = payInfoWeChat.noncestr
        request.timeStamp = payInfoWeChat.timestamp.toString()
        request.sign = payInfoWeChat.sign
        msgApi.sendReq(request)
        // Runs as soon as the request is handed to WeChat, not after the payment finishes, and
        // tells the page which combined order to check.
        mWebView?.loadUrl("javascript:checkPayStatus('${payInfo?.combineOrderNo}')")
    }

    override fun refreshData() {
        // Reuses the EventBus handler, so refreshData and the refresh event both end in the page's
        // appRefresh.
        onEvent("refreshWaybillDetail")
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key first steps back through the web view's history; only when no history is
        // left does the activity handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView?.canGoBack()!!) {
            mWebView?.goBack() //goBack()表示返回WebView的上一页面
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Unregistered first, so no refresh event reaches the web view during teardown; the view
        // is then detached, destroyed and cleared before the base class runs.
        EventBus.getDefault().unregister(this)
        findViewById<FrameLayout>(R.id.web_view_parent).removeAllViews()
        mWebView?.destroy()
        mWebView = null
        super.onDestroy()
    }

}
