/*
 * Runs the GPS check-in screen for a waybill: the driver photographs each required item,
 * optionally pays a GPS service fee, and is checked in only when the vehicle's latest position
 * lies inside a configured check-in point. At startup the presenter is asked for the sign
 * configuration, and the view callbacks it drives fill canGpsSign, inUse and checkPoint. The
 * check-in button checks that every photo row is filled, then either opens the payment dialog or
 * fetches the vehicle trajectory. A trajectory result runs a distance test against every point
 * and, on a match, calls checkIn. Payment ends in the same trajectory fetch, and photo rows are
 * filled through the camera, gallery and preview activity results.
 */
package com.evbetor.driver.mvp.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.alipay.sdk.app.PayTask
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.jakewharton.rxbinding2.view.RxView
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.bean.CanGpsSign
import com.evbetor.baselib.util.FileUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.common.helper.OssImageHelper
import com.evbetor.driver.common.manager.AppManager
import com.evbetor.driver.mvp.contract.SignGpsContract
import com.evbetor.driver.mvp.model.entity.CheckPoint
import com.evbetor.driver.mvp.model.entity.LoadVehicleTrajectory
import com.evbetor.driver.mvp.model.entity.PayGoodsInfo
import com.evbetor.driver.mvp.model.entity.PayInfo
import com.evbetor.driver.mvp.model.entity.PayInfoWeChat
import com.evbetor.driver.mvp.model.entity.PayMethod
import com.evbetor.driver.mvp.model.entity.SignDemandDto
import com.evbetor.driver.mvp.model.entity.SignGpsModel
import com.evbetor.driver.mvp.model.entity.WayBillH5
import com.evbetor.driver.mvp.presenter.SignGpsPresenter
import com.evbetor.driver.mvp.ui.adapter.CheckPhotosAdapter
import com.evbetor.driver.mvp.ui.dialog.THDialog

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_sign_gps.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SignGpsActivity : BaseActivity<SignGpsContract.ISignGpsView, SignGpsPresenter>(),
    SignGpsContract.ISignGpsView {
    companion object {
        /**
         * NO_LOCATION and IN_LOCATION pick the branch in noGps, the REQUEST and PHOTO_PREVIEW
         * codes are matched in onActivityResult, and SDK_PAY_FLAG tags the Alipay result message.
         */
        private const val NO_LOCATION = 1002
        private const val IN_LOCATION = 1003
        private const val REQUEST_CAMERA = 1004
        private const val REQUEST_PHOTO = 1005
        private const val PHOTO_PREVIEW = 1006
        private const val SDK_PAY_FLAG = 256
    }

    override fun createPresenter(): SignGpsPresenter {
        return SignGpsPresenter(SignGpsModel())
    }

    /**
     * Set from the launching intent in getBundleExtras, and read for the presenter and for naming
     * uploaded photos.
     */
    private lateinit var wayBillH5: WayBillH5
    private lateinit var adapter: CheckPhotosAdapter
    private var currentLatLng: LatLng? = null
    private var payMethod: MutableList<PayMethod>? = null
    private var payGoodInfos: MutableList<PayGoodsInfo>? = null
    private var combineOrderNo: String? = null
    private var stopThread = false
    private var imgPath: String? = null
    private var inlocation = false
    /**
     * Row index of the tapped camera icon, so that the later preview result is written back into
     * the same row.
     */
    private var takePosition = 0
    /**
     * Its msgKey decides whether the check-in button first asks for payment or goes straight to
     * the trajectory fetch.
     */
    private var canGpsSign: CanGpsSign<Any>? = null
    private var checkPoint: CheckPoint? = null
    /**
     * Id of the check point that matched in getLocation, handed out through getSignPointId.
     */
    private var signPointId: String? = null
    /**
     * Set by showCanGpsSign; showCheckPoint adds photo rows only when it is true, so that callback
     * has to come first.
     */
    private var inUse = false
    private var loadVehicleTrajectory: LoadVehicleTrajectory? = null
    /**
     * Built once on the first payment prompt and reused afterwards, so later prompts only show it
     * again and rebind the icons.
     */
    private var dialog: Dialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_sign_gps
    }

    @SuppressLint("ClickableViewAccessibility", "CheckResult")
    override fun initViewAndData() {
        //EventBus注册
        EventBus.getDefault().register(this)
        top_bar.setTitle("GPS签到")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { finish() }
        btn_check_in.setChangeAlphaWhenPress(true)
        ll_no_gps.visibility = View.VISIBLE
        rv_check_photo.layoutManager = LinearLayoutManager(mActivity)
        rv_check_photo.itemAnimator = DefaultItemAnimator()
        adapter = CheckPhotosAdapter()
        // The footer sits after all photo rows and is not part of adapter.data, so it never counts
        // in the photo check.
        adapter.addFooterView(
            layoutInflater.inflate(
                com.evbetor.driver.R.layout.item_gps_goods,
                rv_check_photo,
                false
            )
        )
        rv_check_photo.adapter = adapter
        showLoadingDialog(getStringXml(R.string.loading), false)
        // The whole flow starts here; nothing else is requested until the presenter answers with
        // the sign config.
        mPresenter?.getSignConfig()
    }

    override fun getBundleExtras(extras: Bundle?) {
        // The screen cannot work without this extra; if it is missing, the !! throws while the
        // activity is starting.
        wayBillH5 = extras?.getParcelable("wayBillH5")!!
    }

    override fun initClick() {
        adapter.addChildClickViewIds(com.evbetor.baselib.R.id.iv_camera)

        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                com.evbetor.baselib.R.id.iv_camera -> {
                    // Stored before the permission request, because the camera and preview results
                    // come back later with no row index.
                    takePosition = position
                    XXPermissions.with(mActivity)
                        .permission(Manifest.permission.CAMERA)
                        .request(object : OnPermissionCallback {
                            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                                // The camera opens only when every requested permission was
                                // granted; a partial grant does nothing.
                                if (all) {
                                    startCamera()
                                }
                            }

                            override fun onDenied(
                                permissions: MutableList<String>,
                                never: Boolean
                            ) {
                                ToastUtil.showShort("权限未获取")
                            }
                        })
                }
            }
        }

        // throttleFirst drops taps that come within 1500 ms of an accepted tap, so one check-in
        // isn't sent twice.
        RxView.clicks(btn_check_in)
            .throttleFirst(1500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The first row without picImgPath stops the tap with a toast; an empty list
                // passes straight through.
                getSignDemandDtoList().forEach {
                    if (it.picImgPath.isNullOrEmpty()) {
                        ToastUtil.showShort("请上传全部照片再签到")
                        return@subscribe
                    }
                }
                // This key means the driver must pay before checking in, so the platform's payment
                // methods are loaded first.
                if (canGpsSign?.msgKey == "GPS_SIGN_DRIVER_NEED_PAY") {
                    mPresenter?.loadPlatform()
                } else {
                    mPresenter?.getLoadVehicleTrajectory()
                }
            }
    }

    /**
     * 判断司机当前是否在签到点位
     */
    private fun getLocation() {
        // Coordinates arrive as scaled integers and are divided by 600000.0 before use as a
        // LatLng.
        val lat = loadVehicleTrajectory!!.lat!!.toInt() / 600000.0
        val lon = loadVehicleTrajectory!!.lon!!.toInt() / 600000.0
        currentLatLng = LatLng(lat, lon)
        // Reset before scanning so that a match from an earlier trajectory can't carry over.
        inlocation = false

        // The first point whose straight-line distance in metres is strictly below its radius
        // wins. For example, 320 m against a 500 m radius matches, while exactly 500 m does not.
        for (it in checkPoint?.list!!) {
            if (AMapUtils.calculateLineDistance(
                    LatLng(
                        it!!.latitude!!,
                        it.longitude!!
                    ), currentLatLng
                ) < it.radius
            ) {
                inlocation = true
                noGps(IN_LOCATION)
                signPointId = it.id
                break
            }
        }
        // Reached when no point matched, including an empty point list; both dialog buttons close
        // the screen.
        if (!inlocation) {
            noGps(NO_LOCATION)
        }
    }

    private fun noGps(i: Int) {
        when (i) {
            // Shown on AppManager's top activity rather than on this one.
            NO_LOCATION -> THDialog(AppManager.getTopActivity())
                .setTitle("提示")
                .setMessage("您不在签到范围内!")
                .setOnMessageListener(object : OnMessageDialogListener {
                    override fun onYesListenr() {
                        finish()
                    }

                    override fun onNoListener() {
                        finish()
                    }
                })
                .showDialog()
            // The check-in request recomputes the same scaled coordinates straight from the
            // trajectory.
            IN_LOCATION -> {
                mPresenter?.checkIn(
                    loadVehicleTrajectory?.lat?.toInt()!! / 600000.0,
                    loadVehicleTrajectory?.lon?.toInt()!! / 600000.0
                )
            }
        }
    }

    override fun getWayBillH5(): WayBillH5 {
        return wayBillH5
    }

    override fun getSignDemandDtoList(): List<SignDemandDto> {
        return adapter.data
    }

    override fun showCheckPoint(checkPoint: CheckPoint?) {
        this.checkPoint = checkPoint
        if (inUse) {
            // Each demand becomes one photo row; the !! throws if the config carries no demand
            // list.
            adapter.addData(checkPoint?.signConfigDto?.signDemandDtos!!)
        }
    }

    override fun showGpsGoods(gpsGoods: MutableList<PayGoodsInfo>?) {
        this.payGoodInfos = gpsGoods
        if (gpsGoods != null) {
            // Only the first goods entry and its first child category are shown. An offPrice of 10
            // displays as "¥ 10".
            tv_gps_service.text = gpsGoods[0].childCategory!![0]!!.paymentCategoryComment
            tv_gps_fee.text = "¥ ${gpsGoods[0].childCategory!![0]!!.offPrice}"
        }
    }

    override fun getPayMethod(payMethod: MutableList<PayMethod>?) {
        this.payMethod = payMethod
        // The window is set to full width, pinned to the bottom and dims what is behind it at half
        // strength.
        if(dialog==null){
            dialog = Dialog(this, R.style.AppTheme)
            val view = LayoutInflater.from(mActivity)
                .inflate(R.layout.dialog_select_payment_method, null)
            val window = dialog!!.window
            window?.setGravity(Gravity.BOTTOM) //此处设置dialog显示在底部
            dialog!!.setCanceledOnTouchOutside(true) //设置点击外部可取消dialog
            window?.setContentView(view) //设置弹出框加载的布局
            val lp = window!!.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT //设置dialog宽度为充满全屏
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            lp.dimAmount = 0.5f
            window.attributes = lp //将属性设置给窗体
        }
        dialog!!.show() //显示对话框

        // Each configured method shows its icon; the tapped one alone is paid with.
        dialog!!.findViewById<ImageView>(R.id.iv_wechatpay).visibility = View.INVISIBLE
        dialog!!.findViewById<ImageView>(R.id.iv_alipay).visibility = View.INVISIBLE
        payMethod!!.forEachIndexed { index, payWay ->
            when (payWay.payWay) {
                "alipay" -> {
                    dialog!!.findViewById<ImageView>(R.id.iv_alipay).visibility = View.VISIBLE
                    dialog!!.findViewById<ImageView>(R.id.iv_alipay).onClick {
                        dialog!!.dismiss()
                        // The field is narrowed to the tapped method, so that startPay's loop
                        // launches only that channel.
                        this.payMethod = mutableListOf(payWay)
                        // Price and category come from the first goods entry. Channel and payWay
                        // come from the parameter list, which shadows the field here, at the
                        // tapped index.
                        mPresenter?.getCreateGpsPayOrder(
                            payGoodInfos?.get(0)?.childCategory?.get(0)?.paymentCategory.toString(),
                            payGoodInfos?.get(0)?.childCategory?.get(0)?.offPrice.toString(),
                            payMethod[index].channel.toString(),
                            payMethod[index].payWay.toString()
                        )
                    }
                }
                "wechat" -> {
                    dialog!!.findViewById<ImageView>(R.id.iv_wechatpay).visibility = View.VISIBLE
                    dialog!!.findViewById<ImageView>(R.id.iv_wechatpay).onClick {
                        dialog!!.dismiss()
                        this.payMethod = mutableListOf(payWay)
                        mPresenter?.getCreateGpsPayOrder(
                            payGoodInfos?.get(0)?.childCategory?.get(0)?.paymentCategory.toString(),
                            payGoodInfos?.get(0)?.childCategory?.get(0)?.offPrice.toString(),
                            payMethod[index].channel.toString(),
                            payMethod[index].payWay.toString()
                        )
                    }
                }
                else -> {

                }
            }
        }
    }

    override fun getSignPointId(): String? {
        return signPointId
    }

    /**
     * Each trajectory result immediately runs the location test, whether it came from the button
     * or from a payment check.
     */
    override fun showLoadVehicleTrajectory(loadVehicleTrajectory: LoadVehicleTrajectory?) {
        this.loadVehicleTrajectory = loadVehicleTrajectory
        getLocation()
    }

    override fun showCheckInSuccessDialog() {
        THDialog(mActivity)
            .setTitle("签到成功")
            .setMessage("车辆叫号信息将通过APP通知您，请保持APP始终启动")
            .setSubmit("我知道了")
            .setOnMessageListener(object : OnMessageDialogListener {
                override fun onNoListener() {

                }

                override fun onYesListenr() {
                    // Other subscribers to this string refresh the waybill detail before the
                    // screen closes.
                    EventBus.getDefault().post("refreshWaybillDetail")
                    finish()
                }
            })
            .showDialog()
    }

    override fun showCanGpsSign(inUse: Boolean, t: CanGpsSign<Any>?) {
        this.inUse = inUse
        this.canGpsSign = t
        // A 500 carrying the pay key returns quietly, leaving payment to the check-in button; any
        // other 500 shows msgDesc and closes the screen. Other codes change nothing here.
        if (t?.code == 500) {
            if (canGpsSign?.msgKey == "GPS_SIGN_DRIVER_NEED_PAY") {
                return
            }else{
                THDialog(AppManager.getTopActivity())
                    .setTitle("提示")
                    .setMessage(canGpsSign?.msgDesc)
                    .setOnMessageListener(object : OnMessageDialogListener {
                        override fun onYesListenr() {
                            finish()
                        }

                        override fun onNoListener() {
                            finish()
                        }
                    })
                    .showDialog()
                return
            }
        }
    }

    override fun startPay(data: PayInfo?) {
        combineOrderNo = data?.combineOrderNo
        // After a dialog tap the list holds one method, so only that branch runs.
        payMethod!!.forEach {
            when (it.payWay) {
                "alipay" -> {
                    // payV2 blocks until the Alipay flow ends, so it runs on a new thread and its
                    // result is posted back through aliPayHandler.
                    val payRunnable = Runnable {
                        val alipay = PayTask(mActivity)
                        val result = alipay.payV2(data?.orderString, true)
                        val msg = Message()
                        msg.what = SDK_PAY_FLAG
                        msg.obj = result
                        aliPayHandler.sendMessage(msg)
                    }

                    val payThread = Thread(payRunnable)
                    payThread.start()
                }
                "wechat" -> {
                    val gson = Gson()
                    // For WeChat, orderString is parsed as JSON into the fields PayReq needs.
                    val payInfoWeChat = gson.fromJson(data?.orderString, PayInfoWeChat::class.java)
                    // The same app id string is used both to create the API and to register it.
                    val api = WXAPIFactory.createWXAPI(mActivity, "WECHAT_APP_ID_PLACEHOLDER")
                    api.registerApp("WECHAT_APP_ID_PLACEHOLDER")
                    val req = PayReq()
                    //将你微信支付的参数赋给req
                    req.appId = payInfoWeChat.appid
                    req.partnerId = payInfoWeChat.partnerid
                    req.prepayId = payInfoWeChat.prepayid
                    req.packageValue = payInfoWeChat.packageX
                    req.nonceStr = payInfoWeChat.noncestr
                    // PayReq takes the timestamp as a string.
                    req.timeStamp = payInfoWeChat.timestamp.toString()
                    req.sign = payInfoWeChat.sign
                    api.sendReq(req)
                }
            }
        }
    }

    /**
     * Runs on the main thread; only the "checkPayStatus" string acts, and all other posted strings
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: String) {
        when (data) {
            "checkPayStatus" -> {
                checkPayStatus()
            }
        }
    }

    /**
     * Nothing asks about the payment itself. It re-fetches the trajectory, which goes on into the
     * location test and check-in.
     */
    private fun checkPayStatus() {
        mPresenter?.getLoadVehicleTrajectory()
    }

    @SuppressLint("HandlerLeak")
    private val aliPayHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    checkPayStatus()
                }
                else -> {
                }
            }
        }
    }

    /**
     * 从相册里面取照片
     */
    private fun startPhoto() {
        // The picked image comes back under REQUEST_PHOTO in onActivityResult.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_PHOTO)
    }

    /**
     * 打开相机执行的带有返回值的操作
     */
    fun startCamera() {
        // The path is kept in a field because the camera returns no file location; the name is a
        // millisecond timestamp under the image folder.
        imgPath = "${FileUtil.getExternalFilesDir()}/image/${System.currentTimeMillis()}.jpg"
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        if (Build.VERSION.SDK_INT >= 24) {
            val uri = FileProvider.getUriForFile(
                mActivity,
                "com.evbetor.driver.fileProvider",
                File(imgPath)
            )
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        } else {
            intent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(File(imgPath))
            )
        }
        startActivityForResult(intent, REQUEST_CAMERA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, leaving the row unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_PHOTO -> {
                    // The picked image is decoded, saved to a new timestamped file and then sent
                    // through the same preview step as a camera photo.
                    val imageUri = data!!.data
                    val bitmap =
                        contentResolver.openInputStream(imageUri!!).use { BitmapFactory.decodeStream(it) }
                    val path = "${FileUtil.getExternalFilesDir()}/image/${System.currentTimeMillis()}.jpg"
                    FileUtil.saveBitmap(bitmap, path)
                    val intent = Intent(mActivity, UploadImgActivity::class.java)
                    intent.putExtra("imgPath", path)
                    startActivityForResult(intent, PHOTO_PREVIEW)
                }
                REQUEST_CAMERA -> {
                    // The camera has already written to imgPath, so that path goes straight to the
                    // preview.
                    val intent = Intent(mActivity, UploadImgActivity::class.java)
                    intent.putExtra("imgPath", imgPath)
                    startActivityForResult(intent, PHOTO_PREVIEW)
                }
                PHOTO_PREVIEW -> {
                    // The preview's returned paths and date are written into the row remembered in
                    // takePosition, which then counts as filled for check-in.
                    adapter.data[takePosition].picName =
                        OssImageHelper.getSignName(wayBillH5.socialCreditCode)
                    adapter.data[takePosition].picPath = data?.getStringExtra("picPath")
                    adapter.data[takePosition].date = data?.getStringExtra("date")
                    adapter.data[takePosition].picImgPath = data?.getStringExtra("picImgPath")
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onDestroy() {
        stopThread = true
        // Pairs with the register call in initViewAndData, so events stop reaching the activity
        // once it is destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
