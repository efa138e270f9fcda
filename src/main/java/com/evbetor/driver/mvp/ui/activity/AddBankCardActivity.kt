/*
 * Lets the driver enter a bank card's number and bank name, either by typing or by recognising
 * them from a photo of the card. A photo comes from the camera (after the camera permission is
 * granted) or the gallery, lands in onActivityResult, and is compressed before the presenter is
 * asked to identify it. The result fills the two fields through showIdentifyBankCardSuccess. In
 * certification mode the existing card is loaded first and then edited. The presenter reads the
 * card to submit through getBankCard, and imgPath is shared by the capture, result and compression
 * steps.
 */
package com.evbetor.driver.mvp.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils

import androidx.core.content.FileProvider

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.FileUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.mvp.contract.BankCardContract
import com.evbetor.driver.mvp.model.BankCardModel
import com.evbetor.driver.mvp.model.entity.BankCard
import com.evbetor.driver.mvp.presenter.BankCardPresenter

import java.io.File

import kotlinx.android.synthetic.main.activity_add_bank_card.*

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class AddBankCardActivity : BaseActivity<BankCardContract.IBankCardView, BankCardPresenter>(), BankCardContract.IBankCardView {

    /**
     * Image file for the current capture; startCamera and the gallery branch set it, and
     * compression reads it.
     */
    private var imgPath: String? = null

    /**
     * When true, the existing card is loaded, the button is relabelled and a successful submit
     * returns no RESULT_OK.
     */
    private var isCertification: Boolean = false

    /**
     * Handed to the presenter by getBankCard; in certification mode it is replaced by the first
     * stored card, so submitting edits that card.
     */
    private var bankCard: BankCard = BankCard()

    override fun getBundleExtras(extras: Bundle?) {
        // initViewAndData branches on this flag.
        isCertification = extras?.getBoolean("isCertification")!!
    }

    override fun initViewAndData() {
        top_bar.setTitle("银行卡信息")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { finish() }
        ll_top.setRadius(resources.getDimensionPixelSize(R.dimen.dp_10))
        btn_submit.setChangeAlphaWhenPress(true)
        val user = UserManager.getInstance().user
        tv_cardholder.text = user.user_name?.realName
        if (isCertification) {
            btn_submit.setText("修改")
            // The stored cards arrive later in showBankCardListSuccess.
            mPresenter?.getBankCardList()
        }
    }

    override fun initClick() {
        //点击上传图片弹出底部弹窗
        iv_photo.setOnClickListener {
            // Centred items with a cancel button, no icons, no title, no drag-dismiss and no check
            // marks.
            showSimpleBottomSheetList(true, true, false, null, 0, false, false);
        }
        btn_submit.setOnClickListener {
            // The fields are copied before validation so the presenter sees the current text
            // through getBankCard.
            bankCard.bankCardNumber = et_bank_card_number.text.toString()
            bankCard.bankName = et_bank_card_name.text.toString()
            if (bankCard.bankCardNumber.isNullOrEmpty()) {
                ToastUtil.showShort("银行卡号不能为空")
                return@setOnClickListener
            }
            if (bankCard.bankName.isNullOrEmpty()) {
                ToastUtil.showShort("银行名称不能为空")
                return@setOnClickListener
            }
            // On success the presenter calls back showAddBankCardSuccess.
            mPresenter?.addBankCard()
        }
    }

    override fun createPresenter(): BankCardPresenter {
        return BankCardPresenter(BankCardModel())
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_bank_card
    }

    override fun getBankCard(): BankCard {
        return bankCard
    }

    /**
     * Only the input fields are filled here; bankCard picks up the values when submit copies them.
     */
    override fun showIdentifyBankCardSuccess(bankCard: BankCard?) {
        if (bankCard == null) {
            ToastUtil.showShort("识别失败")
            return
        }
        et_bank_card_number.setText(bankCard.bankCardNumber)
        et_bank_card_name.setText(bankCard.bankName)
    }

    override fun showAddBankCardSuccess() {
        // Only a newly added card reports RESULT_OK to the caller; an edit just closes the screen.
        if (!isCertification) {
            setResult(Activity.RESULT_OK)
        }
        finish()
    }

    override fun showBankCardListSuccess(bankCardList: List<BankCard>?) {
        if (!bankCardList.isNullOrEmpty()) {
            // Only the first card is used; its other properties go back unchanged, because submit
            // overwrites only the number and the name.
            bankCard = bankCardList[0]
            et_bank_card_number.setText(bankCard.bankCardNumber)
            et_bank_card_name.setText(bankCard.bankName)
        }
    }

    private fun showSimpleBottomSheetList(
            gravityCenter: Boolean, addCancelBtn: Boolean, withIcon: Boolean, title: String?,
            itemCount: Int, allowDragDismiss: Boolean, withMark: Boolean
    ) {
        val builder = QMUIBottomSheet.BottomListSheetBuilder(mActivity)
        builder.apply {
            setGravityCenter(gravityCenter)
                    .setSkinManager(QMUISkinManager.defaultInstance(mActivity))
                    .setTitle(title).setAddCancelBtn(addCancelBtn).setAllowDrag(allowDragDismiss)
                    .setNeedRightMark(withMark)
                    .setOnSheetItemClickListener { dialog, _, position, _ ->
                        dialog.dismiss()
                        // Positions follow the addItem order below: 0 for the camera, 1 for the
                        // gallery.
                        when (position) {
                            0 -> {
                                //拍照
                                XXPermissions.with(mActivity).permission(Permission.CAMERA).request(object : OnPermissionCallback {
                                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                                        // The camera starts only when every requested permission
                                        // was granted.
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
                                //从手机相册选择
                                startPhoto()
                            }
                        }

                    }
            if (withMark) {
                builder.setCheckedIndex(40)
            }
            addItem("拍摄")
            addItem("从手机相册选择")
            build().show()
        }
    }

    /**
     * 从相册选择图片
     */
    private fun startPhoto() {
        // The picked image comes back under REQUEST_PHOTO.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_PHOTO)
    }

    fun startCamera() {
        // The file name comes from a timestamp, and the path is kept so compression can find the
        // photo once the camera has written it.
        imgPath = "${FileUtil.getExternalFilesDir()}/image/${System.currentTimeMillis()}.jpg"
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // From Android N on, the camera app gets a FileProvider content URI, whose authority must
        // match a provider declared for the app; older versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity, "com.evbetor.driver.fileProvider", File(imgPath!!)))
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(imgPath!!)))
        }
        startActivityForResult(intent, REQUEST_CAMERA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so nothing is compressed or identified.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CAMERA -> {//拍照
                    compression()
                }
                REQUEST_PHOTO -> {//选择相册
                    // The gallery image is decoded and saved to a new local file, so compression
                    // works on a path in imgPath in both branches.
                    val uri = data!!.data!!
                    val stream = contentResolver.openInputStream(uri)
                    val bitmap = stream.use { BitmapFactory.decodeStream(it) }
                    imgPath = "${FileUtil.getExternalFilesDir()}/image/${System.currentTimeMillis()}.jpg"
                    FileUtil.saveBitmap(bitmap, imgPath!!)
                    compression()
                }
            }
        }
    }

    private fun compression() {
        // Luban compresses the image at imgPath and skips empty paths and GIFs. The loading dialog
        // appears on start, and the compressed file goes to identifyBankCard. On error the dialog
        // is hidden and the message is shown.
        Luban.with(mActivity).load(imgPath)
                .filter { path -> !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif")) }
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                        showLoadingDialog(getString(R.string.loading), false)
                    }

                    override fun onSuccess(file: File) {
                        mPresenter?.identifyBankCard(file)
                    }

                    override fun onError(e: Throwable?) {
                        hideLoadingDialog()
                        ToastUtil.showShort(e?.message)
                    }

                }).launch()
    }

    companion object {
        /**
         * These request codes tell the camera and gallery results apart in onActivityResult.
         */
        private const val REQUEST_CAMERA = 1000
        private const val REQUEST_PHOTO = 1001
    }
}
