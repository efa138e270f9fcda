/*
 * Shows a waybill's sign-in photos in a two-column grid and lets the driver either redo the
 * sign-in or add a supplementary photo. The waybill arrives in the launch extras and decides which
 * action buttons appear. Photos load only after the OSS client is initialised; the comma-separated
 * image keys are then turned into presigned URLs for the adapter. Redoing the sign-in asks for
 * confirmation, checks with the presenter, then opens CheckPhotoActivity. Adding a photo goes
 * through camera or gallery, then UploadImgActivity for preview, then a presenter upload and a
 * reload.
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
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.base.rv.RecycleGridDivider
import com.evbetor.baselib.util.FileUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.common.callback.RequestCallback
import com.evbetor.driver.common.helper.OssImageHelper
import com.evbetor.driver.common.manager.OssManager
import com.evbetor.driver.mvp.contract.RepeatCheckContract
import com.evbetor.driver.mvp.model.RepeatCheckModel
import com.evbetor.driver.mvp.model.entity.SignImgVO
import com.evbetor.driver.mvp.model.entity.WayBillH5
import com.evbetor.driver.mvp.presenter.RepeatCheckPresenter
import com.evbetor.driver.mvp.ui.adapter.RepeatCheckAdapter
import com.evbetor.driver.mvp.ui.dialog.THDialog
import kotlinx.android.synthetic.main.activity_repeat_check.*
import java.io.File

/**
 * Implements the view contract so the presenter can read the waybill, the loaded sign image data
 * and the make-up map through the getters further down.
 */
class RepeatCheckActivity : BaseActivity<RepeatCheckContract.IRepeatCheckView, RepeatCheckPresenter>(), RepeatCheckContract.IRepeatCheckView {

    /**
     * The three request codes tell apart the results handled in onActivityResult, so they must
     * stay distinct from each other.
     */
    companion object{
        private const val PHOTO_PREVIEW = 1003
        private const val REQUEST_CAMERA = 1000
        private const val REQUEST_PHOTO = 1001
    }

    /**
     * Read by almost every method; it is assigned only in getBundleExtras, and reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var wayBillH5: WayBillH5

    /**
     * Stays null until showCheckImg stores a result; until then the credit codes passed on below
     * are null.
     */
    private var signImgVO: SignImgVO? = null
    private lateinit var adapter: RepeatCheckAdapter
    /**
     * Kept as a field because the camera reports back in a later onActivityResult call, which must
     * find the file path chosen in startCamera.
     */
    private var imgPath: String? = null
    /**
     * Holds picName, picPath, date and picImgPath for the make-up upload; the presenter reads it
     * through getMakeUpMap, and each new photo overwrites the same keys.
     */
    private val makeUpMap = HashMap<String, String?>()
    /**
     * The same list object is handed to the adapter, and showCheckImg clears and refills it on
     * every load.
     */
    private val imgPathList = mutableListOf<String>()

    override fun createPresenter(): RepeatCheckPresenter {
        return RepeatCheckPresenter(RepeatCheckModel())
    }

    override fun getBundleExtras(extras: Bundle?) {
        // The !! throws if there are no extras or no "wayBillH5" entry.
        wayBillH5 = extras?.getParcelable("wayBillH5")!!
    }

    override fun initViewAndData() {
        top_bar.setTitle("签到照片")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener {
            finish()
        }
        // Kept hidden until showCheckImg receives non-null data.
        ll_button.visibility = View.GONE
        val btn = wayBillH5.btn
        // btn is a comma-separated list of labels. One known label shows only its button; any two
        // labels show both, e.g. "重新签到,补录照片" splits to size 2. Any other count or label leaves the
        // layout's default visibility.
        if (btn != null && btn.isNotEmpty()) {
            val split = wayBillH5.btn?.split(",")
            if (split != null && split.size == 1){
                if (TextUtils.equals(split[0], "重新签到")){
                    btn_repeat_take_pic.visibility = View.VISIBLE
                    btn_make_up_take_pic.visibility = View.GONE
                }else if (TextUtils.equals(split[0], "补录照片")){
                    btn_repeat_take_pic.visibility = View.GONE
                    btn_make_up_take_pic.visibility = View.VISIBLE

                }
            }else if( split != null && split.size == 2){
                btn_repeat_take_pic.visibility = View.VISIBLE
                btn_make_up_take_pic.visibility = View.VISIBLE
            }

        }

        // A two-column grid with a transparent dp_16 gap drawn by the divider.
        rv_repeat.layoutManager = GridLayoutManager(this, 2)
        rv_repeat.itemAnimator = DefaultItemAnimator()
        rv_repeat.addItemDecoration(RecycleGridDivider(resources.getDimensionPixelSize(R.dimen.dp_16), ContextCompat.getColor(mActivity, R.color.transparent)))

        adapter = RepeatCheckAdapter(imgPathList)
        rv_repeat.adapter = adapter
        // In this file the dialog is hidden again only by the OSS-init failure and make-up failure
        // callbacks.
        showLoadingDialog(getStringXml(R.string.loading), false)

        getData()

    }

    override fun initClick() {
        btn_repeat_take_pic.setOnClickListener {
            // Only the submit choice goes on to the presenter check; cancelling does nothing.
            THDialog(mActivity)
                    .setTitle("提示")
                    .setMessage("选择重新签到,将导致您之前的照片丢失,排队失效,需要重新拍照及重新排队,是否继续")
                    .setCancel("取消")
                    .setSubmit("重新签到")
                    .setOnMessageListener(object : OnMessageDialogListener {
                        override fun onYesListenr() {
                            mPresenter?.isCanRepeatCheck(object : RequestCallback<Boolean>{
                                override fun onSuccess(t: Boolean?) {
                                    val intent = Intent(mActivity, CheckPhotoActivity::class.java)
                                    intent.putExtra("transBillNo", wayBillH5.transBillNo)
                                    // noticeType "con" picks the consigner's credit code and any
                                    // other value picks the recipient's. The same rule is applied
                                    // in onActivityResult and in showCheckImg.
                                    if (wayBillH5.noticeType == "con"){
                                        intent.putExtra("socialCreditCode", signImgVO?.consignerCorpSocialCreditCode)
                                    }else{
                                        intent.putExtra("socialCreditCode", signImgVO?.recipientCorpSocialCreditCode)
                                    }
                                    intent.putExtra("materialCode", wayBillH5.materialCode)
                                    intent.putExtra("businessType", wayBillH5.businessType)
                                    startActivity(intent)
                                    // Closing this screen means backing out of CheckPhotoActivity
                                    // skips this page.
                                    finish()
                                }

                                override fun onFail(msg: String?) {
                                    THDialog(mActivity)
                                        .setMessage(msg)
                                        .showDialog()
                                }

                            })
                        }

                        override fun onNoListener() {

                        }
                    }).showDialog()

        }

        btn_make_up_take_pic.setOnClickListener {
            // Only centring and the cancel button are enabled; there is no title and no check
            // mark.
            showSimpleBottomSheetList(true, true, false, null, 0, false, false)
        }
    }

    private fun getData() {
        // The client must be ready before getCheckImg, because showCheckImg builds presigned URLs
        // through the same manager. A successful make-up upload calls this method again, so
        // initialisation repeats on every reload.
        OssManager.getInstance().initOssClient(mActivity as Activity, object : OssManager.OssInitCallback{
            override fun onSuccess() {
                mPresenter?.getCheckImg()
            }
            override fun onFail(msg: String) {
                hideLoadingDialog()
                ToastUtil.showShort(msg)
            }
        })
    }

    private fun showSimpleBottomSheetList(gravityCenter: Boolean, addCancelBtn: Boolean, withIcon: Boolean,
                                          title: String?, itemCount: Int,
                                          allowDragDismiss: Boolean, withMark: Boolean) {
        val builder = QMUIBottomSheet.BottomListSheetBuilder(mActivity)
        builder.setGravityCenter(gravityCenter)
                .setSkinManager(QMUISkinManager.defaultInstance(mActivity))
                .setTitle(title)
                .setAddCancelBtn(addCancelBtn)
                .setAllowDrag(allowDragDismiss)
                .setNeedRightMark(withMark)
                .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                    dialog.dismiss()
                    // Positions follow the addItem order below: 0 is the camera and 1 is the
                    // gallery.
                    when (position) {
                        0 ->
                            // 拍摄
                            XXPermissions.with(mActivity).permission(Manifest.permission.CAMERA).request(object : OnPermissionCallback{
                                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                                    // The camera starts only when every requested permission was
                                    // granted.
                                    if (all){
                                        startCamera()
                                    }

                                }

                                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                                    ToastUtil.showShort("权限未获取")
                                }

                            })
                        1 -> // 从手机相册选择
                            startPhoto()
                    }
                }
        // The only caller passes withMark as false, so this branch is skipped.
        if (withMark) {
            builder.setCheckedIndex(40)
        }
        builder.addItem("拍摄")
                .addItem("从手机相册选择")
                .build()
                .show()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored, including a cancelled preview.
        if (resultCode == Activity.RESULT_OK){
            when(requestCode){
                // The picked image is decoded and saved under a timestamped name in app storage,
                // so UploadImgActivity receives a file path rather than a content URI.
                REQUEST_PHOTO -> {//打开相册
                    val uri = data!!.data
                    val bitmap  = contentResolver.openInputStream(uri!!).use { BitmapFactory.decodeStream(it) }
                    val path = "${FileUtil.getExternalFilesDir()}/image/${System.currentTimeMillis()}.jpg"
                    FileUtil.saveBitmap(bitmap, path)
                    val intent = Intent(mActivity, UploadImgActivity::class.java)
                    intent.putExtra("type", "补录")
                    intent.putExtra("imgPath", path)
                    startActivityForResult(intent, PHOTO_PREVIEW)
                }
                // The camera wrote straight to imgPath through EXTRA_OUTPUT, so nothing is read
                // from the returned intent.
                REQUEST_CAMERA -> {
                    val intent = Intent(mActivity, UploadImgActivity::class.java)
                    intent.putExtra("type", "补录")
                    intent.putExtra("imgPath", imgPath)
                    startActivityForResult(intent, PHOTO_PREVIEW)
                }
                // picName comes from the credit code of the party chosen by noticeType. The other
                // three values come from UploadImgActivity's result extras and may be null.
                PHOTO_PREVIEW -> {//补录照片预览
                    if (wayBillH5.noticeType == "con"){
                        makeUpMap["picName"] = OssImageHelper.getSignName(signImgVO?.consignerCorpSocialCreditCode)
                    }else{
                        makeUpMap["picName"] = OssImageHelper.getSignName(signImgVO?.recipientCorpSocialCreditCode)
                    }


                    makeUpMap["picPath"] = data?.getStringExtra("picPath")
                    makeUpMap["date"] = data?.getStringExtra("date")
                    makeUpMap["picImgPath"] = data?.getStringExtra("picImgPath")

                    mPresenter?.makeUpImg(object : RequestCallback<Any>{
                        override fun onSuccess(t: Any?) {
                            // Reloading re-runs OSS init and getCheckImg, so the uploaded photo
                            // appears in the grid.
                            getData()
                        }

                        override fun onFail(msg: String?) {
                            hideLoadingDialog()
                        }

                    })
                }
            }
        }
    }

    private fun startPhoto(){
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_PHOTO)
    }

    fun startCamera(){
        // The timestamped name keeps each capture from overwriting an earlier one.
        imgPath = "${FileUtil.getExternalFilesDir()}/image/${System.currentTimeMillis()}.jpg"
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            val contentUri: Uri = FileProvider.getUriForFile(mActivity, "com.evbetor.driver.fileProvider",
                    File(imgPath))
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
        }else{
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(imgPath)))
        }
        startActivityForResult(intent, REQUEST_CAMERA)
    }

    override fun getWayBillH5(): WayBillH5 {
        return wayBillH5
    }

    override fun getSignImgVO(): SignImgVO {
        // Must be called only after showCheckImg has stored a non-null value; otherwise the !!
        // throws.
        return signImgVO!!
    }

    override fun getMakeUpMap(): HashMap<String, String?> {
        return makeUpMap
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_repeat_check
    }

    override fun showCheckImg(signImgVO: SignImgVO?) {
        // A null result hides the action buttons, so neither re-sign nor make-up can be started
        // without data.
        if (signImgVO == null){
            ll_button.visibility = View.GONE
        }else{
            ll_button.visibility = View.VISIBLE
        }
        this.signImgVO  = signImgVO


        val consignerSignImg = if (wayBillH5.noticeType == "con"){
            signImgVO?.consignerSignImg
        }else{
            signImgVO?.recipientSignImg
        }
        // The chosen field holds comma-separated object keys, e.g. "a.jpg,b.jpg" gives two
        // presigned URLs. A null field leaves the list empty.
        val split = consignerSignImg?.split(",")
        imgPathList.clear()

        split?.forEach {
            imgPathList.add(OssManager.getInstance().getPresignConstrainedObjectURL(it))
        }
        // The adapter shares this list, so it is refreshed with exactly the URLs rebuilt above.
        adapter.addDataList(imgPathList, true)
    }
}
