/*
 * Declares the goods-detail screen roles. The presenter loads supplementary template information
 * and the detail map. The view supplies the goods supply number, company credit code, optional
 * inner tag and notice type, and receives the templates and details. Unlike the create-waybill
 * contract, it has no submit step and no closePage.
 */
package com.evbetor.driver.mvp.contract

import com.evbetor.baselib.base.IView
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.model.entity.FromData
import com.evbetor.driver.mvp.model.entity.Template
import io.reactivex.Observable

interface GoodsDetailsContract {
    interface IGoodsDetailsView : IView {
        /** 获取异步信息 */
        fun getTemplateInformation(list: MutableList<Template>)
        /** 显示详情数据 */
        fun showWaybillDetailView(data: HashMap<String, Any>)
        /** 获取货物供应编号 */
        fun getGoodSupplyNo(): String
        /** 获取公司社会信用代码 */
        fun getCompanySocialCreditCode(): String
        /** 获取内部标识 */
        fun getInnerTag(): String?
        /** 获取提示类型 */
        fun getNoticeType(): String
    }

    interface IGoodsDetailsPresenter {
        /** 获取异步信息 */
        fun getSuppltInformation(functionKey: String?, wlcode: String?, sourceSocialCode: String?)
        /** 获取详情数据 */
        fun getAllGoodsMap()
    }

    interface IGoodsDetailsModel {
        /** 获取异步信息 */
        fun getSuppltInformation(hashMap: Map<String, Any?>): Observable<BaseResult<FromData>>
        /** 获取详情数据 */
        fun getAllGoodsMap(hashMap: Map<String, Any?>): Observable<BaseResult<HashMap<String, Any>>>
    }
}
