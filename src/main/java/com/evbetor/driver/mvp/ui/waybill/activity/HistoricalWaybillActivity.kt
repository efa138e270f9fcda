/*
 * Shows the history waybill list by hosting a HistoryWayBillFragment in the R.id.fragment
 * container. The fragment is added only when the container is empty, so a recreated activity,
 * whose fragment manager restores the earlier fragment, does not stack a second copy.
 */
package com.evbetor.driver.mvp.ui.waybill.activity

import android.os.Bundle
import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.driver.R
import com.evbetor.driver.mvp.ui.fragment.HistoryWayBillFragment

/**
 * 历史运单
 */
class HistoricalWaybillActivity : BaseActivity1() {

    override fun getBundleExtras(extras: Bundle?) {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_historical_waybill
    }

    override fun initViewAndData() {
        if (supportFragmentManager.findFragmentById(R.id.fragment) == null) {
            supportFragmentManager.beginTransaction().add(R.id.fragment,HistoryWayBillFragment()).commit()
        }

    }

    override fun initClick() {

    }
}
