/*
 * Runs a location-gated photo sign-in for one transport bill. The four required extras identify
 * the bill, the origin company, the material and the business type. Startup fetches the sign
 * configuration, which holds the check points and one photo slot per required picture, and
 * requests location permission. Once GPS is on, each fix is tested against the check points; the
 * first match records signPointId, stops location and starts a countdown during which camera taps
 * work. Photos return through UploadImgActivity into the tapped slot, and checkIn uploads every
 * photo to OSS before posting the sign request. The visibility of tv_second is the shared flag
 * that camera taps and location fixes both read.
 */
package com.evbetor.driver.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.MediaStore
import android.provider.Settings
import android.view.View

import androidx.core.content.FileProvider
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import cc.shinichi.library.ImagePreview

import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.blankj.utilcode.util.DeviceUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.jakewharton.rxbinding2.view.RxView
import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.baselib.util.FileUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.common.helper.BusinessHelper
import com.evbetor.driver.common.helper.OssImageHelper
import com.evbetor.driver.common.manager.AppManager
import com.evbetor.driver.common.manager.LocationManager as AppLocationManager
import com.evbetor.driver.common.manager.OssManager
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.mvp.model.entity.CheckPoint
import com.evbetor.driver.mvp.ui.adapter.CheckPhotoAdapter
import com.evbetor.driver.mvp.ui.dialog.THDialog

import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File
import java.util.concurrent.TimeUnit

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.activity_check_photo.*

import org.greenrobot.eventbus.EventBus

import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class CheckPhotoActivity : BaseActivity1() {
    companion object {
        /**
         * The first three codes are activity request codes; NO_PERMISSION through IN_LOCATION are
         * only passed to noGps as display states.
         */
        private const val REQUEST_CAMERA = 1004
        private const val REQUEST_PHOTO = 1005
        private const val PHOTO_PREVIEW = 1006
        private const val NO_PERMISSION = 1000
        private const val NO_GPS_OPEN = 1001
        private const val NO_LOCATION = 1002
        private const val IN_LOCATION = 1003
    }

    /** 输送单号 */
    internal lateinit var transBillNo: String

    /** 出发地 */
    internal lateinit var socialCreditCode: String

    /** 物料编号 */
    internal lateinit var materialCode: String

    /**
     * Chooses the signTypes sent in getCheckPoint and is sent again as businessTypeEnum when
     * signing.
     */
    internal lateinit var businessType: String

    /**
     * Stays null until the sign info request succeeds. The location callback ignores fixes that
     * arrive before then.
     */
    internal var checkPoint: CheckPoint? = null

    /**
     * Created by timeDown once a fix falls inside a check point; when it runs out, the activity
     * finishes.
     */
    private var timer: CountDownTimer? = null

    /**
     * Written by the polling thread and by onDestroy on the main thread, and read in the polling
     * loop, so it is volatile to keep writes visible across threads.
     */
    @Volatile
    private var stopThread = false

    private lateinit var adapter: CheckPhotoAdapter

    /**
     * The file path that startCamera hands to the camera; REQUEST_CAMERA reads it back because the
     * camera writes to that file rather than returning it in the result intent.
     */
    private var imgPath: String? = null

    /**
     * Adapter index of the slot whose camera icon was tapped; the PHOTO_PREVIEW result is written
     * into this slot.
     */
    private var takePosition = 0

    /**
     * Latest fix seen before a match; if no fix arrived, the sign request sends null coordinates.
     */
    internal var currentLatLng: LatLng? = null

    /**
     * Id of the check point that matched the latest fix; it is sent with the sign request.
     */
    internal var signPointId: String? = null

    override fun getLayoutId(): Int = R.layout.activity_check_photo

    /**
     * Every extra must be present: a missing bundle or key throws a NullPointerException through
     * the non-null assertions.
     */
    override fun getBundleExtras(extras: Bundle?) {
        transBillNo = extras?.getString("transBillNo")!!
        socialCreditCode = extras.getString("socialCreditCode")!!
        materialCode = extras.getString("materialCode")!!
        businessType = extras.getString("businessType")!!
    }

    override fun initViewAndData() {
        top_bar.setTitle("签到拍照")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { finish() }

        btn_check_in.setChangeAlphaWhenPress(true)

        // Only the "getting location" label starts visible; noGps later swaps the labels as the
        // location state changes.
        tv_second.visibility = View.GONE
        tv_red_location_message.visibility = View.GONE
        tv_gray_location_message.visibility = View.GONE
        tv_get_location.visibility = View.VISIBLE
        rv_check_photo.layoutManager = LinearLayoutManager(mActivity)
        rv_check_photo.itemAnimator = DefaultItemAnimator()
        adapter = CheckPhotoAdapter()
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
        rv_check_photo.adapter = adapter

        // Runs alongside the permission request, so fixes can arrive before checkPoint is set.
        getCheckPoint()

        XXPermissions.with(mActivity)
                .permission(Permission.ACCESS_COARSE_LOCATION)
                .permission(Permission.ACCESS_FINE_LOCATION)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        getLocation()
                    }

                    // Any denial shows the NO_PERMISSION message, and location is never started.
                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                        noGps(NO_PERMISSION)
                    }
                })
    }

    override fun initClick() {
        // Only these two child views reach the listener below.
        adapter.addChildClickViewIds(R.id.iv_camera, R.id.tv_update_pic)
        adapter.setOnItemChildClickListener { _, view, position ->
            val dto = adapter.data[position]

            when (view.id) {
                R.id.iv_camera -> {
                    // An empty slot starts a capture; a filled slot opens a full-screen preview of
                    // its local image.
                    if (dto.picImgPath.isNullOrEmpty()) {
                        // tv_second is visible only in the IN_LOCATION state, so taps outside a
                        // check point or before a match are silently ignored.
                        if (tv_second.visibility == View.GONE) return@setOnItemChildClickListener
                        // Stored before the permission prompt because the PHOTO_PREVIEW result
                        // uses it to find the slot.
                        takePosition = position

                        XXPermissions.with(mActivity)
                                .permission(Permission.CAMERA)
                                .request(object : OnPermissionCallback {
                                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                                        startCamera()
                                    }

                                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                                        ToastUtil.showShort("权限未获取")
                                    }
                                })
                    } else {
                        ImagePreview.getInstance()
                                .setContext(mActivity)
                                .setEnableDragClose(true)
                                .setEnableUpDragClose(true)
                                .setShowCloseButton(true)
                                .setShowDownButton(false)
                                .setImage(dto.picImgPath!!)
                                .start()
                    }
                }
                // Clearing all four fields returns the slot to empty, so the next camera tap
                // retakes it and checkIn refuses until it is filled again.
                R.id.tv_update_pic -> {
                    adapter.data[position].date = null
                    adapter.data[position].picName = null
                    adapter.data[position].picPath = null
                    adapter.data[position].picImgPath = null
                    adapter.notifyItemChanged(position)
                }
            }
        }

        // throttleFirst drops further taps for 1.5 seconds after the first, which guards against a
        // double submission.
        RxView.clicks(btn_check_in)
                .throttleFirst(1500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    checkIn()
                }
    }

    /**
     * 签到范围
     */
    private fun getCheckPoint() {
        // The lambdas are the body, the error handler, the start hook that shows the loading
        // dialog and the end hook that hides it.
        rxLifeScope.launch({
            val map = HashMap<String, Any>()

            map["corpSocialCreditCode"] = socialCreditCode
            map["code"] = materialCode
            // Purchase sends types 1 and 3, while sell and allocate both send 2 and 3; any other
            // business type sends no signTypes.
            if (BusinessHelper.isPurchase(businessType)) {
                map["signTypes"] = intArrayOf(1, 3)
            } else if (BusinessHelper.isSell(businessType)) {
                map["signTypes"] = intArrayOf(2, 3)
            } else if (BusinessHelper.isAllocate(businessType)) {
                map["signTypes"] = intArrayOf(2, 3)
            }

            val getCheckPoint = RxBaseHttp.postJson("/api/wap/driver/sign/info")
                    .addAll(map)
                    .toParser(object : BaseResponseParser<CheckPoint>() {})
                    .await()

            checkPoint = getCheckPoint
            // Each sign demand becomes one photo slot; the same count later sets the countdown
            // length.
            adapter.setList(getCheckPoint.signConfigDto?.signDemandDtos)
        }, {
            ToastUtil.showShort(getMsgDesc(it))
        }, {
            showLoadingDialog(getStringXml(R.string.loading), false)
        }, {
            hideLoadingDialog()
        })
    }

    /**
     * Gathers every slot's name and local path, then uploads the photos and signs. Names are
     * joined with a trailing comma, for example "a," then "a,b,", and the comma is trimmed after
     * upload to give "a,b". An empty adapter skips the loop, so the upload gets empty lists and
     * imgs stays null.
     */
    private fun checkIn() {
        var imgNameArray: String? = null
        val objectKey = arrayListOf<String>()
        val filePath = arrayListOf<String>()

        for (dto in adapter.data) {
            // One empty slot aborts the whole sign-in before anything is uploaded.
            if (dto.picImgPath.isNullOrEmpty()) {
                ToastUtil.showShort("请上传全部照片再签到")
                return
            }

            imgNameArray = if (imgNameArray.isNullOrEmpty()) {
                "${dto.picName},"
            } else {
                "$imgNameArray${dto.picName},"
            }

            // objectKey and filePath are parallel lists: index i holds the OSS key and the local
            // file of the same photo.
            objectKey.add(dto.picName!!)
            filePath.add(dto.picImgPath!!)
        }

        // The dialog stays up until a failure callback or the sign request's end hook hides it.
        showLoadingDialog(getStringXml(R.string.loading), false)

        // The OSS client is initialised on every attempt, and its token supplies the bucket name
        // for the upload.
        OssManager.getInstance().initOssClient(AppManager.getTopActivity(), object : OssManager.OssInitCallback {
            override fun onSuccess() {
                val ossToken = OssManager.getInstance().ossToken

                OssManager.getInstance().upLoadMultipleImg(AppManager.getTopActivity(), ossToken!!.bucketName!!, objectKey, filePath, object : OssManager.OssCompletedback {
                    override fun onSuccess() {
                        // Trimmed only after a successful upload, so a failed attempt leaves
                        // nothing half-changed and the next tap rebuilds the string from scratch.
                        if (!imgNameArray.isNullOrEmpty()) {
                            imgNameArray = imgNameArray!!.substring(0, imgNameArray!!.length - 1)
                        }

                        rxLifeScope.launch({
                            RxBaseHttp.postJson("/api/wap/driver/transbill/signTransBill")
                                    .add("deviceId", DeviceUtils.getAndroidID())
                                    .add("transBillNo", transBillNo)
                                    .add("longitude", currentLatLng?.longitude)
                                    .add("latitude", currentLatLng?.latitude)
                                    .add("sourceSocialCode", socialCreditCode)
                                    .add("signPointId", signPointId)
                                    .add("innerTag", "0")
                                    .add("imgs", imgNameArray)
                                    .add("businessTypeEnum", businessType)
                                    .toParser(object : BaseResponseParser<String>() {})
                                    .await()

                            // The request succeeded; confirming the dialog posts the refresh event
                            // for the waybill detail screen and closes this one.
                            THDialog(mActivity)
                                    .setTitle("签到成功")
                                    .setMessage("车辆叫号信息将通过APP通知您，请保持APP始终启动")
                                    .setSubmit("我知道了")
                                    .setOnMessageListener(object : OnMessageDialogListener {
                                        override fun onYesListenr() {
                                            EventBus.getDefault().post("refreshWaybillDetail")
                                            finish()
                                        }

                                        override fun onNoListener() {
                                        }
                                    })
                                    .showDialog()
                        }, {
                            ToastUtil.showShort(getMsgDesc(it))
                        }, {

                        }, {
                            hideLoadingDialog()
                        })
                    }

                    override fun onFail(msg: String) {
                        hideLoadingDialog()
                        ToastUtil.showShort(msg)
                    }
                })
            }

            override fun onFail(msg: String) {
                hideLoadingDialog()
                ToastUtil.showShort(msg)
            }
        })
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled camera, gallery pick or preview leaves
     * the slot as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // The photo is already in imgPath; UploadImgActivity receives that path and
                // returns the values stored under PHOTO_PREVIEW.
                REQUEST_CAMERA -> {
                    val intent = Intent(mActivity, UploadImgActivity::class.java)
                    intent.putExtra("imgPath", imgPath)
                    startActivityForResult(intent, PHOTO_PREVIEW)
                }
                // A picked image is decoded from its content URI and saved again as a jpg named by
                // the current time in milliseconds, so the preview step always gets a local file
                // path.
                REQUEST_PHOTO -> {
                    val uri = data!!.data
                    val bitmap = contentResolver.openInputStream(uri!!).use { BitmapFactory.decodeStream(it) }
                    val fileName = "${FileUtil.getExternalFilesDir()}/image/${System.currentTimeMillis()}.jpg"
                    FileUtil.saveBitmap(bitmap, fileName)

                    val intent = Intent(mActivity, UploadImgActivity::class.java)
                    intent.putExtra("imgPath", fileName)
                    startActivityForResult(intent, PHOTO_PREVIEW)
                }
                // Fills the slot at takePosition: the OSS name comes from socialCreditCode, and
                // the paths and date come from UploadImgActivity. A non-empty picImgPath is what
                // marks the slot as filled.
                PHOTO_PREVIEW -> {
                    val dto = adapter.data[takePosition]
                    dto.picName = OssImageHelper.getSignName(socialCreditCode)
                    dto.picPath = data?.getStringExtra("picPath")
                    dto.date = data?.getStringExtra("date")
                    dto.picImgPath = data?.getStringExtra("picImgPath")
                    adapter.notifyItemChanged(takePosition)
                }
            }
        }
    }

    /**
     * 拍照
     */
    internal fun startCamera() {
        // Named by the current time in milliseconds inside the app's image folder under its
        // external files directory.
        imgPath = "${FileUtil.getExternalFilesDir()}/image/${System.currentTimeMillis()}.jpg"
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // From API 24, passing a file URI to another app throws FileUriExposedException, so a
        // FileProvider content URI is used; its authority must match the provider declared in the
        // manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity, "com.evbetor.driver.fileProvider", File(imgPath)))
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(imgPath)))
        }
        startActivityForResult(intent, REQUEST_CAMERA)
    }

    /**
     * 检查定位信息
     */
    private fun getLocation() {
        // With GPS off, the message and a settings dialog are shown, but the polling thread below
        // still starts and waits for GPS.
        val lm = mActivity.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            noGps(NO_GPS_OPEN)

            THDialog(mActivity)
                    .setTitle("提示")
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
                    }).showDialog()
        }

        // 每秒检查一次GPS，开启后在主线程开始连续定位
        thread {
            // The loop ends once GPS is found, because it sets stopThread itself, or when
            // onDestroy sets it, so continuous location is started at most once.
            while (!stopThread) {
                val locationManager = mActivity.getSystemService(Context.LOCATION_SERVICE) as LocationManager

                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    stopThread = true

                    runOnUiThread {
                        AppLocationManager.startContinuousLocation(object : AppLocationManager.MapLocationListener {
                            override fun onLocationChanged(aMapLocation: AMapLocation) {
                                // After a match the countdown label is visible, so later fixes are
                                // ignored and signPointId stays fixed.
                                if (tv_second.visibility == View.VISIBLE) {
                                    return
                                }

                                currentLatLng = LatLng(aMapLocation.latitude, aMapLocation.longitude)

                                // If checkPoint or its list is still null, the fix is dropped. The
                                // out-of-range state is set for each point tried, so it stays on
                                // screen unless a point matches.
                                for (i in checkPoint?.list?.indices ?: return) {
                                    noGps(NO_LOCATION)
                                    val point = checkPoint?.list?.get(i)!!

                                    // Distance is in metres. For example, a fix 80 m from a point
                                    // with radius 100 is inside, while one 120 m away moves on to
                                    // the next point.
                                    if (AMapUtils.calculateLineDistance(currentLatLng, LatLng(point.latitude!!, point.longitude!!)) < point.radius) {
                                        val materialCodeList = point.materialCodeList

                                        // A null or empty material list accepts any material;
                                        // otherwise the list must hold this materialCode or "ALL",
                                        // or the point is skipped.
                                        if (!materialCodeList.isNullOrEmpty()) {
                                            if (!materialCodeList.contains(materialCode)) {
                                                if (!materialCodeList.contains("ALL")) {
                                                    noGps(NO_LOCATION)
                                                    continue
                                                }
                                            }
                                        }

                                        signPointId = point.id

                                        noGps(IN_LOCATION)
                                        // Allows 120 seconds per photo slot; for example, three
                                        // slots give 360 seconds. The IN_LOCATION call above has
                                        // already stopped location.
                                        checkPoint?.signConfigDto?.signDemandDtos?.let { timeDown(it.size * 120) }
                                        break
                                    }
                                }
                            }

                            override fun onLocationError(error: String) {
                                ToastUtil.showLong("定位失败：$error")
                            }
                        })
                    }
                }

                Thread.sleep(1000)
            }
        }
    }

    /**
     * Maps a location state to which labels show and what they say. Only IN_LOCATION makes
     * tv_second visible, which enables camera taps, and also stops location; unknown codes change
     * nothing.
     */
    internal fun noGps(type: Int) {
        when (type) {
            NO_PERMISSION -> {
                tv_second.visibility = View.GONE
                tv_get_location.visibility = View.GONE
                tv_red_location_message.visibility = View.VISIBLE
                tv_gray_location_message.visibility = View.VISIBLE
                tv_red_location_message.text = "定位失败无法拍照"
                tv_gray_location_message.text = "请确定您已打开APP定位权限"
            }
            NO_GPS_OPEN -> {
                tv_second.visibility = View.GONE
                tv_get_location.visibility = View.GONE
                tv_red_location_message.visibility = View.VISIBLE
                tv_gray_location_message.visibility = View.VISIBLE
                tv_red_location_message.text = "定位失败无法拍照"
                tv_gray_location_message.text = "请确定您的手机已开启定位功能"
            }
            NO_LOCATION -> {
                tv_second.visibility = View.GONE
                tv_get_location.visibility = View.GONE
                tv_red_location_message.visibility = View.VISIBLE
                tv_gray_location_message.visibility = View.VISIBLE
                tv_red_location_message.text = "不在签到范围内无法拍照"
                tv_gray_location_message.text = "您不在签到范围内，请查看签到点"
            }
            IN_LOCATION -> {
                tv_red_location_message.visibility = View.GONE
                tv_gray_location_message.visibility = View.GONE
                tv_get_location.visibility = View.GONE
                tv_second.visibility = View.VISIBLE
                AppLocationManager.destroyLocation()
            }
            else -> {

            }
        }
    }

    /**
     * time is in seconds and is turned into milliseconds; for example, 240 gives 240000 ms ticking
     * once per second.
     */
    internal fun timeDown(time: Int) {
        timer = object : CountDownTimer((time * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Shows whole seconds left, rounded down from the milliseconds remaining.
                tv_second.text = "请在${millisUntilFinished / 1000}秒内完成拍照签到"

                // Warns once, on the tick whose whole-second value is 10.
                if (millisUntilFinished / 1000 == 10L) {
                    ToastUtil.showLong("页面即将过去,请快速上传图片")
                }
            }

            override fun onFinish() {
                finish()
            }
        }.start()
    }

    /**
     * Stops the polling thread, the countdown and location, so none of them touches the views or
     * calls finish after destruction.
     */
    override fun onDestroy() {
        stopThread = true
        AppLocationManager.destroyLocation()
        timer?.cancel()
        timer = null
        super.onDestroy()
    }
}
