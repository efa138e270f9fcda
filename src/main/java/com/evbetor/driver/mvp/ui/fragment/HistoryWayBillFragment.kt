/*
 * Shows a paged list of finished waybills for one goods owner, who is read from the hosting
 * activity's intent. initViewAndData sets up the top bar, the list and the refresh layout, then
 * starts an automatic refresh. initClick connects pull-to-refresh and load-more to
 * getHistoryWaybill. The page counter current is shared state: a refresh resets it to 1 and each
 * successful response advances it. The first page replaces the list, while later pages are
 * appended.
 */
package com.evbetor.driver.mvp.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.QMUITopBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.evbetor.baselib.base.BaseFragment1
import com.evbetor.baselib.base.rv.HorizontalDividerItemDecoration
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.msgDesc
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.GoodsOwner
import com.evbetor.driver.mvp.model.entity.Waybill
import com.evbetor.driver.mvp.ui.adapter.WaybillAdapter
import kotlinx.android.synthetic.main.fragment_history_waybill.*
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

/**
 * @description 历史运单
 */
class HistoryWayBillFragment : BaseFragment1(){

    /**
     * Number of the next page to request. It starts at 1 and advances only after a successful
     * load.
     */
    private var current: Int = 1
    /**
     * Rows per page. A response shorter than this marks the end of the data.
     */
    private var pageSize: Int = 5

    private lateinit var adapter : WaybillAdapter

    private lateinit var goodsOwner: GoodsOwner

    override fun getLayoutId(): Int {
        return R.layout.fragment_history_waybill
    }

    override fun initViewAndData() {

        requireView().findViewById<QMUITopBar>(R.id.top_bar).setTitle("历史运单")
        requireView().findViewById<QMUITopBar>(R.id.top_bar).addLeftImageButton(R.mipmap.ic_back_black, 0)
            .setOnClickListener {
                mActivity.finish()
            }

        // The double-bang throws if the activity was started without a goodsOwner extra, so this
        // screen needs that extra.
        goodsOwner = requireActivity().intent.getParcelableExtra("goodsOwner")!!

        requireView().findViewById<RecyclerView>(R.id.rv_history_waybill).layoutManager = LinearLayoutManager(mActivity)
        requireView().findViewById<RecyclerView>(R.id.rv_history_waybill).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.rv_history_waybill).addItemDecoration(
            HorizontalDividerItemDecoration.Builder(mActivity).color(ContextCompat.getColor(mActivity,R.color.color_F3F3F3)).size(resources.getDimensionPixelSize(R.dimen.dp_14)).build()
        )
        adapter = WaybillAdapter()
        rv_history_waybill.adapter = adapter

        // Load-more stays off until a first page comes back with rows.
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.autoRefresh()

    }

    override fun initClick() {
        refresh_layout.setOnRefreshListener {
            current = 1
            getHistoryWaybill()
        }
        refresh_layout.setOnLoadMoreListener {
            getHistoryWaybill()
        }
    }

    private fun getHistoryWaybill() {
        rxLifeScope.launch({
            val list = RxBaseHttp.postJson("/api/wap/driver/transbill/page")
                .add("mainStates", arrayOf("FINISHED"))
                .add("sourceSocialCode", goodsOwner.companySocialCode)
                .add("page", BaseList.Page(current,pageSize))
                .toParser(object : BaseResponseParser<BaseList<Waybill>>() {})
                .await()
            // Page 1 replaces the list and sets the empty view. For example, with pageSize 5, a
            // first page of 3 rows fills the list, hides the empty text and turns on load-more.
            // The check below then calls setNoMoreData(true), which stops further paging.
            if (current == 1) {
                adapter.setList(list.list)
                if (list.list.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
                } else {
                    requireView().findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(true)
                }
            } else {
                adapter.addData(list.list.orEmpty())
            }
            // A null list counts as zero rows, so it also ends paging.
            if ((list.list?.size ?: 0) < pageSize) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(true)
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(false)
            }
            // This runs after both the first page and later pages, so the next load-more asks for
            // the following page. A failed request skips this line, which leaves the number
            // unchanged so the same page is asked for again.
            current++
        }, {
            ToastUtil.showShort(it.msgDesc)
        }, {

        }, {
            // This final block runs after success and after failure. It touches the view only
            // while the fragment is added and the activity is not finishing. It closes whichever
            // indicator is active after 100 ms.
            if (isAdded && !requireActivity().isFinishing) {
                if (requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).isRefreshing)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(100)
                if (requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).isLoading)
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore(100)
            }
        })
    }
}
