/*
 * Shows ConsignerPoundFragment and RecipientPoundFragment as two swipeable pages, with a tab strip
 * above them. initViewAndData fills titles and fragments in matching order and passes the
 * fragments to the pager adapter. TabLayoutMediator then labels each tab from titles by position.
 */
package com.evbetor.driver.mvp.ui.waybill.activity

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayoutMediator
import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.driver.R
import com.evbetor.driver.mvp.ui.adapter.FragmentVPAdapter
import com.evbetor.driver.mvp.ui.waybill.fragment.ConsignerPoundFragment
import com.evbetor.driver.mvp.ui.waybill.fragment.RecipientPoundFragment
import kotlinx.android.synthetic.main.activity_pound_details.*

class PoundDetailsActivity : BaseActivity1() {

    // Tab labels are indexed by pager position, so this list must keep the same order and size as
    // fragments.
    private val titles = mutableListOf<String>()
    private val fragments = mutableListOf<Fragment>()

    override fun getLayoutId(): Int = R.layout.activity_pound_details

    override fun getBundleExtras(extras: Bundle?) {}

    override fun initViewAndData() {
        titles.add("发货磅单")
        titles.add("收货磅单")

        fragments.add(ConsignerPoundFragment())
        fragments.add(RecipientPoundFragment())

        viewPager.adapter = FragmentVPAdapter(this, fragments)
        // getChildAt(0) is the pager's internal RecyclerView. Turning off its overscroll removes
        // the edge glow when swiping past the first or last page.
        viewPager.getChildAt(0).overScrollMode = View.OVER_SCROLL_NEVER
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = titles[position]
        }.attach()
    }

    override fun initClick() {
        iv_black.setOnClickListener { finish() }
    }
}
