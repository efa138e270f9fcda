/*
 * Shows feedback entries fetched from the server in a pull-to-refresh list and opens a detail
 * screen for a tapped entry. The goods owner read from the launching extras is forwarded, together
 * with the chosen feedback, to FeedbackDetailActivity. The list loads once during setup and again
 * on each pull, always asking for page 1 with up to 100 items and replacing whatever the adapter
 * held.
 */
package com.evbetor.driver.mvp.ui.activity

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
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.Feedback
import com.evbetor.driver.mvp.model.entity.GoodsOwner
import com.evbetor.driver.mvp.ui.adapter.FeedbackListAdapter
import kotlinx.android.synthetic.main.activity_feedback_list.*
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class FeedbackListActivity: BaseActivity1() {

    private lateinit var adapter: FeedbackListAdapter
    private lateinit var goodsOwner: GoodsOwner

    override fun getBundleExtras(extras: Bundle?) {
        // Throws if the extras are missing or lack "goodsOwner", so callers must always supply
        // that parcelable.
        goodsOwner = extras?.getParcelable("goodsOwner")!!
    }

    override fun getLayoutId(): Int = R.layout.activity_feedback_list

    override fun initViewAndData() {
        top_bar.setTitle("我的反馈")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener {
            finish()
        }
        
        recyclerview.layoutManager = LinearLayoutManager(mActivity)
        recyclerview.itemAnimator = DefaultItemAnimator()
        recyclerview.addItemDecoration(HorizontalDividerItemDecoration.Builder(mActivity)
            .color(ContextCompat.getColor(mActivity, R.color.color_F4F5F7))
            .size(resources.getDimensionPixelSize(R.dimen.dp_15))
            .build())
        adapter = FeedbackListAdapter()
        recyclerview.adapter = adapter
        // Only pull-to-refresh is offered, since the single request never fetches further pages.
        refresh_layout.setEnableLoadMore(false)

        getFeedbackList()
    }

    override fun initClick() {
        refresh_layout.setOnRefreshListener { 
            getFeedbackList()
        }
        
        // The child click listener below fires only for views registered here.
        adapter.addChildClickViewIds(R.id.tv_detail)
        adapter.setOnItemChildClickListener { _, _, position ->
            val feedback = adapter.data[position]
            startActivity(Intent(mActivity, FeedbackDetailActivity::class.java).apply { 
                putExtra("goodsOwner", goodsOwner)
                putExtra("feedback", feedback)
            })
        }
    }

    private fun getFeedbackList() {
        // The four blocks run as body, error, start and finally, tied to the activity lifecycle.
        // The start block plays the refresh animation without firing the refresh listener, and the
        // finally block ends it after 100 ms.
        rxLifeScope.launch({
            val list = RxBaseHttp.postJson("/app/v2/feedback/pageUserFeedback")
                .add("pagination", BaseList.Page(1, 100))
                .toParser(object : BaseResponseParser<BaseList<Feedback>>() {})
                .await()
            // setList replaces the old items, so repeated refreshes never duplicate rows.
            adapter.setList(list.list)
        }, {
            // On failure the previous list stays on screen and only a toast is shown.
            ToastUtil.showShort(it.getMsgDesc())
        }, {
            refresh_layout.autoRefreshAnimationOnly()
        }, {
            refresh_layout.finishRefresh(100)
        })
    }
}
