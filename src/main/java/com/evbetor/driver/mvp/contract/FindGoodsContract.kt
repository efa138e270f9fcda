/*
 * Declares the goods-search list roles. The view supplies paging values, the company credit code,
 * consignor and receiving address search codes, the notice type and an optional filter map. The
 * presenter takes no such arguments, so these values are read from the view. Paged goods,
 * check-point and sign-config results go back through RequestCallbacks, while supplementary fields
 * go to showSuppltInformationSuccess. The extension properties at the end expose most of the view
 * getters as properties.
 */
package com.evbetor.driver.mvp.contract

import com.evbetor.baselib.base.IView
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.common.callback.RequestCallback
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.CheckPoint
import com.evbetor.driver.mvp.model.entity.Fields
import com.evbetor.driver.mvp.model.entity.FromData
import com.evbetor.driver.mvp.model.entity.GoodsData
import com.evbetor.driver.mvp.model.entity.SignConfig
import io.reactivex.Observable

interface FindGoodsContract {
    interface FGListView : IView {
        /** 获取当前页 */
        fun getCurrent(): Int
        /** 获取分页大小 */
        fun getSize(): Int
        /** 获取公司社会信用代码 */
        fun getCompanySocialCreditCode(): String
        /** 获取接收地址ID */
        fun getRecAddSearchCode(): String
        /** 获取发货地ID */
        fun getConAddSearchCode(): String
        /** 获取提示类型 */
        fun getNoticeType(): String
        /** 获取筛选数据 */
        fun getFilterData(): HashMap<String, Any>?

        //补充信息接口数据
        fun showSuppltInformationSuccess(list: MutableList<Fields>?)
    }

    interface FGListPresenter {
        /** 获取全部货源列表（分页） */
        fun getAllGoods(requestCallback: RequestCallback<BaseList<HashMap<String, Any>>>)
        /** 获取查询条件 */
        fun getSuppltInformation(requestCallback: RequestCallback<BaseList<HashMap<String, Any>>>)
        //获取接口数据
        fun getCheckPoint(goodsData: GoodsData, requestCallback: RequestCallback<CheckPoint>)

        //获取接口数据
        fun getSignConfig(goodsData: GoodsData, requestCallback: RequestCallback<CheckPoint>)
    }

    /**
     * Each call takes a nullable-valued map and returns an RxJava Observable of BaseResult.
     */
    interface FGListModel {
        /** 获取全部货源列表（分页） */
        fun getAllGoods(map: Map<String, Any?>): Observable<BaseResult<BaseList<HashMap<String, Any>>>>
        /** 获取查询条件 */
        fun getSuppltInformation(hashMap: Map<String, Any?>): Observable<BaseResult<FromData>>
        //获取接口数据
        fun getCheckPoint(hashMap: Map<String, Any?>): Observable<BaseResult<CheckPoint>>
        //获取接口数据
        fun getSignConfig(hashMap: Map<String, Any?>): Observable<BaseResult<SignConfig>>
    }
}

/** FGListView 的属性写法 */
val FindGoodsContract.FGListView.companySocialCreditCode: String get() = getCompanySocialCreditCode()
val FindGoodsContract.FGListView.noticeType: String get() = getNoticeType()
val FindGoodsContract.FGListView.conAddSearchCode: String get() = getConAddSearchCode()
val FindGoodsContract.FGListView.recAddSearchCode: String get() = getRecAddSearchCode()
val FindGoodsContract.FGListView.current: Int get() = getCurrent()
val FindGoodsContract.FGListView.size: Int get() = getSize()
/**
 * Reading filterData calls getFilterData every time and may yield null.
 */
val FindGoodsContract.FGListView.filterData: HashMap<String, Any>? get() = getFilterData()
