/*
 * Declares the create-waybill screen roles. The presenter loads supplementary template information
 * and the goods detail map, then submits the new waybill. The view supplies identifiers such as
 * the goods supply number, company credit code, inner tag and notice type, and it receives detail
 * data and templates back. closePage lets the presenter end the screen.
 */
package com.evbetor.driver.mvp.contract

import com.evbetor.baselib.base.IView
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.model.entity.FromData
import com.evbetor.driver.mvp.model.entity.Template
import io.reactivex.Observable

/**
 * 创建运单页面
 */
interface CreateWayBillContract {
    interface ICreateWayBillView : IView {
        /** 获取模版数据 */
        fun getTemplateList(): List<Template>
        /** 显示运单详情 */
        fun showWaybillDetailView(data: HashMap<String, Any>)
        /** 获取异步信息 */
        fun getTemplateInformation(list: MutableList<Template>)
        /** 获取货物供应编号 */
        fun getGoodSupplyNo(): String
        /** 获取公司社会信用代码 */
        fun getCompanySocialCreditCode(): String
        /** 获取内部标识 */
        fun getInnerTag(): String?
        /** 获取提示类型 */
        fun getNoticeType(): String
        /** 关闭页面 */
        fun closePage()
    }

    interface ICreateWayBillPresenter {
        /** 获取异步信息 */
        fun getSuppltInformation(functionKey: String,wlcode: String, sourceSocialCode: String)
        /** 获取运单详情 */
        fun getAllGoodsMap()
        /** 创建运单 */
        fun createWayBill(map: HashMap<String, Any?>)
    }

    interface ICreateWayBillModel {
        /** 获取异步信息 */
        fun getSuppltInformation(hashMap: Map<String, Any?>): Observable<BaseResult<FromData>>
        /** 获取运单详情 */
        fun getAllGoodsMap(hashMap: Map<String, Any?>): Observable<BaseResult<HashMap<String, Any>>>
        /** 创建运单 */
        fun createWayBill(map: Map<String, Any?>): Observable<BaseResult<Any>>
    }
}
