/*
 * Shows one feedback thread with a goods owner and lets the driver add a follow-up message with
 * pictures. getFeedbackDetail loads the thread, puts its first conversation entry into a header
 * view and gives the remaining entries to the reply list. A follow-up goes through several steps:
 * the dialog opens the image selector, onActivityResult compresses the picked images and hands
 * them back to the dialog, and onSubmitClick uploads them to OSS before submit posts the message
 * and closes the screen. getBundleExtras must run before initViewAndData, because the lateinit
 * goodsOwner and feedback fields are read there.
 */
package com.evbetor.driver.mvp.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cc.shinichi.library.ImagePreview

import com.donkingliang.imageselector.utils.ImageSelector
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.helper.OssImageHelper
import com.evbetor.driver.common.manager.OssManager
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.mvp.model.entity.Feedback
import com.evbetor.driver.mvp.model.entity.GoodsOwner
import com.evbetor.driver.mvp.model.entity.Url
import com.evbetor.driver.mvp.ui.adapter.FeedbackDetailImageAdapter
import com.evbetor.driver.mvp.ui.adapter.FeedbackProblemReplyAdapter
import com.evbetor.driver.mvp.ui.dialog.ContinueMessageDialog

import java.io.File
import java.util.Locale

import kotlinx.android.synthetic.main.activity_feedback_detail.*

import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class FeedbackDetailActivity : BaseActivity1() {
    /**
     * Both lateinit fields are set only in getBundleExtras, from the parcelables passed in the
     * launching Intent.
     */
    lateinit var goodsOwner: GoodsOwner //货主
    lateinit var feedback: Feedback
    /**
     * A new dialog replaces this field on every button click, and onActivityResult delivers
     * compressed images to whichever dialog is current.
     */
    private var continueMessageDialog: ContinueMessageDialog? = null
    private lateinit var adapter: FeedbackProblemReplyAdapter

    /**
     * The header is inflated only once and then kept, so each refresh rewrites the same header
     * instead of adding another one to the reply adapter.
     */
    private var headerView: View? = null
    private var maxSelectCount = 5                          //最大选择图片数量
    /**
     * Holds the paths from the last selection, which are passed back to the selector as
     * preselected. onActivityResult replaces the whole list, and the compression callback compares
     * its count against this list's size.
     */
    private var imageList = arrayListOf<String>()           //图片列表

    companion object {
        private const val REQUEST_PHOTO = 1000
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback_detail
    }

    override fun getBundleExtras(extras: Bundle?) {
        // If the extras or either parcelable is missing, the non-null assertion throws. After this
        // line extras is known to be non-null, so the next line needs no safe call.
        goodsOwner = extras?.getParcelable("goodsOwner")!!
        feedback = extras.getParcelable("feedback")!!
    }

    override fun initViewAndData() {
        top_bar.setTitle(goodsOwner.companyName)

        val that = this

        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { that.finish() }

        btn_continue_message.setChangeAlphaWhenPress(true)

        recyclerview.layoutManager = LinearLayoutManager(getMActivity())
        recyclerview.itemAnimator = DefaultItemAnimator()
        adapter = FeedbackProblemReplyAdapter()
        recyclerview.adapter = adapter

        refresh_layout.setEnableLoadMore(false)
        // The first load runs when the screen opens, and pull-to-refresh runs the same load again
        // later.
        getFeedbackDetail()
    }

    override fun initClick() {
        val that = this
        refresh_layout.setOnRefreshListener {
            that.getFeedbackDetail()
        }
        btn_continue_message.setOnClickListener {
            this.continueMessageDialog = ContinueMessageDialog(getMActivity())
            this.continueMessageDialog?.show()
            this.continueMessageDialog?.setOnChildClickListener(object : ContinueMessageDialog.OnChildClickListener {
                override fun onSelectImageClick() {
                    ImageSelector.builder()
                        .useCamera(false) // 设置是否使用拍照
                        .setSingle(false)  //设置是否单选
                        .setMaxSelectCount(that.maxSelectCount) // 图片的最大选择数量
                        .setSelected(that.imageList) // 把已选的图片传入默认选中。
                        .canPreview(true) //是否可以预览图片
                        .start(that.getMActivity(), REQUEST_PHOTO) // 打开相册
                }

                //提交
                override fun onSubmitClick(content: String, imageList: List<String>) {
                    // Each selected path gets a freshly generated OSS object name, so
                    // uploadFileName and uploadPath stay index-aligned and path i is uploaded
                    // under name i. imgNameArray collects the names joined by commas; two images
                    // give "a,b,", and the trailing comma is cut off after the upload.
                    var uploadFileName = arrayListOf<String>()
                    var uploadPath = arrayListOf<String>()
                    var imgNameArray = ""
                    for (i in 0..(imageList.size - 1)) {
                        val fileName: String =
                            OssImageHelper.getFeedbackName(goodsOwner.companySocialCode)
                        imgNameArray = imgNameArray + fileName + ","
                        uploadFileName.add(fileName)
                        uploadPath.add(imageList[i])
                    }
                    // With no images the OSS step is skipped and the message is submitted with a
                    // null img field.
                    if (imageList.isEmpty()) {
                        that.submit(continueMessageDialog!!, null, content)
                    } else {
                        // The loading dialog stays up through OSS setup and upload, and each
                        // failure callback hides it. On success, submit's own start handler shows
                        // the loader again.
                        showLoadingDialog(getStringXml(R.string.loading), false)
                        OssManager.getInstance().initOssClient(that.getMActivity(),
                            object : OssManager.OssInitCallback {
                                override fun onFail(msg: String) {
                                    that.hideLoadingDialog()
                                    ToastUtil.showShort(msg)
                                }

                                override fun onSuccess() {
                                    // The token is asserted non-null because the init callback
                                    // reported success, and its public bucket receives every
                                    // image.
                                    var ossToken = OssManager.getInstance().ossToken!!
                                    OssManager.getInstance().upLoadMultipleImg(that.getMActivity(), ossToken.publicBucketName!!,
                                        uploadFileName,
                                        uploadPath,
                                        object : OssManager.OssCompletedback {
                                            override fun onFail(msg: String) {
                                                that.hideLoadingDialog()
                                                ToastUtil.showShort(msg)
                                            }

                                            override fun onSuccess() {
                                                // 去掉末尾的逗号
                                                if (imgNameArray.isNotEmpty()) {
                                                    // Removes the trailing comma that the loop above
                                                    // added, turning "a,b," into "a,b".
                                                    imgNameArray = imgNameArray.substring(0, imgNameArray.length - 1)
                                                }
                                                // Reads the dialog field at callback time, so it
                                                // uses the dialog current when the upload finishes.
                                                that.submit(continueMessageDialog!!, imgNameArray, content)
                                            }
                                        })
                                }
                            })
                    }
                }
            })
        }
    }

    //提交
    fun submit(
        continueMessageDialog: ContinueMessageDialog,
        imgNameArray: String?,
        content: String?
    ) {
        var that = this
        // The four lambdas are the request body, the error handler, the start hook and the finally
        // hook. The scope is tied to this activity's lifecycle.
        rxLifeScope.launch({
            // The conversation entry is sent as a nested JSON object, marked as coming from the
            // driver side and stamped with the current user's real name and username.
            var conversationObject = HashMap<String, Any?>()
            conversationObject["content"] = content
            conversationObject["type"] =
                "DRIVER"                //对话所属方，DRIVER为司机
            conversationObject["img"] = imgNameArray
            conversationObject["modifierName"] =
                UserManager.getInstance().user.user_name?.realName      //修改人姓名
            conversationObject["modifierTel"] =
                UserManager.getInstance().user.user_name?.username   //修改人电话

            val response =
                RxBaseHttp.postJson("/app/v2/feedback/continueFeedback")
                    .add("id", that.feedback.id)
                    .add("conversation", conversationObject)
                    .add("modifierName", UserManager.getInstance().user.user_name?.realName)
                    .toParser<String>(object : BaseResponseParser<String>() {})
            // The dialog is dismissed and the screen closed only after the request succeeds. On
            // failure the error lambda shows a toast and the dialog stays open, so the driver can
            // retry.
            response.await()
            continueMessageDialog.dismiss()
            ToastUtil.showShort("留言成功")
            that.finish()
        }, {
            ToastUtil.showShort(it.getMsgDesc())
        }, {
            // Shows the loader when the request starts, and the finally hook hides it whether the
            // request succeeds or fails.
            that.showLoadingDialog(getStringXml(R.string.loading), false)
        }, {
            that.hideLoadingDialog()
        })
    }

    /**.
     * 获取反馈详情
     */
    private fun getFeedbackDetail() {
        val that: FeedbackDetailActivity = this
        rxLifeScope.launch({
            val response = RxBaseHttp.get("/app/v2/feedback/feedbackDetail")
                .add("id", that.feedback.id)
                .toParser<Feedback>(object : BaseResponseParser<Feedback>() {})
            val feedbackDetail = response.await()
            // The first conversation entry is the original question and the rest are replies. With
            // three entries, for example, the header shows entry 0 with the reply label visible,
            // and the list shows entries 1 and 2. A null or empty conversation makes these lines
            // throw inside the launched block.
            var conversationArr = feedbackDetail.conversation!!
            that.addHeaderView(conversationArr[0], conversationArr.size > 1)
            adapter.setLogo(feedbackDetail.companyLogo)
            adapter.setList(conversationArr.subList(1, conversationArr.size))
        }, {
            ToastUtil.showShort(it.getMsgDesc())
        }, {
            // Plays the refresh animation at start, which covers loads that did not come from a
            // pull. The finally hook ends it after a delay of 100 milliseconds.
            that.refresh_layout.autoRefreshAnimationOnly()
        }, {
            that.refresh_layout.finishRefresh(100)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Only successful results for the photo request code, carrying data, are handled.
            if (requestCode == REQUEST_PHOTO && data != null) {
                // 返回已选择的imagePaths
                imageList = data.getStringArrayListExtra(ImageSelector.SELECT_RESULT)!!
                var compressList = arrayListOf<String>()
                Luban.with(getMActivity()).load(imageList)
                    .filter {
                        // Empty paths and GIF files, matched case-insensitively, are excluded from
                        // compression.
                        !(TextUtils.isEmpty(it) || it.lowercase(Locale.getDefault()).endsWith(
                            ".gif"
                        ))
                    }
                    .setCompressListener(object : OnCompressListener {
                        override fun onStart() {
                            showLoadingDialog(getString(R.string.loading), false)
                        }

                        override fun onSuccess(file: File) {
                            compressList.add(file.path)
                            // Each compressed file adds one path, and the list goes to the dialog
                            // only once the count equals the number selected. Selecting three
                            // images, for example, delivers the list on the third success.
                            if (compressList.size == imageList.size) {
                                hideLoadingDialog()
                                continueMessageDialog?.setImageList(compressList)
                            }
                        }

                        // A compression error hides the loader and shows the error text in a
                        // toast.
                        override fun onError(e: Throwable?) {
                            hideLoadingDialog()
                            ToastUtil.showShort(e?.message)
                        }
                    }).launch()
            }
        }
    }

    /**
     * 添加头部视图
     */
    private fun addHeaderView(feedback: Feedback, iReply: Boolean) {
        val that: FeedbackDetailActivity = this
        // The first call builds the header, configures its image grid and attaches it to the reply
        // adapter. Later calls only refresh its contents.
        if (headerView == null) {
            headerView = layoutInflater.inflate(
                R.layout.view_header_feedback_detail,
                recyclerview as ViewGroup, false
            )
            var imageAdapter = FeedbackDetailImageAdapter()
            headerView!!.findViewById<RecyclerView>(R.id.recyclerview).adapter = imageAdapter
            headerView!!.findViewById<RecyclerView>(R.id.recyclerview).layoutManager =
                GridLayoutManager(that.getMActivity(), 3)
            headerView!!.findViewById<RecyclerView>(R.id.recyclerview).isFocusable = false
            headerView!!.findViewById<RecyclerView>(R.id.recyclerview).isVerticalScrollBarEnabled =
                false
            headerView!!.findViewById<RecyclerView>(R.id.recyclerview).isHorizontalScrollBarEnabled =
                false
            headerView!!.findViewById<RecyclerView>(R.id.recyclerview).setHasFixedSize(true)
            headerView!!.findViewById<RecyclerView>(R.id.recyclerview).isNestedScrollingEnabled =
                false
            headerView!!.findViewById<RecyclerView>(R.id.recyclerview).itemAnimator =
                DefaultItemAnimator()
            adapter.addHeaderView(headerView!!)
            imageAdapter.addChildClickViewIds(R.id.img)
            // Tapping an image prefixes Url.OSS_URL to the stored object name and opens that
            // address in the full-screen preview.
            imageAdapter.setOnItemChildClickListener { adapter, view, position ->
                var imgPath: String =
                    Url.OSS_URL + imageAdapter.data[position]
                showImgView(that.getMActivity(), imgPath)
            }
        }
        headerView!!.findViewById<QMUILinearLayout>(R.id.ll_root).setRadius(
            resources.getDimensionPixelSize(R.dimen.dp_10)
        )
        headerView!!.findViewById<TextView>(R.id.tv_content).text = feedback.content
        headerView!!.findViewById<TextView>(R.id.tv_date).text = feedback.createTime
        // The reply label is shown only when at least one reply follows the original entry.
        if (iReply) {
            headerView!!.findViewById<TextView>(R.id.tv_problem_reply).visibility = View.VISIBLE
        } else {
            headerView!!.findViewById<TextView>(R.id.tv_problem_reply).visibility = View.GONE
        }
        var imageAdapter =
            headerView!!.findViewById<RecyclerView>(R.id.recyclerview).adapter as FeedbackDetailImageAdapter
        // img holds object names separated by commas, so "a.jpg,b.jpg" becomes two cells in the
        // three-column grid. A null or empty value hides the grid instead.
        if (feedback.img != null && feedback.img!!.isNotEmpty()) {
            headerView!!.findViewById<RecyclerView>(R.id.recyclerview).visibility = View.VISIBLE
            imageAdapter.setList(feedback.img!!.split(","))
        } else {
            headerView!!.findViewById<RecyclerView>(R.id.recyclerview).visibility = View.GONE
        }
    }

    /**
     * 图片大图
     */
    private fun showImgView(mContext: Context, imgPath: String) {
        // The preview can be closed by dragging down or up, or with the close button, and its
        // download button is hidden.
        ImagePreview.getInstance()
            .setContext(mContext)
            .setEnableDragClose(true)
            .setEnableUpDragClose(true)
            .setShowCloseButton(true)
            .setShowDownButton(false)
            .setImage(imgPath)
            .start()
    }
}
