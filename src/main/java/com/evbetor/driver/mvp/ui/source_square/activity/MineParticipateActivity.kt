/*
 * Shows a paged list of supply-square items the driver has taken part in, fetched from a POST
 * endpoint with SupplySquareListParser. initViewAndData builds the list and adapter, then calls
 * autoRefresh. initClick registers the refresh and load-more listeners, which both run getData.
 * initClick uses the lateinit adapter, so initViewAndData must run first. The current field is
 * shared by the listeners and getData: getData replaces the list when current is 1 and appends
 * otherwise. Item clicks open a detail or query screen for the tapped entry.
 */
package com.evbetor.driver.mvp.ui.source_square.activity

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.baselib.base.rv.HorizontalDividerItemDecoration
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.SupplySquare
import com.evbetor.driver.mvp.ui.source_square.adapter.MineParticipateAdapter
import kotlinx.android.synthetic.main.activity_mine_participate.*
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class MineParticipateActivity : BaseActivity1() {
    /**
     * Page number for the next request. Refresh resets it to 1, and it goes up by one only after a
     * successful load.
     */
    private var current = 1
    /**
     * Number of items asked for per page. A reply shorter than this ends paging.
     */
    private var pageSize = 10
    lateinit var adapter: MineParticipateAdapter

    override fun getLayoutId(): Int = R.layout.activity_mine_participate
    override fun getBundleExtras(extras: Bundle?) {

    }

    override fun initViewAndData() {
        top_bar.setTitle("我参与过的抢单和竞价")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener {
            finish()
        }
        recyclerview.layoutManager = LinearLayoutManager(getMActivity())
        recyclerview.itemAnimator = DefaultItemAnimator()
        recyclerview.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(getMActivity())
                .color(ContextCompat.getColor(getMActivity(), R.color.color_F3F3F3))
                .size(resources.getDimensionPixelSize(R.dimen.dp_14)).build()
        )

        adapter = MineParticipateAdapter()
        recyclerview.adapter = adapter
        // Load-more stays off until page 1 comes back with at least one item.
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.autoRefresh()
    }

    override fun initClick() {
        refresh_layout.setOnRefreshListener {
            // Resetting to page 1 makes getData replace the list instead of appending to it.
            current = 1
            getData()
        }
        refresh_layout.setOnLoadMoreListener {
            getData()
        }

        adapter.addChildClickViewIds(R.id.tv_handle, R.id.tv_detail)
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_detail -> {
                    val item = adapter.data[position]
                    // The item's tag picks which detail screen opens. Any other tag value does
                    // nothing.
                    when (item.showTags) {
                        "GRAB","BIDDING" -> {
                            val intent1 = Intent(getMActivity(), DBiddingSupplyDetailActivity::class.java)
                            intent1.putExtra("SupplySquare", (adapter.data[position]))
                            intent1.putExtra("iParticipate", true)
                            startActivity(intent1)
                        }
                        "GOODS_BIDDING" , "GOODS_GRAB" -> {
                            val intent1 = Intent(getMActivity(), BiddingSupplyDetailActivity::class.java)
                            intent1.putExtra("SupplySquare", (adapter.data[position]))
                            intent1.putExtra("iParticipate", true)
                            startActivity(intent1)
                        }
                    }


                }
                R.id.tv_handle -> {
                    val intent1 = Intent(getMActivity(), BiddingQueryActivity::class.java)
                    intent1.putExtra("SupplySquare",(adapter.data[position]))
                    startActivity(intent1)
                }
            }
        }

    }

    private fun getData() {
        rxLifeScope.launch({
            val list = RxBaseHttp.postJson("/api/wap/driver/goodsupply/participate/goodsPage")
                .add("page", BaseList.Page(current, pageSize))
                .toParser<BaseList<SupplySquare>>(SupplySquareListParser()).await()
            // Example: page 1 returns 10 items, so the list is replaced, load-more is enabled,
            // no-more-data is cleared and current becomes 2. Page 2 then returns 4 items, which
            // are appended; no-more-data is set and current becomes 3.
            if (current == 1) {
                adapter.setList(list.list)
                if (list.list.isNullOrEmpty()) {
                    adapter.setEmptyView(R.layout.view_no_data)
                    refresh_layout.setEnableLoadMore(false)
                } else {
                    adapter.removeEmptyView()
                    adapter.isUseEmpty
                    refresh_layout.setEnableLoadMore(true)
                }
            } else {
                // A null list on a later page throws here, and the error callback handles it.
                adapter.addData(list.list!!)
            }
            // A null list counts as 0 items, so it also ends paging.
            if ((list.list?.size ?: 0) < pageSize) {
                refresh_layout.setNoMoreData(true)
            } else {
                refresh_layout.setNoMoreData(false)
            }
            current++

        }, {
            // Any failure shows a toast and leaves current unchanged, so the next attempt asks for
            // the same page again.
            ToastUtil.showLong(getMsgDesc(it))
        }, {
        }, {
            // The final callback runs after both success and failure. It stops whichever indicator
            // is active, after 100 ms.
            if (refresh_layout.isRefreshing) {
                refresh_layout.finishRefresh(100)
            }
            if (refresh_layout.isLoading)
                refresh_layout.finishLoadMore(100)
        })
    }

}
