/*
 * Hosts a single GoodsFragment inside the R.id.fragment container. The screen reads no extras,
 * sets no click handlers and runs without a presenter.
 */
package com.evbetor.driver.mvp.ui.activity

import android.os.Bundle
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.base.IPresenter
import com.evbetor.baselib.base.IView
import com.evbetor.driver.R
import com.evbetor.driver.mvp.ui.fragment.GoodsFragment

class GoodsDetailActivity : BaseActivity<IView, IPresenter<IView>>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_goods_detail
    }

    override fun getBundleExtras(extras: Bundle?) {

    }

    override fun initViewAndData() {
        // A fragment is added only when the container is empty, so a fragment the fragment manager
        // has already restored does not get a second copy beside it.
        if (supportFragmentManager.findFragmentById(R.id.fragment) == null) {
            supportFragmentManager.beginTransaction().add(R.id.fragment, GoodsFragment()).commit()
        }
    }

    override fun initClick() {

    }

    override fun createPresenter(): IPresenter<IView>? {
        return  null
    }


}
