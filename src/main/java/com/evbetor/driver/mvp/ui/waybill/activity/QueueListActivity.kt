/*
 * Shows a refreshable list of queue entries for one transport bill. getBundleExtras stores the
 * request fields. initViewAndData sets up the list and loads it once, and every pull-to-refresh
 * calls getData again. getData posts the bill number and replaces the adapter's rows with the
 * parsed result. It also shows the first row's orderName as the queue name.
 */
package com.evbetor.driver.mvp.ui.waybill.activity

import android.os.Bundle
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.mvp.ui.waybill.adapter.QueueListAdapter
import kotlinx.android.synthetic.main.activity_queue_list.*
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class QueueListActivity : BaseActivity1() {

    private var socialCreditCode: String? = null
    private var innerTag: String? = null
    private var transBillNo: String? = null
    private lateinit var adapter: QueueListAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_queue_list
    }

    /**
     * If extras is null or a key is absent, the matching field stays null.
     */
    override fun getBundleExtras(extras: Bundle?) {
        socialCreditCode = extras?.getString("socialCreditCode")
        innerTag = extras?.getString("innerTag")
        transBillNo = extras?.getString("transBillNo")
    }

    override fun initViewAndData() {
        top_bar.setTitle("车俩排队队列")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { finish() }

        recyclerview.layoutManager = LinearLayoutManager(mActivity)
        recyclerview.itemAnimator = DefaultItemAnimator()
        adapter = QueueListAdapter()
        recyclerview.adapter = adapter
        // Only pull-to-refresh is enabled, and the request carries no paging fields, so each load
        // replaces the whole list.
        refreshlayout.setEnableLoadMore(false)

        getData()
    }

    override fun initClick() {
        refreshlayout.setOnRefreshListener {
            getData()
        }

    }

    private fun getData() {
        // The four lambdas are the body, error, start and finally blocks. Finally runs after both
        // success and failure, so the refresh indicator is stopped either way.
        rxLifeScope.launch({
            // A null parsed result ends the coroutine early and leaves the previous list and queue
            // name on screen.
            val data = RxBaseHttp.postJson("/api/wap/driver/transbill/transBillQueueList")
                .add("clientId", socialCreditCode)
                .add("innerTag", innerTag)
                .add("param", hashMapOf("transBillNo" to transBillNo))
                .toParser(QueueListResponseParser())
                .await()
                ?: return@launch
            // An empty result clears the previous list and queue name on screen.
            if (data.isEmpty()) {
                tv_queue_name.text = ""
                adapter.setList(data)
                return@launch
            }
            // Only the first row names the queue. A missing or null orderName shows blank text
            // instead of "null".
            tv_queue_name.text = data[0]["orderName"]?.toString() ?: ""
            adapter.setList(data)
        }, {
            //失败
            ToastUtil.showLong(it.getMsgDesc())
        }, {
            //等待
        }, {
            //结束
            refreshlayout.finishRefresh(100)
        })
    }
}
