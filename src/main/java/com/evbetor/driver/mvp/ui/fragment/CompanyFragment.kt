/*
 * Shows the find-goods entry screen: a titled top bar under a status-bar spacer, plus two rows
 * that each open a separate list activity. It needs no presenter, so createPresenter returns null
 * and all work happens in the view setup and click hooks.
 */
package com.evbetor.driver.mvp.ui.fragment

import android.content.Intent
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBar
import com.evbetor.baselib.base.BaseFragment
import com.evbetor.baselib.base.IPresenter
import com.evbetor.baselib.base.IView
import com.evbetor.driver.R
import com.evbetor.driver.mvp.ui.activity.CompanyListActivity
import com.evbetor.driver.mvp.ui.activity.SupplySquareListActivity

class CompanyFragment : BaseFragment<IView?, IPresenter<IView?>?>() {
    override fun initViewAndData() {
        requireView().findViewById<QMUITopBar>(R.id.top_bar).setTitle("找货")
        // The spacer gets the full width and the status bar's height, so the content below it
        // starts under the status bar.
        requireView().findViewById<RelativeLayout>(R.id.rl_status_bar).layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        requireView().findViewById<RelativeLayout>(R.id.rl_status_bar).layoutParams.height =
            QMUIStatusBarHelper.getStatusbarHeight(getMActivity())
    }

    override fun initClick() {
        // Each row only starts its activity; neither intent carries extras.
        requireView().findViewById<RelativeLayout>(R.id.rl_cargo_owner).setOnClickListener {
            startActivity(
                Intent(
                    getMActivity(),
                    CompanyListActivity::class.java
                )
            )
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_supply_source).setOnClickListener {
            startActivity(
                Intent(
                    getMActivity(),
                    SupplySquareListActivity::class.java
                )
            )
        }
    }

    override fun createPresenter(): IPresenter<IView?>? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_company
    }
}
