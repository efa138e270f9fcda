/*
 * Builds a tabbed pager of waybill fragments, and the Waybill parcel from the launch extras
 * decides how many tabs there are. titles and fragments are filled in the same order, so each
 * pager position points to its fragment and its tab label. Offline bills get two tabs and all
 * other bills get three.
 */
package com.evbetor.driver.mvp.ui.waybill.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayoutMediator
import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.Waybill
import com.evbetor.driver.mvp.ui.adapter.FragmentVPAdapter
import com.evbetor.driver.mvp.ui.waybill.fragment.WaybillDetailsFragment
import com.evbetor.driver.mvp.ui.waybill.fragment.WaybillStatusFragment
import com.evbetor.driver.mvp.ui.waybill.fragment.WaybillTrajectoryFragment
import kotlinx.android.synthetic.main.activity_waybill_details.*

/**
 * @className:    WaybillDetailsActivity
 *
 * @description:  运单详情
 *
 */
class WaybillDetailsActivity : BaseActivity1() {

    private lateinit var waybill: Waybill
    private val titles = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()

    override fun getLayoutId()=R.layout.activity_waybill_details

    override fun getBundleExtras(extras: Bundle?) {
        // This throws if the extras are null or hold no Waybill under this key.
        waybill = extras?.getParcelable("waybill")!!
    }
    override fun initViewAndData() {
        titles.add("运单详情")
        titles.add("运单状态")
        fragments.add(WaybillDetailsFragment())
        fragments.add(WaybillStatusFragment())
        // The trajectory tab is added last, which keeps titles and fragments aligned by index.
        if(!waybill.offlineBill){
            titles.add("运单轨迹")
            fragments.add(WaybillTrajectoryFragment())
        }
        viewPager.adapter= FragmentVPAdapter(this, fragments)
        // Child 0 of the pager is its inner scrolling view, and this line turns off its overscroll
        // glow.
        viewPager.getChildAt(0).overScrollMode=View.OVER_SCROLL_NEVER
        // The mediator reads labels from titles by position, so titles and fragments must be the
        // same length before it is attached.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = titles[position]
        }.attach()
    }

    override fun initClick() {
        iv_black.setOnClickListener {
            finish()
        }
    }
}
