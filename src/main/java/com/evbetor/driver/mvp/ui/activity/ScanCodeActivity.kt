/*
 * Runs a full-screen camera scanner for QR, bar, DM and PDF417 codes, and can also decode an image
 * picked from the gallery, then routes the decoded text by the launch type. When type is not 1,
 * text containing FN_ADD_OWNER posts a company-add request, and any other text goes to the
 * presenter, which can lead to the goods details page. Type 1 asks the presenter for a pound code
 * config, and startAddPoundPage splits the text into a key/value map, checks the plate number and
 * hands the map back to the caller. The isScanning, isPaused and isFirstStart flags keep camera
 * opening and closing in step with the lifecycle. Scanner callbacks reach views only through
 * runOnUiThread, and initMPScanner must run before onStart calls startScan, since mpScanner is
 * lateinit.
 */
package com.evbetor.driver.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.view.WindowManager
import androidx.lifecycle.rxLifeScope
import com.alipay.android.phone.scancode.export.adapter.MPRecognizeType
import com.alipay.android.phone.scancode.export.adapter.MPScanError
import com.alipay.android.phone.scancode.export.adapter.MPScanResult
import com.alipay.android.phone.scancode.export.adapter.MPScanner
import com.alipay.android.phone.scancode.export.listener.MPScanListener
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.bean.PoundQrCode
import com.evbetor.baselib.util.LogUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.common.scan.Utils
import com.evbetor.driver.mvp.contract.ScanCodeContract.IScanCodeView
import com.evbetor.driver.mvp.model.ScanCodeModel
import com.evbetor.driver.mvp.model.entity.QrCode
import com.evbetor.driver.mvp.presenter.ScanCodePresenter
import com.evbetor.driver.mvp.ui.dialog.THDialog
import java.io.Serializable
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_scan_code.*
import me.jessyan.autosize.internal.CancelAdapt
import org.greenrobot.eventbus.EventBus
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class ScanCodeActivity : BaseActivity<IScanCodeView, ScanCodePresenter>(), IScanCodeView, CancelAdapt {

    companion object {
        private const val REQUEST_PHOTO = 1000
    }

    private lateinit var mpScanner: MPScanner
    /**
     * Becomes true only after openCameraAndStartScan returns without throwing, so onPause and
     * onResume neither close a camera that never opened nor open one twice.
     */
    private var isScanning = false
    /**
     * Set between onPause and onResume; while it is set, the scanner's onStart view setup and its
     * error toast are skipped.
     */
    private var isPaused = false
    private var qrData: String? = null
    /**
     * Only the value 1 selects the pound code path; null, 0 or any other value takes the goods and
     * company path.
     */
    private var type: Int? = 0
    private var plateNum: String? = null             //车牌号
    private var corpSocialCreditCode: String? = null //企业统一社会信用号
    private var position: Int? = 0
    /**
     * Cleared by the first stopScan. Until then, onResume does not start scanning, because the
     * onStart that comes just before it has already called startScan.
     */
    private var isFirstStart: Boolean = true
    /**
     * Computed once, on the scanner's first onStart callback, and reused each time scanning
     * restarts.
     */
    private var scanRect: Rect? = null

    override fun getBundleExtras(extras: Bundle?) {
        // Bundle.getInt returns 0 for a missing key, so type and position are null only when there
        // are no extras at all.
        type = extras?.getInt("type")
        position = extras?.getInt("position")
        plateNum = extras?.getString("plateNum")
        corpSocialCreditCode = extras?.getString("corpSocialCreditCode")
    }

    override fun initViewAndData() {
        setFullScreen()
        initMPScanner()
    }

    override fun onStart() {
        super.onStart()
        startScan()
    }

    override fun initClick() {
        iv_close.setOnClickListener { finish() }
        //闪光灯
        iv_light.setOnClickListener {
            mpScanner.switchTorch()
        }
        //相册
        iv_gallery.setOnClickListener {
            val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.type = "image/*"
            startActivityForResult(intent, REQUEST_PHOTO)
        }
    }

    /**
     * 初始化MPScanner
     */
    private fun initMPScanner() {
        mpScanner = MPScanner(this)
        //设置识别类型
        mpScanner.setRecognizeType(
            MPRecognizeType.QR_CODE,
            MPRecognizeType.BAR_CODE,
            MPRecognizeType.DM_CODE,
            MPRecognizeType.PDF417_CODE
        )
        //初始化回调
        mpScanner.setMPScanListener(object : MPScanListener {
            override fun onConfiguration() {
                //当相机初始化完成 - 设置预览控件
                mpScanner.setDisplayView(surface_view)
            }

            // Fires each time scanning starts, so the scan region is reapplied on every restart,
            // not just the first.
            override fun onStart() {
                if (!isPaused) {
                    runOnUiThread {
                        if (!isFinishing) {
                            initScanRect()
                            scan_view.onStartScan()
                        }
                    }
                }
            }
            // Plays the beep here; onScanSuccess then moves the work onto the UI thread itself.
            override fun onSuccess(mpScanResult: MPScanResult) {
                mpScanner.beep()
                onScanSuccess(mpScanResult)
            }

            override fun onError(mpScanError: MPScanError) {
                if (!isPaused) {
                    runOnUiThread {
                        ToastUtil.showShort(getString(R.string.camera_open_error))
                    }
                }
            }
        })
        mpScanner.setMPImageGrayListener {

        }
    }

    /**
     * 识别成功
     */
    private fun onScanSuccess(result: MPScanResult?) {
        runOnUiThread {
            // Closing the camera first stops further results from arriving while a request or
            // dialog is pending. Every branch then ends in a rescan, a page change or a presenter
            // call.
            stopScan()
            if (result == null) {
                ToastUtil.showShort("解析失败")
                reScan()
            } else {
                showLoadingDialog(getStringXml(R.string.loading), false)
                qrData = result.text
                if (type == null || type != 1) {
                    if (qrData?.contains("FN_ADD_OWNER") == true) {
                        // Takes the second comma-separated field as the company code, so
                        // "FN_ADD_OWNER,ABC" gives "ABC". The text needs at least one comma.
                        val code = qrData!!.split(",")[1]
                        // 添加货主公司
                        rxLifeScope.launch({
                            RxBaseHttp.postForm("/app/v2/cooperation/company/add")
                                .add("companySocialCode", code)
                                .toParser(StringBaseResponseParser())
                                .await()
                            //添加成功回调， 刷新运单列表
                            EventBus.getDefault().post("refreshWaybillHome")
                            ToastUtil.showShort("添加公司成功")
                            finish()
                        }, {
                            ToastUtil.showShort(it.getMsgDesc())
                            // Only a failure scans again; a success has closed the screen.
                            reScan()
                        }, {
                            showLoadingDialog(getStringXml(R.string.loading), false)
                        }, {
                            hideLoadingDialog()
                        })
                    } else {
                        // The presenter can read the stored text back through getQrData.
                        mPresenter?.getQrCodeData()
                    }
                } else {
                    mPresenter?.getPoundQrCodeData()
                }
            }
        }
    }

    /**
     * 开始扫码
     */
    private fun startScan() {
        try {
            mpScanner.openCameraAndStartScan()
            // Reached only if opening the camera did not throw.
            isScanning = true
        } catch (e: Exception) {
            isScanning = false
            LogUtil.e(TAG, "startScan: Exception ${e.message}")
        }
    }

    /**
     * 终止扫码
     */
    private fun stopScan() {
        mpScanner.closeCameraAndStopScan()
        scan_view.onStopScan()
        isScanning = false
        if (isFirstStart) {
            isFirstStart = false
        }
    }

    /**
     * 初始化扫码区域
     */
    private fun initScanRect() {
        // The rect and the preview zoom are computed once. Later calls only reapply the cached
        // region.
        if (scanRect == null) {
            scanRect = scan_view.getScanRect(
                mpScanner.camera,
                surface_view.width,
                surface_view.height
            )
            val cropWidth = scan_view.getCropWidth()
            LogUtil.e(TAG, "cropWidth: $cropWidth")
            // 按屏幕宽度与裁剪宽度之比放大预览画面（限制在1到1.5倍之间）
            if (cropWidth > 0) {
                val manager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val screenWidth = manager.defaultDisplay.width.toFloat()
                val screenHeight = manager.defaultDisplay.height.toFloat()
                // Zooms the preview about the screen centre. A 1080 px screen with an 800 px crop
                // gives 1.35. A 600 px crop gives 1.8, which is capped to 1.5. A 1200 px crop
                // gives 0.9, which is raised to 1.
                var previewScaleX = screenWidth / cropWidth
                if (previewScaleX < 1) {
                    previewScaleX = 1f
                }
                if (previewScaleX > 1.5f) {
                    previewScaleX = 1.5f
                }
                LogUtil.e(TAG, "previewScale: $previewScaleX")
                val matrix = Matrix()
                matrix.setScale(previewScaleX, previewScaleX, screenWidth / 2, screenHeight / 2)
                surface_view.setTransform(matrix)
            }
        }
        mpScanner.setScanRegion(scanRect)
    }
    
    override fun getLayoutId(): Int = R.layout.activity_scan_code

    override fun createPresenter(): ScanCodePresenter = ScanCodePresenter(ScanCodeModel())

    override fun getQrData(): String? = qrData

    /**
     * Throws if the activity was started without a corpSocialCreditCode extra.
     */
    override fun getCorpSocialCreditCode(): String = corpSocialCreditCode!!

    /**
     * Only reopens the camera. The qrData from the last scan stays stored until the next result
     * replaces it.
     */
    override fun reScan() {
        startScan()
    }

    override fun startGoodsDetailsPage(qrCode: QrCode) {
        startActivity(Intent(mActivity, GoodsDetailsActivity::class.java).apply {
            // params must hold at least two entries. A third entry, if present, becomes innerTag,
            // which otherwise defaults to "0".
            qrCode.params!!.also {
                putExtra("goodSupplyNo", it[0])
                putExtra("noticeType", qrCode.businessType)
                putExtra("companySocialCreditCode", it[1])
                if (it.size >= 3) {
                    putExtra("innerTag", it[2])
                } else {
                    putExtra("innerTag", "0")
                }
            }
        })
        finish()
    }

    /**
     * The parsing below works like this. Each deleteSymbol is removed from the text, which is then
     * split on the separator, with the word "lineFeed" standing for CRLF. For example,
     * "car:A1\r\nweight:20" with startSymbol ":" yields car=A1 and weight=20. The key is always
     * cut at the first colon, whatever startSymbol is, and a line whose colon is its last
     * character is dropped.
     */
    override fun startAddPoundPage(poundQrCode: PoundQrCode?) {
        //无法识别二维码
        if (poundQrCode == null) {
            ToastUtil.showShort("无法识别二维码，请联系管理员进行二维码适配")
            reScan()
            return
        }
        poundQrCode.deleteSymbol!!.forEach {
            qrData = qrData!!.replace(it, "")
        }
        val resultMap = HashMap<String, Any>()
        val resultList: List<String> =
            qrData!!.split(poundQrCode.separator!!.replace("lineFeed", "\r\n"))
        resultList.forEach {
            if (it.contains(poundQrCode.startSymbol!!)) {
                val index = it.indexOf(":")
                val key = it.substring(0, index).replace("\r\n", "")
                if (index + 1 != it.length) {
                    val value = it.substring(index + 1)
                    resultMap[key] = value
                }
            }
        }
        // Only the first carNo key found in the map is checked, and the return below ends the
        // method there. A missing key turns into the string "null" through the template and is
        // skipped.
        poundQrCode.carNo!!.forEach {
            val newPlateNum = "${resultMap[it]}"
            if (newPlateNum == "null") return@forEach
            if (newPlateNum == plateNum) {
                stitchingData(resultMap, poundQrCode)
            } else {
                // On a plate mismatch, confirming still returns the map to the caller. Cancelling
                // leaves the screen open with the camera stopped.
                THDialog(this)
                    .setTitle("提示")
                    .setMessage("您扫描的二维码中车牌号与当前运单中的车牌号不一致，如有错误请重新扫码")
                    .setSubmit("确定")
                    .setOnMessageListener(object : OnMessageDialogListener {
                        override fun onYesListenr() {
                            stitchingData(resultMap, poundQrCode)
                        }

                        override fun onNoListener() {
                        }
                    })
                    .showDialog()
            }
            return
        }
        // Reached when no carNo key appears in the parsed map.
        ToastUtil.showShort("无法识别二维码，请联系管理员进行二维码适配")
        startScan()
    }

    private fun stitchingData(resultMap: HashMap<String, Any>, poundQrCode: PoundQrCode) {
        val intent = Intent().apply {
            // The casts pick the Serializable and Parcelable overloads of putExtra.
            putExtra("position", position as Serializable?)
            putExtra("resultMap", resultMap)
            putExtra("poundQrCode", poundQrCode as Parcelable)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PHOTO) {
            // A null bitmap means the picked image could not be decoded.
            val bitmap = Utils.uri2Bitmap(this, data!!.data)
            if (bitmap == null) {
                ToastUtil.showShort("解析失败")
                hideLoadingDialog()
                reScan()
                return
            }
            // Decodes on a worker thread. onScanSuccess moves back to the UI thread and handles a
            // null result with a toast and a rescan.
            thread(start = true) {
                val result: MPScanResult? = mpScanner.scanFromBitmap(bitmap)
                // Drops the result if the screen is already closing.
                if (isFinishing) return@thread
                mpScanner.beep()
                onScanSuccess(result)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
        // Also restarts the camera after returning from the gallery picker, since onPause's
        // stopScan has cleared isFirstStart by then.
        if (!isFirstStart && !isScanning) startScan()
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
        // Stops only if the camera is running, so stopScan never runs twice for one open.
        if (isScanning) stopScan()
    }

    override fun onDestroy() {
        super.onDestroy()
        mpScanner.release()
    }
}
