/*
 * Lets a driver write a feedback message to a goods owner's company, attach up to five gallery
 * images and submit it. Chosen images come back in onActivityResult, are compressed by Luban, and
 * the compressed paths become the adapter's list, shown in a horizontal RecyclerView with an
 * add-more footer while there is room. On submit, each adapter path gets its own OSS object key;
 * once the OSS client is initialised all files are uploaded, and the comma-joined keys go into the
 * JSON post. With no images the post is sent at once. imageList and adapter.data are edited by
 * position together, so a delete removes the same index from both.
 */
package com.evbetor.driver.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button

import androidx.core.content.ContextCompat
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cc.shinichi.library.ImagePreview

import com.donkingliang.imageselector.utils.ImageSelector
import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.helper.OssImageHelper
import com.evbetor.driver.common.manager.OssManager
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.mvp.model.entity.GoodsOwner
import com.evbetor.driver.mvp.ui.adapter.FeedbackUploadImageAdapter

import java.io.File
import java.util.ArrayList
import java.util.Locale

import kotlinx.android.synthetic.main.activity_add_feedback.*

import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class AddFeedbackActivity : BaseActivity1() {
    /**
     * Taken from the "iAnonymous" extra; when false the anonymous row is hidden, so the user
     * cannot change the checkbox that submit reads.
     */
    private var iAnonymous: Boolean = false
    /**
     * Read by initViewAndData, the submit flow and the "my feedback" button, so getBundleExtras
     * must assign it before any of them run.
     */
    private lateinit var goodsOwner: GoodsOwner
    private lateinit var adapter: FeedbackUploadImageAdapter
    /**
     * Passed to the picker as its limit and compared with image counts to decide whether the
     * add-more footer is shown.
     */
    private var maxSelectCount: Int = 5// 可选择的照片数量
    /**
     * Uncompressed paths returned by the picker; they are handed back as the preselection the next
     * time the picker opens.
     */
    private var imageList: ArrayList<String> = arrayListOf()

    override fun getLayoutId(): Int {
        return R.layout.activity_add_feedback
    }

    override fun getBundleExtras(extras: Bundle?) {
        // Both !! throw if the extras bundle or the goodsOwner parcelable is missing.
        goodsOwner = extras?.getParcelable("goodsOwner")!!
        iAnonymous = extras!!.getBoolean("iAnonymous")
    }

    override fun initViewAndData() {
        top_bar.setTitle("意见反馈")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { finish() }
        addRightView()


        ll_feedback.setRadius(resources.getDimensionPixelSize(R.dimen.dp_5))
        ll_user_info.setRadius(resources.getDimensionPixelSize(R.dimen.dp_5))

        if (!iAnonymous) {
            ll_anonymous_submit.visibility = View.GONE
        }

        btn_submit.setChangeAlphaWhenPress(true)

        // The company name is the same one whose social credit code is later used for the OSS keys
        // and the submit request.
        tv_feedback_company.text = "您的反馈将提交至" + goodsOwner.companyName
        tv_name.text = UserManager.getInstance().getUser().user_name?.realName
        tv_phone.text = UserManager.getInstance().getUser().user_name?.username

        val manager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        recyclerview.layoutManager = manager
        // The touch listener below returns true, so it consumes every touch and the list cannot be
        // scrolled by hand.
        recyclerview.itemAnimator = DefaultItemAnimator()
        // recyclerview禁止左右滑动
        recyclerview.setOnTouchListener { _, _ -> true }
        adapter = FeedbackUploadImageAdapter()
        recyclerview.adapter = adapter
        // The list starts empty, so the footer is the only item shown and is what opens the
        // picker.
        addFooterView()
    }

    private fun addFooterView() {
        val footerView = layoutInflater.inflate(
            R.layout.view_footer_feedback_upload,
            recyclerview, false
        )
        // The result arrives in onActivityResult under REQUEST_PHOTO.
        footerView.setOnClickListener {
            //点击事件
            ImageSelector.builder()
                .useCamera(false) // 设置是否使用拍照
                .setSingle(false) //设置是否单选
                .setMaxSelectCount(maxSelectCount) // 图片的最大选择数量
                .setSelected(imageList) // 把已选的图片传入默认选中。
                .canPreview(true) //是否可以预览图片
                .start(this, REQUEST_PHOTO) // 打开相册
        }
        adapter.addFooterView(footerView)
    }

    override fun initClick() {
        et_feedback_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The counter is rebuilt from the full text on every edit, e.g. 37 characters gives
            // "37/100".
            override fun afterTextChanged(s: Editable?) {
                tv_total_num.text = "${s.toString().length}/100"
            }
        })
        // Only the view is hidden; submit still sends the name and phone, plus anonymous=true.
        cb_anonymous_submit.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                ll_user_info.visibility = View.GONE
            } else {
                ll_user_info.visibility = View.VISIBLE
            }
        }

        // Child clicks are only delivered for the view ids registered here.
        adapter.addChildClickViewIds(R.id.ivUpload, R.id.ivDelete)
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.ivDelete -> {
                    // 从集合中删除对应索引的元素
                    imageList.removeAt(position)
                    // Trace: five images and no footer, delete index 1, data drops to 4,
                    // footerLayoutCount is 0, so count 4 < 5 and the footer comes back.
                    adapter.data.removeAt(position)
                    adapter.notifyItemRangeRemoved(position, 1)
                    val count = adapter.data.size - adapter.footerLayoutCount
                    if (count < maxSelectCount) {
                        // This check stops a second footer being added when one is already shown.
                        if (adapter.footerLayoutCount == 0) {
                            addFooterView()
                        }
                    }
                }
                R.id.ivUpload -> {
                    // The preview opens on the tapped item and shows the compressed paths in
                    // adapter.data.
                    showImgView(mActivity, position, adapter.data)
                }
            }
        }

        btn_submit.setOnClickListener { view ->
            val content = et_feedback_content.text.toString()
            if (content.isEmpty()) {
                ToastUtil.showShort("请输入反馈内容")
                return@setOnClickListener
            } else {


                // 异步上传图片到OSS
                val objectKeyList: java.util.ArrayList<String> = java.util.ArrayList()
                // The two lists are parallel: index i holds the object key and the local file it
                // is uploaded from.
                val filePathList: java.util.ArrayList<String> = java.util.ArrayList()
                // Each key is followed by a comma, e.g. two images give "a,b,", which the upload
                // success callback trims to "a,b".
                var imgNameArray = ""
                for (i in 0..adapter.data.size - 1) {
                    // A new key is requested for every image, all based on the same company social
                    // credit code.
                    val feedbackName = OssImageHelper.getFeedbackName(goodsOwner.companySocialCode)
                    imgNameArray = "$imgNameArray$feedbackName,"
                    objectKeyList.add(feedbackName)
                    filePathList.add(adapter.data[i])
                }
                // Without images no OSS step is needed and img is sent as null.
                if (adapter.data.isEmpty()) {
                    submit(null)
                } else {
                    // The dialog is hidden by either failure callback, or later by submit's
                    // finally block on the success path.
                    showLoadingDialog(getStringXml(R.string.loading), false)
                    // Uploading needs the client to be initialised first, so the upload is started
                    // only from its success callback.
                    OssManager.getInstance()
                        .initOssClient(mActivity, object : OssManager.OssInitCallback {
                            override fun onSuccess() {
                                // Throws if no token is available even though initialisation
                                // reported success.
                                val ossToken = OssManager.getInstance().getOssToken()!!
                                OssManager.getInstance().upLoadMultipleImg(
                                    mActivity, ossToken.publicBucketName!!, objectKeyList,
                                    filePathList, object : OssManager.OssCompletedback {
                                        override fun onSuccess() {
                                            if (imgNameArray.isNotEmpty()) {
                                                imgNameArray = imgNameArray.substring(0, imgNameArray.length - 1)
                                            }

                                            // submit shows the loading dialog again in its start
                                            // block and hides it when the request ends.
                                            submit(imgNameArray)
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

            }
        }

    }

    /**
     * Posts the feedback as JSON. rxLifeScope.launch takes the request block, an error handler, a
     * start block and a finally block, and the coroutine is bound to this activity's lifecycle.
     */
    fun submit(imgNameArray: String?) {
        rxLifeScope.launch({
            RxBaseHttp.postJson("/app/v2/feedback/submitFeedback")
                .add(
                    "conversation",
                    et_feedback_content.text.toString()
                )
                .add("initiatorName", UserManager.getInstance().user.user_name?.realName)
                .add("initiatorTel", UserManager.getInstance().user.user_name?.username)
                .add("corpSocialCreditCode", goodsOwner.companySocialCode)
                .add("img", imgNameArray)
                .add("anonymous", cb_anonymous_submit.isChecked)
                .toParser<String>(object : BaseResponseParser<String>() {})
                .await()
            // Reached only when the parser accepts the response; any exception goes to the error
            // block instead.
            ToastUtil.showShort("反馈成功")
            finish()
        }, {
            // The error block only shows a toast, so the screen stays open and the user can submit
            // again.
            ToastUtil.showShort(it.getMsgDesc())
        }, {
            showLoadingDialog(getStringXml(R.string.loading), false)
        }, {
            hideLoadingDialog()
        })
    }

    /**
     * 显示查看图片
     *
     */
    private fun showImgView(context: Context, position: Int, imgPathList: List<String>) {
        // The preview only receives the path list and start index; down-dragging, up-dragging and
        // the close button all dismiss it.
        ImagePreview.getInstance()
            .setContext(context)
            .setEnableDragClose(true) // 是否开启下拉关闭功能
            .setEnableUpDragClose(true) // 是否开启上拉关闭功能
            .setShowCloseButton(true) // 设置是否显示关闭按钮
            .setShowDownButton(false)
            .setImageList(imgPathList)
            .setIndex(position) // 打开点击位置的图片
            .start()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Results are only handled when the picker returns OK with data for REQUEST_PHOTO;
        // anything else is ignored.
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK
            && requestCode == REQUEST_PHOTO
            && data != null
        ) {
            // 返回已选择的图片数据
            imageList = data.getStringArrayListExtra(ImageSelector.SELECT_RESULT)!!
            // Collects compressed output paths in the order compression finishes.
            val mList = java.util.ArrayList<String>()
            // GIF and empty paths are filtered out and not compressed.
            Luban.with(mActivity)
                .load(imageList)
                .filter { path -> !(TextUtils.isEmpty(path) || path.lowercase(Locale.getDefault()).endsWith(".gif")) }
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                        showLoadingDialog(getString(R.string.loading), false)
                    }

                    override fun onSuccess(file: File) {
                        mList.add(file.path)
                        if (mList.size == imageList.size) { // 图片以全部压缩完
                            hideLoadingDialog()
                            // E.g. picking five images equals maxSelectCount, so the footer is
                            // removed before the list is shown.
                            if (imageList.size == maxSelectCount) { // 如果选择数量达到上限则删除添加更多布局
                                adapter.removeAllFooterView()
                            }
                            // setList replaces the whole list; the picker was preselected with the
                            // old imageList, so the new selection includes earlier images.
                            adapter.setList(mList)
                        }
                    }

                    override fun onError(e: Throwable?) {
                        hideLoadingDialog()
                        // Each compression error dismisses the dialog and shows the exception's
                        // message.
                        ToastUtil.showShort(e?.message)
                    }
                }).launch()
        }
    }

    private fun addRightView() {
        // Posted so top_bar has been measured and its height can serve as the button's minimum
        // height.
        top_bar.post {
            val button = Button(mActivity)
            button.minHeight = top_bar.height
            button.setBackgroundResource(0)
            button.gravity = Gravity.CENTER
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
            button.setTextColor(ContextCompat.getColor(mActivity, R.color.color_black))
            button.gravity = Gravity.CENTER
            button.text = "我的反馈"
            button.setOnClickListener {
                val intent = Intent(mActivity, FeedbackListActivity::class.java)
                // The same goodsOwner is handed on, so the list screen receives the company this
                // screen was opened for.
                intent.putExtra("goodsOwner", goodsOwner)
                startActivity(intent)
            }
            top_bar.addRightView(button as View, 0)
        }
    }

    companion object {
        /**
         * Links the picker call in the footer click to the check in onActivityResult.
         */
        private const val REQUEST_PHOTO = 1000 // 图片选择的请求码
    }
}
