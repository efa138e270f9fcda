/*
 * Shows a bottom-sheet dialog that searches one dictionary by keyword and lets the user pick an
 * entry. show() sizes the window and sets up the list, then wires three triggers to getData:
 * debounced typing, the keyboard search action and pull-to-refresh. getData posts dicName and the
 * keyword, with socialCreditCode as clientId. It stores the Dic results in dicDataList and lists
 * their labels in the same order, so a row position is also a dicDataList index. Tapping a row
 * dismisses the dialog and hands that Dic to onSelectedListener.
 */
package com.evbetor.driver.mvp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jakewharton.rxbinding2.widget.RxTextView
import com.qmuiteam.qmui.layout.QMUIRelativeLayout
import com.rxlife.coroutine.RxLifeScope
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.evbetor.baselib.base.rv.HorizontalDividerItemDecoration
import com.evbetor.baselib.util.SoftKeyboardUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnSelectedListener
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.common.widget.ClearEditText
import com.evbetor.driver.mvp.model.entity.Dic
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

/**
 * @describe 手动搜索录入
 * @param dicName 字典名称
 *
 */
class ManualSearchDialog constructor(private val activity: Activity,
                                     private var dicName: String?,
                                     private var socialCreditCode: String?)
    : Dialog(activity, R.style.custom_dialog_full) {

    private lateinit var adapter: TextAdapter
    /**
     * Latest results; the click handler indexes it by adapter position, which holds because rows
     * are built from it in order.
     */
    private var dicDataList: List<Dic>? = null
    private var onSelectedListener: OnSelectedListener<Dic>? = null
    /**
     * RxTextView emits the current text on subscribe, so this flag skips that first value and
     * leaves the initial load to autoRefresh.
     */
    private var iFirst: Boolean = true
    /**
     * Requests in flight; getData cancels and clears them before adding its own, and dismiss
     * cancels them.
     */
    private var jobList: MutableList<Job> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_bottom_choice)
    }

    override fun show() {
        super.show()
        this.setCancelable(true)
        this.setCanceledOnTouchOutside(true)
        // Views can be looked up here because super.show() runs onCreate on the first show.
        findViewById<QMUIRelativeLayout>(R.id.rl_search).radius = context.resources.getDimensionPixelSize(R.dimen.dp_20)
        this.window?.setBackgroundDrawable(ColorDrawable(0))
        this.window!!.setWindowAnimations(R.style.BottomAnimStyle)
        val params = this.window?.attributes
        // Height is 65% of the display, so a 2000 px display gives a 1300 px dialog, pinned to the
        // bottom at full width.
        val h = (this.window?.windowManager?.defaultDisplay?.height!! * 0.65).toInt()
        val w = this.window?.windowManager?.defaultDisplay?.width!!
        params?.height = h
        params?.width = w
        params?.gravity = Gravity.BOTTOM
        this.window?.attributes = params
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(HorizontalDividerItemDecoration.Builder(activity)
                .color(ContextCompat.getColor(activity, R.color.color_F7F8F9))
                .size(activity.resources.getDimensionPixelSize(R.dimen.dp_1)).build())
        adapter = TextAdapter()
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
        findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
        adapter.addChildClickViewIds(R.id.text)
        // The dialog closes before the listener runs; with no listener set, a tap only dismisses.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            dismiss()
            if (view.id == R.id.text) {
                onSelectedListener?.onSelected(dicDataList!![position])
            }
        }
        // Waits until 500 ms pass with no edit and only then queries with the field's text, on the
        // main thread.
        RxTextView.textChanges(findViewById(R.id.et_search))
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map { s: CharSequence ->
                    s.toString()
                }.subscribe { s: String? ->
                    if (!iFirst) {
                        getData(s)
                    }
                    iFirst = false
                }
        // The search key hides the keyboard and queries at once, skipping the debounce delay.
        findViewById<ClearEditText>(R.id.et_search).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                SoftKeyboardUtil.hideSoftInput(findViewById(R.id.et_search), activity)
                getData(findViewById<ClearEditText>(R.id.et_search).text.toString())
                false
            } else true
        }
        findViewById<SmartRefreshLayout>(R.id.refreshlayout).setOnRefreshListener {
            // Pull-to-refresh always queries with a null keyword, whatever is typed in the field.
            getData(null)
        }
        findViewById<SmartRefreshLayout>(R.id.refreshlayout).setEnableLoadMore(false)
        // Triggers the refresh listener above, which gives the first load with a null keyword.
        findViewById<SmartRefreshLayout>(R.id.refreshlayout).autoRefresh()
    }

    /**
     * Binds each label string into the text view of one row.
     */
    private class TextAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.simple_list_item_1) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.itemView.findViewById<TextView>(R.id.text).text = item
        }
    }

    /**
     * Each call cancels the earlier requests and adds its job to jobList, and dismiss() cancels
     * them all. A null dicName or keyword is still put in the request map.
     */
    private fun getData(keyword: String?) {
        jobList.forEach {
            it.cancel()
        }
        jobList.clear()
        // Four lambdas in order: the request body, an error handler that shows the message as a
        // toast, an empty start step and a final step that stops the refresh animation.
        val job = RxLifeScope().launch({
            val map = hashMapOf<String, Any?>("archivesType" to dicName, "searchContext" to keyword)
            dicDataList = RxBaseHttp.postJson("/api/wap/archives/dictList")
                    .add("clientId", socialCreditCode)
                    .add("param", map)
                    .toParser(DicListResponseParser())
                    .await()
            // Null or empty results show the no-data view, and the list below is then set to
            // empty.
            if (dicDataList.isNullOrEmpty()) {
                adapter.setEmptyView(R.layout.view_no_data)
            } else adapter.removeEmptyView()
            val list: ArrayList<String> = ArrayList()
            dicDataList?.forEach {
                // A null label throws here, so control moves to the error lambda and no rows are
                // updated.
                list.add(it.label!!)
            }
            // Replaces every row at once rather than appending.
            adapter.setList(list)
        }, {
            ToastUtil.showShort(it.getMsgDesc())
        }, {

        }, {
            if (findViewById<SmartRefreshLayout>(R.id.refreshlayout).isRefreshing) {
                // Ends the refresh 100 ms later, and only if it was running, since typing and the
                // search key also reach this step.
                findViewById<SmartRefreshLayout>(R.id.refreshlayout).finishRefresh(100)
            }
        })
        jobList.add(job)
    }

    /**
     * Cancelling here keeps a late response from updating the list after the dialog has closed.
     */
    override fun dismiss() {
        jobList.forEach {
            it.cancel()
        }
        super.dismiss()
    }

    fun setOnSelectedListener(onSelectedListener: OnSelectedListener<Dic>) {
        this.onSelectedListener = onSelectedListener
    }
}
