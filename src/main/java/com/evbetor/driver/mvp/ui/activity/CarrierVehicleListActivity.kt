/*
 * Shows one carrier's vehicles in a pull-to-refresh list. A header button opens the add-vehicle
 * screen, and a child view in each row opens that vehicle's template detail. The carrier read from
 * the launching intent is used by the adapter, the list request and both outgoing intents, so
 * getBundleExtras must run before anything else here. getVehicleList fetches a single page and
 * replaces the list; it runs at start, on pull-to-refresh and after the add screen returns
 * RESULT_OK.
 */
package com.evbetor.driver.mvp.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.baselib.base.rv.HorizontalDividerItemDecoration
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.Carrier
import com.evbetor.driver.mvp.model.entity.Vehicle
import com.evbetor.driver.mvp.ui.adapter.CarrierVehicleListAdapter

import kotlinx.android.synthetic.main.activity_carrier_vehicle_list.*
import kotlinx.android.synthetic.main.view_header_vehicle.view.*

import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class CarrierVehicleListActivity : BaseActivity1() {

    private lateinit var carrier: Carrier

    override fun getBundleExtras(extras: Bundle?) {
        // The !! throws when the extras or the "carrier" parcelable are missing, so this screen
        // can only be opened with a carrier.
        carrier = extras?.getParcelable("carrier")!!
    }

    override fun getLayoutId() = R.layout.activity_carrier_vehicle_list

    override fun initViewAndData() {
        top_bar.setTitle("我的车辆")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener {
            finish()
        }

        recyclerview.layoutManager = LinearLayoutManager(mActivity)
        recyclerview.itemAnimator = DefaultItemAnimator()
        recyclerview.addItemDecoration(
            //构建分割线
            HorizontalDividerItemDecoration.Builder(mActivity)
                .color(ContextCompat.getColor(mActivity, R.color.color_F4F5F7))
                .size(resources.getDimensionPixelSize(R.dimen.dp_15))
                .build()
        )
        adapter = CarrierVehicleListAdapter(carrier)
        adapter.addHeaderView(getHeaderView())
        recyclerview.adapter = adapter
        // Only pull-to-refresh is enabled, because the list is fetched as one page and there are
        // no further pages to append.
        refresh_layout.setEnableLoadMore(false)
        getVehicleList()
    }

    override fun initClick() {
        refresh_layout.setOnRefreshListener {
            getVehicleList()
        }

        // Child clicks are reported only for iv_del. The listener opens the detail screen for that
        // row's carNo with iUpdate set to true.
        adapter.addChildClickViewIds(R.id.iv_del)
        adapter.setOnItemChildClickListener { _, _, position ->
            val vehicle = adapter.data[position]
            val intent = Intent(mActivity, CarrierTemplateDetailActivity::class.java)
            intent.putExtra("carrier", carrier)
            intent.putExtra("type", "vehicle")
            intent.putExtra("carNo", vehicle.carNo)
            intent.putExtra("iUpdate", true)
            startActivity(intent)
            // RESULT_OK is set for this activity's caller right away, without waiting for the
            // detail screen to return.
            setResult(RESULT_OK)
        }
    }

    /**
     * lateinit: initClick reads this, so initViewAndData must assign it first, or an
     * UninitializedPropertyAccessException is thrown.
     */
    private lateinit var adapter: CarrierVehicleListAdapter

    /**
     * 获取车辆列表
     */
    private fun getVehicleList() {
        // The lambdas are, in order: the request, the error handler that shows a toast, the start
        // hook that plays the refresh animation, and the finally hook that ends the refresh after
        // 100 ms on both success and failure.
        rxLifeScope.launch({
            val param = HashMap<String, Any>()
            // Only one page is requested, with the fixed arguments 1 and 100, so the list holds at
            // most what that page returns.
            param.put("page", BaseList.Page(1, 100))
            // "code" is the logged-in user's idCard, or null when user_name is null.
            val lists: List<Vehicle> =
                RxBaseHttp.postJson("/app/v2/carArchive/pageCarArchive")
                    .add("socialCreditCode", carrier.socialCreditCode)
                    .add("systemFlag", carrier.systemFlag)
                    .add("query", param)
                    .add(
                        "code",
                        UserManager.getInstance().user.user_name?.idCard
                    )
                    .toParser(VehicleListParser())
                    .await()
            // setList replaces the previous data, so repeated refreshes do not stack duplicate
            // rows.
            adapter.setList(lists)
        }, {
            ToastUtil.showShort(it.getMsgDesc())
        }, {
            refresh_layout.autoRefreshAnimationOnly()
        }, {
            refresh_layout.finishRefresh(100)
        })
    }

    /**
     * 获得头部View
     */
    private fun getHeaderView(): View {
        val headerView = layoutInflater.inflate(
            R.layout.view_header_vehicle,
            recyclerview,
            false
        )

        headerView.rl_add.setRadius(resources.getDimensionPixelSize(R.dimen.dp_5))
        headerView.rl_add.setOnClickListener {
            val intent = Intent(mActivity, CarrierVehicleFileActivity::class.java)
            intent.putExtra("carrier", carrier)
            // The add screen is started for a result so that onActivityResult can reload the list
            // after a vehicle is saved.
            startActivityForResult(intent, ADD_VEHICLE)
        }
        return headerView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Only a RESULT_OK coming back from ADD_VEHICLE triggers a reload; any other request
            // or result is ignored.
            if (requestCode == ADD_VEHICLE) {
                getVehicleList()
            }
        }
    }

    companion object {
        private const val ADD_VEHICLE = 1000
    }
}
