/*
 * Shows the signed-in driver's own bids or applications for one supply listing, plus everyone
 * else's, and lets the driver reopen their submission. Every screen element depends on the
 * SupplySquare read from the launching intent: it sets the title, the request parameters, the
 * adapter and the routing of taps. The adapter is built in initViewAndData and must exist before
 * initClick attaches listeners to it. A pull-to-refresh calls getData, which posts one query,
 * merges the results into a single list with header rows, and replaces the adapter's data.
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
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.mvp.model.entity.BiddingQuery
import com.evbetor.driver.mvp.model.entity.SupplySquare
import com.evbetor.driver.mvp.ui.source_square.adapter.BiddingQueryAdapter
import kotlinx.android.synthetic.main.activity_bidding_query.*
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class BiddingQueryActivity : BaseActivity1() {

    override fun getLayoutId(): Int {
        return R.layout.activity_bidding_query
    }

    private lateinit var adapter: BiddingQueryAdapter
    private lateinit var supplySquare: SupplySquare
    override fun getBundleExtras(extras: Bundle?) {
        // The !! throws if the extras are missing or lack a "SupplySquare" parcelable, so every
        // caller must put one under that key.
        supplySquare = extras?.getParcelable<SupplySquare>("SupplySquare")!!
    }

    override fun initViewAndData() {

        // BIDDING and GOODS_BIDDING share one title; every other tag, including null, falls to the
        // else title.
        val title = when (supplySquare.showTags) {
            "BIDDING" -> {
                "竞价查询"
            }
            "GOODS_BIDDING" -> {
                "竞价查询"
            }
            else -> {
                "抢单查询"
            }
        }

        top_bar.setTitle(title)
        top_bar.addLeftImageButton(
            R.mipmap.ic_back_black,
            0

        )
            .setOnClickListener { finish() }


        recyclerview.layoutManager = LinearLayoutManager(mActivity)
        recyclerview.itemAnimator = DefaultItemAnimator()
        recyclerview.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(mActivity)
                .color(ContextCompat.getColor(mActivity, R.color.color_F3F3F3))
                .size(resources.getDimensionPixelSize(R.dimen.dp_14))
                .build()
        )
        // The adapter is given the same listing, and initClick relies on this field already being
        // set.
        adapter = BiddingQueryAdapter(supplySquare)
        recyclerview.adapter = adapter
        // The whole list comes in one response, so load-more is off and autoRefresh starts the
        // first load through the refresh listener set in initClick.
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.autoRefresh()


    }

    override fun initClick() {


        refresh_layout.setOnRefreshListener { getData() }


        // Child clicks are reported only for ids registered here, so only the cancel icon reaches
        // the listener below.
        adapter.addChildClickViewIds(R.id.iv_cancel)


        adapter.setOnItemChildClickListener { _, view, i ->


            when (view.id) {
                R.id.iv_cancel -> {
                    // BIDDING and GRAB open DBiddingGrabActivity, and the GOODS_ variants open
                    // BiddingGrabActivity; any other tag opens nothing, but finish() below still
                    // closes the screen.
                    when (supplySquare.showTags) {
                        "BIDDING","GRAB" -> {
                            val intent = Intent(mActivity, DBiddingGrabActivity::class.java)
                            intent.putExtra(
                                "SupplySquare",
                                supplySquare

                            )
                            // Here i is the adapter position, and header rows sit in the same data
                            // list. An APPLYING row is passed along with iUpdate=true so the next
                            // screen works on that existing entry.
                            if (adapter.data[i].status == "APPLYING") {
                                intent.putExtra("iUpdate", true)
                                intent.putExtra("MineSupplySquare", adapter.data[i])
                            }


                            startActivity(intent)
                        }
                        "GOODS_BIDDING","GOODS_GRAB" -> {
                            val intent = Intent(mActivity, BiddingGrabActivity::class.java)
                            intent.putExtra(
                                "SupplySquare",
                                supplySquare

                            )
                            if (adapter.data[i].status == "APPLYING") {
                                intent.putExtra("iUpdate", true)
                                intent.putExtra("MineSupplySquare", adapter.data[i])
                            }
                            startActivity(intent)
                        }
                    }
                    finish()

                }

            }

        }
    }

    private fun getData() {
        rxLifeScope.launch({

            var map = HashMap<String, Any?>()
            map["openGoodsSupplyNo"] = supplySquare.businessNo
            // If the user's user_name is null, driverTel is sent as null.
            map["driverTel"] = UserManager.getInstance().user.user_name?.username
            map["applyType"] = supplySquare.showTags

            val biddingQueryRx =
                RxBaseHttp.postJson("/api/v2/grabBidding/apply/driverApplyList")
                    .add("param", map)


            val result =
                biddingQueryRx
                    .toParser(object : BaseResponseParser<BiddingQuery>() {}).await()


            // The rows are a header, then selfList, then an "other" header and otherList only when
            // that list is non-empty. For example, 2 own and 0 other entries give 3 rows, while 2
            // own and 3 other give 7.
            var dataPrivates: MutableList<SupplySquare> = mutableListOf()

            when (supplySquare.showTags) {
                "BIDDING", "GOODS_BIDDING" -> {
                    dataPrivates.add(SupplySquare(true, "我的出价"))
                }

                else -> {
                    dataPrivates.add(SupplySquare(true, "我的申请"))
                }

            }




            // A null or empty selfList leaves the first header as the only row before the others.
            result.selfList?.run {
                if (!isNullOrEmpty()) {
                    dataPrivates.addAll(this)
                }
            }

            //其他出价
            result.otherList?.run {

                if (!isNullOrEmpty()) {
                    dataPrivates.add(SupplySquare(true, "其他出价"))
                    dataPrivates.addAll(this)
                }
            }


            adapter.setList(dataPrivates)

        }, {
            // On a failed request or parse, the error is shown in a toast and the old list stays
            // unchanged.
            ToastUtil.showLong(it.getMsgDesc())


        }, {}, {
            // The finally block runs on success and failure alike, stopping whichever indicator is
            // active after a 100 ms delay.
            if (refresh_layout.isRefreshing) {
                refresh_layout.finishRefresh(100)

            }
            if (refresh_layout.isLoading) {
                refresh_layout.finishLoadMore(100)
            }

        })


    }


}
