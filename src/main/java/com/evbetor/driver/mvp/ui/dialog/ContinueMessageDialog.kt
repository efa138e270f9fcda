/*
 * Shows a feedback form at the bottom of the screen, with a text field and a horizontal row of up
 * to five images. A footer tile asks the host, through OnChildClickListener, to pick an image. The
 * host then pushes the list back with setImageList, which hides the footer once the list reaches
 * the limit. Removing an image brings the footer back, and tapping an image opens a full-screen
 * preview. Submit checks that the text is not empty, then passes the text and the adapter's paths
 * to the listener. adapter is created in show(), so setImageList and the click handlers depend on
 * show() having run first.
 */
package com.evbetor.driver.mvp.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cc.shinichi.library.ImagePreview
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.mvp.ui.adapter.FeedbackUploadImageAdapter

class ContinueMessageDialog(private val activity: AppCompatActivity) :
    Dialog(activity, R.style.custom_dialog) {

    private lateinit var adapter: FeedbackUploadImageAdapter
    /**
     * Cap on images; reaching it removes the add-image footer.
     */
    private var maxSelectCount = 5

    private var onChildClickListener: OnChildClickListener? = null

    private var imageList = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_continue_message)
        window?.setLayout(-1, -2)
    }

    override fun show() {
        super.show()

        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setGravity(Gravity.BOTTOM)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        findViewById<QMUILinearLayout>(R.id.ll_root).radius =
            context.resources.getDimensionPixelSize(R.dimen.dp_10)

        findViewById<QMUILinearLayout>(R.id.ll_feedback).radius =
            context.resources.getDimensionPixelSize(R.dimen.dp_5)

        val ll = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = ll
        findViewById<RecyclerView>(R.id.recyclerview).itemAnimator = DefaultItemAnimator()

        // Returning true consumes touches that reach the RecyclerView's own handler, so drags do
        // not scroll the row.
        findViewById<RecyclerView>(R.id.recyclerview).setOnTouchListener { _, _ ->
            return@setOnTouchListener true
        }

        adapter = FeedbackUploadImageAdapter()

        findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter

        addFooterView()

        initClick()

    }

    private fun initClick() {
        adapter.addChildClickViewIds(R.id.add_img, R.id.remove_img)
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.remove_img -> {
                    // Removes the image from imageList and from the adapter data, then animates
                    // the removal of that single position.
                    imageList.removeAt(position)
                    adapter.data.removeAt(position)
                    adapter.notifyItemRangeRemoved(position, 1)
                    // Restores the footer when below the cap, e.g. 5 images and no footer,
                    // removing one leaves 4 - 0 < 5, so the footer is added again; the
                    // footer-count check stops a second footer.
                    if (adapter.data.size - adapter.footerLayoutCount < maxSelectCount) {
                        if (adapter.footerLayoutCount == 0) {
                            addFooterView()
                        }
                    }
                }
                R.id.add_img -> {
                    // Opens the preview at the tapped index over the adapter's current path list.
                    showImgView(activity, position, adapter.data)
                }
            }
        }

        findViewById<QMUIRoundButton>(R.id.btn_submit).setOnClickListener {
            // Empty text shows a toast and stops; whitespace-only text passes this check.
            if (findViewById<EditText>(R.id.et_feedback_content).text.toString().isEmpty()) {
                ToastUtil.showShort("请输入反馈内容")
                return@setOnClickListener
            }
            onChildClickListener?.onSubmitClick(
                findViewById<EditText>(R.id.et_feedback_content).text.toString(),
                adapter.data
            )
        }
    }

    private fun showImgView(context: Context, position: Int, imgPathList: List<String>) {
        ImagePreview.getInstance()
            .setContext(context)
            .setEnableDragClose(true)
            .setEnableUpDragClose(true)
            .setShowCloseButton(true)
            .setShowDownButton(false)
            .setImageList(imgPathList)
            .setIndex(position)
            .start()
    }


    private fun addFooterView() {
        // Inflated against the RecyclerView for its layout params but not attached (false); the
        // adapter attaches it as a footer.
        val footerView: View =
            layoutInflater.inflate(
                R.layout.view_footer_feedback_upload,
                findViewById<RecyclerView>(R.id.recyclerview),
                false
            )
        footerView.setOnClickListener {
            onChildClickListener?.onSelectImageClick()
        }
        adapter.addFooterView(footerView)
    }

    /**
     * Needs show() to have run first, because adapter is lateinit and assigned there. Only a size
     * exactly equal to maxSelectCount removes the footer; a longer list keeps it.
     */
    fun setImageList(list: ArrayList<String>) {
        imageList = list
        if (list.size == maxSelectCount) {
            adapter.removeAllFooterView()
        }
        adapter.setList(list)
    }

    fun setOnChildClickListener(onChildClickListener: OnChildClickListener) {
        this.onChildClickListener = onChildClickListener
    }

    /**
     * Implemented by the host: onSelectImageClick comes from the footer tile, and onSubmitClick
     * receives the trimmed-free text and the adapter's paths.
     */
    interface OnChildClickListener {

        fun onSelectImageClick()

        fun onSubmitClick(content: String, imageList: List<String>)
    }
}
