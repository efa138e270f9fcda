package com.evbetor.driver.mvp.ui.activity

import android.os.Bundle
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.base.IPresenter
import com.evbetor.baselib.base.IView
import com.evbetor.driver.R
import com.evbetor.driver.mvp.ui.fragment.CompanyListFragment

// 公司列表
class CompanyListActivity : BaseActivity<IView, IPresenter<IView>>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_company_list
    }

    override fun getBundleExtras(extras: Bundle?) {
    }

    /**
     * No presenter is used; all list logic lives in the fragment.
     */
    override fun createPresenter(): IPresenter<IView>? {
        return null
    }

    override fun initViewAndData() {
        // Uses add rather than replace, putting a CompanyListFragment into R.id.fragment
        // only when the container does not already hold one.
        if (supportFragmentManager.findFragmentById(R.id.fragment) == null) {
            supportFragmentManager.beginTransaction().add(R.id.fragment, CompanyListFragment()).commit()
        }
    }

    override fun initClick() {
    }

}
