/*
 * Declares a paged fetch of every goods-owner company. The view supplies the current page and page
 * size, and the presenter takes no paging arguments. The presenter delivers the page through a
 * RequestCallback rather than a view method. The model returns it as a BaseResult wrapping
 * BaseList.
 */
package com.evbetor.driver.mvp.contract

import com.evbetor.baselib.base.IView
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.common.callback.RequestCallback
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.GoodsCompany
import io.reactivex.Observable

interface CompanyListContract {
    interface ICListView : IView {
        /** 获取当前页 */
        fun getCurrent(): Int
        /** 分页大小 */
        fun getSize(): Int
    }

    interface ICListPresenter {
        /** 获取全部货主公司 */
        fun getAllGoodsCompany(requestCallback: RequestCallback<BaseList<GoodsCompany>>)
    }

    interface ICListModel {
        /** 获取全部货主公司 */
        fun getAllGoodsCompany(map: Map<String, Any?>): Observable<BaseResult<BaseList<GoodsCompany>>>
    }
}

/** ICListView 的属性写法 */
val CompanyListContract.ICListView.current: Int get() = getCurrent()
/**
 * current and size exist only as extensions on ICListView; each read calls the view getter again.
 */
val CompanyListContract.ICListView.size: Int get() = getSize()
