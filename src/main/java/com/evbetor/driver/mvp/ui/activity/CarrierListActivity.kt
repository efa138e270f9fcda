/*
 * Lists the carriers for the logged-in user and opens the submission screen for a tapped one.
 * initViewAndData sets up the list and fetches once, and pull-to-refresh fetches again. Each fetch
 * posts the user's id card number, colours the results and replaces the adapter's whole list. A
 * failure only shows a toast and leaves the previous list in place.
 */
package com.evbetor.driver.mvp.ui.activity

import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.msgDesc
import com.evbetor.driver.mvp.model.entity.Carrier
import com.evbetor.driver.mvp.ui.adapter.CarrierListAdapter

import kotlinx.android.synthetic.main.activity_carrier_list.*

import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

/**
 * 资料提交: the carriers the driver submits qualifications to. A carrier opens
 * CarrierQualificationSubmitActivity.
 */
class CarrierListActivity : BaseActivity1() {

    /**
     * lateinit, so initClick throws if it runs before initViewAndData assigns it.
     */
    private lateinit var adapter: CarrierListAdapter

    override fun getBundleExtras(extras: Bundle?) {
    }

    override fun getLayoutId() = R.layout.activity_carrier_list

    override fun initViewAndData() {
        top_bar.setTitle("资料提交")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener {
            finish()
        }

        recyclerview.layoutManager = LinearLayoutManager(mActivity)
        recyclerview.itemAnimator = DefaultItemAnimator()
        adapter = CarrierListAdapter()
        recyclerview.adapter = adapter
        // Only pull-to-refresh is used, because the endpoint returns the whole list in one
        // response.
        refresh_layout.setEnableLoadMore(false)
        getCarrierList()
    }

    override fun initClick() {
        refresh_layout.setOnRefreshListener {
            getCarrierList()
        }

        adapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(mActivity, CarrierQualificationSubmitActivity::class.java)
            // The Carrier goes in as an extra, so its type must be one that putExtra accepts, such
            // as Parcelable or Serializable.
            intent.putExtra("carrier", adapter.data[position])
            startActivity(intent)
        }
    }

    /**
     * 获取承运商列表
     */
    private fun getCarrierList() {
        rxLifeScope.launch({
            val list = RxBaseHttp.postJson("/app/v2/archive/carrierList")
                .add("code", UserManager.instance.user.user_name?.idCard)
                .toParser(object : BaseResponseParser<List<Carrier>>() {})
                .await()
            // The cards take the adapter's three colours in turn.
            list?.forEachIndexed { index, carrier -> carrier.bgColor = index % 3 }
            adapter.setList(list)
        }, {
            ToastUtil.showShort(it.msgDesc)
        }, {
            // Shows the spinner without firing the refresh listener, so no second fetch starts.
            refresh_layout.autoRefreshAnimationOnly()
        }, {
            // Ends the spinner after a 100 ms delay, whether the fetch succeeded or failed.
            refresh_layout.finishRefresh(100)
        })
    }
}
