/*
 * Requests one page of goods companies, with the page index and size taken from the view's current
 * and size values, and passes the outcome to the caller's callback instead of updating the view
 * itself.
 */
package com.evbetor.driver.mvp.presenter

import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.base.BasePresenter
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.common.callback.RequestCallback
import com.evbetor.driver.mvp.contract.CompanyListContract
import com.evbetor.driver.mvp.contract.current
import com.evbetor.driver.mvp.contract.size
import com.evbetor.driver.mvp.model.CompanyListModel
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.GoodsCompany

class CompanyListPresenter(companyListModel: CompanyListModel) :
    BasePresenter<CompanyListContract.ICListView, CompanyListModel>(companyListModel),
    CompanyListContract.ICListPresenter {

    override fun getAllGoodsCompany(requestCallback: RequestCallback<BaseList<GoodsCompany>>) {
        val  map = HashMap<String, Any>()
        // The paging object goes under the single key page.
        map["page"] = BaseList.Page(view.current, view.size)

        addSubscribe(mModel.getAllGoodsCompany(map), object : BaseObserver<BaseResult<BaseList<GoodsCompany>>>() {
            override fun onSuccess(t: BaseResult<BaseList<GoodsCompany>>?) {
                // A null result or a result without data reaches the callback as null.
                requestCallback.onSuccess(t?.data)
            }

            // On failure, the first message is shown as a toast and also passed to the callback.
            override fun onError(vararg msg: String) {
                ToastUtil.showShort(msg[0])
                requestCallback.onFail(msg[0])
            }

        })

    }

}
