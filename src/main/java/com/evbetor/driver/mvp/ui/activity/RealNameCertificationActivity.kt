/*
 * Lets a driver photograph or pick images of both sides of an ID card, compresses them, shows them
 * and hands each file to the presenter for recognition and later submission; when the driver is
 * already certified it shows the stored details instead. An upload button sets type and opens a
 * bottom sheet. The camera (after the CAMERA permission) or the gallery writes an image whose path
 * is kept in imgPath. onActivityResult then runs compression, whose success callback reads type to
 * pick the card side. Presenter callbacks fill the shared idCard object, which the presenter reads
 * back through getIdCardData.
 */
package com.evbetor.driver.mvp.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View

import androidx.core.content.FileProvider

import cc.shinichi.library.ImagePreview

import com.bumptech.glide.Glide
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.FileUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.mvp.contract.RealNameCertificationContract
import com.evbetor.driver.mvp.model.RealNameCertificationModel
import com.evbetor.driver.mvp.model.entity.IdCard
import com.evbetor.driver.mvp.presenter.RealNameCertificationPresenter
import com.evbetor.driver.mvp.ui.dialog.THDialog

import kotlinx.android.synthetic.main.activity_real_name_certification.*

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class RealNameCertificationActivity : BaseActivity<RealNameCertificationContract.IRealNameCertificationView,
        RealNameCertificationPresenter>(), RealNameCertificationContract.IRealNameCertificationView {

    /**
     * Read from the launching extras; it picks the read-only certified view or the upload flow,
     * and it decides whether showSubmitSuccess sets RESULT_OK.
     */
    private var isCertification = false //是否认证过
    /**
     * Set by the upload buttons before the sheet opens and read only when compression finishes; 1
     * means the portrait side, and any other value is handled as the emblem side.
     */
    private var type = 0 // 表示来源 1 正面 2反面

    override fun getBundleExtras(extras: Bundle?) {
        // The !! throws if the activity was started without extras; a missing key reads as false.
        isCertification = extras!!.getBoolean("isCertification")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_real_name_certification
    }

    override fun initClick() {
    }

    override fun initViewAndData() {
        top_bar.setTitle("我的证件")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { finish() }
        rl_id_card_positive.setRadius(resources.getDimensionPixelSize(R.dimen.dp_10))
        rl_id_card_negative.setRadius(resources.getDimensionPixelSize(R.dimen.dp_10))
        ll_info.setRadius(resources.getDimensionPixelSize(R.dimen.dp_10))

        btn_upload_positive.setChangeAlphaWhenPress(true)
        btn_re_upload_positive.setChangeAlphaWhenPress(true)
        btn_upload_negative.setChangeAlphaWhenPress(true)
        btn_re_upload_negative.setChangeAlphaWhenPress(true)
        btn_submit.setChangeAlphaWhenPress(true)

        // Already certified drivers get the read-only view; the upload listeners are only
        // registered later, through the recertification button.
        if (isCertification) {
            certified()
        } else {
            regClick()
        }
    }

    /**
     * The name, number and validity rows are not filled here but in showCertificationInfoSuccess,
     * once the presenter answers.
     */
    private fun certified() {
        getMPresenter()?.getCertificationInfo() //获取已经认证的信息
        btn_recertification.text = "已认证"
        btn_recertification.visibility = View.VISIBLE
        rl_id_card_positive.visibility = View.GONE
        rl_id_card_negative.visibility = View.GONE
        ll_attention.visibility = View.GONE
        btn_submit.visibility = View.GONE
    }

    /**
     * It can run a second time from the recertification button, and each call replaces the earlier
     * click listeners rather than adding more.
     */
    private fun regClick() {
        btn_upload_positive.setOnClickListener {
            type = 1
            showSimpleBottomSheetList(true, true, false, null, 0, false, false)
        }
        btn_re_upload_positive.setOnClickListener {
            type = 1
            showSimpleBottomSheetList(true, true, false, null, 0, false, false)
        }
        iv_id_card_positive.setOnClickListener {
            // The preview opens only after idPersonPic is non-empty, but it shows the local
            // compressed file path stored by compression's onSuccess.
            if (!idCard.idPersonPic.isNullOrEmpty()) ImagePreview
                    .getInstance()
                    .setContext(getMActivity())
                    .setEnableDragClose(true)
                    .setEnableUpDragClose(true)
                    .setShowCloseButton(true)
                    .setShowDownButton(false)
                    .setImage(idCard.idPersonPicPath!!)
                    .start()
        }
        btn_upload_negative.setOnClickListener {
            type = 2
            showSimpleBottomSheetList(true, true, false, null, 0, false, false)
        }
        btn_re_upload_negative.setOnClickListener {
            type = 2
            showSimpleBottomSheetList(true, true, false, null, 0, false, false)
        }
        iv_id_card_negative.setOnClickListener {
            if (!idCard.idNationalEmblemPic.isNullOrEmpty()) ImagePreview
                    .getInstance()
                    .setContext(getMActivity())
                    .setEnableDragClose(true)
                    .setEnableUpDragClose(true)
                    .setShowCloseButton(true)
                    .setShowDownButton(false)
                    .setImage(idCard.idNationalEmblemPicPath!!)
                    .start()
        }
        // The checks run in order, portrait side first, so only the first missing image is
        // reported.
        btn_submit.setOnClickListener {
            if (idCard.idPersonPic.isNullOrEmpty()) {
                ToastUtil.showShort("请上传身份证人像面")
                return@setOnClickListener
            }
            if (idCard.idNationalEmblemPic.isNullOrEmpty()) {
                ToastUtil.showShort("请上传身份证国徽面")
                return@setOnClickListener
            }
            // If the logged-in user has no user_name, the left side is null, which differs from
            // any recognized number, so the overwrite warning is shown.
            if (UserManager.getInstance().user.user_name?.idCard != idCard.idCardNo) {
                THDialog(getMActivity())
                        .setTitle("提示")
                        .setMessage("您上传的身份证照片与注册时不同，如果继续将覆盖您注册时的姓名与身份证号")
                        .setCancel("取消")
                        .setSubmit("确认")
                        .setOnMessageListener(object : OnMessageDialogListener {
                            override fun onYesListenr() {
                                getMPresenter()?.submitCertification()
                            }

                            override fun onNoListener() {
                            }
                        })
                        .showDialog()
            } else getMPresenter()?.submitCertification()
        }
    }

    companion object {
        /**
         * Request codes that let onActivityResult tell a camera capture from a gallery pick.
         */
        private const val REQUEST_CAMERA = 1000
        private const val REQUEST_PHOTO = 1001
    }

    override fun createPresenter(): RealNameCertificationPresenter {
        return RealNameCertificationPresenter(RealNameCertificationModel())
    }

    /**
     * One object is shared by the recognition callbacks, the compression callback and the
     * presenter, so fields set at different times accumulate on it.
     */
    private var idCard = IdCard()
    override fun getIdCardData(): IdCard {
        return idCard
    }

    /**
     * A null result means recognition failed, and the card and buttons stay unchanged so the
     * driver can retry.
     */
    override fun showIdentifyPositiveSuccess(idCard: IdCard?) {
        if (idCard == null) {
            ToastUtil.showShort("识别失败")
            return
        }

        // Only the name and number are copied, so the image paths already stored on this.idCard
        // are kept.
        this.idCard.name = idCard.name
        this.idCard.idCardNo = idCard.idCardNo

        tv_name.text = idCard.name
        tv_id_card_number.text = idCard.idCardNo
        btn_upload_positive.visibility = View.GONE
        btn_re_upload_positive.visibility = View.VISIBLE
    }

    override fun showIdentifyNegativeSuccess(idCard: IdCard?) {
        if (idCard == null) {
            ToastUtil.showShort("识别失败")
            return
        }
        // A long-term card keeps its text; any other value is taken as yyyyMMdd, so "20301231"
        // becomes "2030-12-31", and another format makes parse throw.
        if (idCard.idValidity == "长期") {
            // 证件是长期的不判断
            this.idCard.idValidity = "长期"
        } else {
            val trueValidity = idCard.idValidity
            //字符串转成时间戳
            val t = SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(trueValidity).time
            //时间戳转成指定格式的时间字符串
            val trueList = SimpleDateFormat("yyyy-MM-dd").format(Date(t))

            this.idCard.idValidity = trueList
        }

        tv_valid.text = this.idCard.idValidity
        btn_upload_negative.visibility = View.GONE
        btn_re_upload_negative.visibility = View.VISIBLE
    }

    /**
     * RESULT_OK is only reported for a first-time certification; a recertification just closes the
     * screen.
     */
    override fun showSubmitSuccess() {
        if (!isCertification) {
            setResult(Activity.RESULT_OK)
        }
        finish()
    }

    /**
     * Nothing is shown if the server data has no idCardInfo.
     */
    override fun showCertificationInfoSuccess(card: IdCard?) {
        if (card?.idCardInfo == null) return

        val idCardInfo = card.idCardInfo
        // The validity string is parsed as yyyy-MM-dd at local midnight, so "2024-05-01" already
        // counts as expired once that day has begun, and the recertification button appears.
        if (idCardInfo?.idValidity != "长期") {
            val expireTime = SimpleDateFormat("yyyy-MM-dd").parse(idCardInfo?.idValidity).time
            if (expireTime - System.currentTimeMillis() < 0) {
                btn_recertification.text = "重新认证"
                btn_recertification.visibility = View.VISIBLE
                // Tapping recertify registers the upload listeners and reveals the upload panels
                // and submit button that certified() hid.
                btn_recertification.setOnClickListener {
                    regClick()
                    btn_recertification.visibility = View.GONE
                    rl_id_card_positive.visibility = View.VISIBLE
                    rl_id_card_negative.visibility = View.VISIBLE
                    ll_attention.visibility = View.VISIBLE
                    btn_submit.visibility = View.VISIBLE
                }
            }
        }

        tv_name.text = card.driverName
        tv_id_card_number.text = card.driverIdCard
        tv_valid.text = idCardInfo?.idValidity
    }

    /**
     * Builds a two-item picker; hasTitle controls the cancel button and inMiniWidth controls
     * dragging.
     */
    private fun showSimpleBottomSheetList(gravityCenter: Boolean, hasTitle: Boolean,
                                          useIconMenu: Boolean, menuTitle: String?, menuSize: Int,
                                          inMiniWidth: Boolean, withCheckedIndicator: Boolean) {
        val builder = QMUIBottomSheet.BottomListSheetBuilder(getMActivity())
        builder.setGravityCenter(gravityCenter)
                .setSkinManager(QMUISkinManager.defaultInstance(getMActivity()))
                .setTitle(menuTitle)
                .setAddCancelBtn(hasTitle)
                .setAllowDrag(inMiniWidth)
                .setNeedRightMark(withCheckedIndicator)
                .setOnSheetItemClickListener { dialog, _, position, _ ->
                    dialog.dismiss()
                    // Positions follow the addItem order below: 0 is take photo, 1 is pick from
                    // the album.
                    when (position) {
                        0 -> {
                            XXPermissions.with(getMActivity())
                                    .permission(Manifest.permission.CAMERA).request(object : OnPermissionCallback {
                                        override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                                            // The camera starts only when every requested
                                            // permission was granted; a partial grant does
                                            // nothing.
                                            if (all) {
                                                startCamera()
                                            }
                                        }

                                        override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                                            ToastUtil.showShort("权限未获取")
                                        }
                                    })
                        }
                        1 -> {
                            startPhoto()
                        }
                    }
                }
        if (withCheckedIndicator) {
            builder.setCheckedIndex(40)
        }
        // The item order here must match the positions handled in the click listener above.
        builder.addItem("拍摄")
        builder.addItem("从手机相册选择")
        builder.build().show()
    }

    private fun startPhoto() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_PHOTO)
    }
    /**
     * Path of the image that compression will load, written before the camera starts or after a
     * gallery image is saved.
     */
    private var imgPath: String? = null

    internal fun startCamera() {
        // Each capture gets a new timestamp-named file under the app's external files image
        // folder.
        imgPath = FileUtil.getExternalFilesDir() + "/image/" + System.currentTimeMillis() + ".jpg"
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getMActivity(),
                    "com.evbetor.driver.fileProvider",
                    File(imgPath)))
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(imgPath)))
        }
        startActivityForResult(intent, REQUEST_CAMERA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled camera or gallery result returns early, so compression does not run and
        // imgPath may still hold a path that was never written.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_CAMERA -> {
                compression()
            }
            REQUEST_PHOTO -> {
                // 从相册返回图片
                val uri = data!!.data
                val cr = contentResolver
                // The picked image is decoded from its content URI and saved to a file of the
                // app's own, because compression loads a file path.
                val bitmap = cr.openInputStream(uri!!).use { BitmapFactory.decodeStream(it) }

                imgPath = FileUtil.getExternalFilesDir() + "/image/" + System.currentTimeMillis() + ".jpg"
                FileUtil.saveBitmap(bitmap, imgPath!!)
                compression()
            }
        }
    }

    private fun compression() {
        Luban.with(getMActivity())
                .load(imgPath)
                .filter { path -> !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif")) }
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                        // The loading dialog is shown for the whole compression step, and
                        // cancelling it is not allowed.
                        showLoadingDialog(getString(R.string.loading), false)
                    }

                    override fun onSuccess(file: File) {
                        // Compression finishes asynchronously, so a screen that has closed
                        // meanwhile is left untouched.
                        if (isFinishing || isDestroyed) return
                        // type decides which preview shows the compressed file, which path field
                        // stores it and which recognition call the presenter gets.
                        if (type == 1){
                            Glide.with(getMActivity()).load(file).into(iv_id_card_positive)
                            idCard.idPersonPicPath = file.path
                            getMPresenter()?.identifyPositive(file)
                        }else{
                            Glide.with(getMActivity()).load(file).into(iv_id_card_negative)
                            idCard.idNationalEmblemPicPath = file.path
                            getMPresenter()?.identifyNegative(file)
                        }

                    }

                    // On failure the dialog is closed and the error message is shown; idCard and
                    // the previews keep their earlier values.
                    override fun onError(e: Throwable?) {
                        hideLoadingDialog()
                        ToastUtil.showShort(e?.message)
                    }
                }).launch()
    }

}
