/*
 * Declares the supplementary-information screen roles. The view holds the current waybill in two
 * forms plus a template list. The presenter loads the form and the waybill detail map, then
 * uploads the filled form; none of its methods take arguments. Results come back through
 * showFormView, showWaybillDetailView and closePage.
 */
package com.evbetor.driver.mvp.contract

import com.evbetor.baselib.base.IView
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.model.entity.FromData
import com.evbetor.driver.mvp.model.entity.Template
import com.evbetor.driver.mvp.model.entity.WayBillH5
import com.evbetor.driver.mvp.model.entity.Waybill
import io.reactivex.Observable

/**
 * 补充信息页面
 */
interface CustomInfoContract {
    /**
     * getWayBill and getWayBillH5 return different types, Waybill and WayBillH5, for the same
     * order.
     */
    interface ICustomInfoView : IView {
        /** 获取运单 */
        fun getWayBill(): Waybill
        /** 获取运单H5 */
        fun getWayBillH5(): WayBillH5
        /** 获取模版列表 */
        fun getTemplateList(): List<Template>
        /** 显示运单详情 */
        fun showWaybillDetailView(waybillDetailMap: HashMap<String, Any>)
        /** 关闭界面 */
        fun closePage()
        /** 展示表单 */
        fun showFormView(fromData: FromData)
    }

    interface ICustomInfoPresenter {
        /** 获取表单信息 */
        fun getCustomInfo()
        /** 获取运单 */
        fun getWaybillDetailMap()
        /** 上传表单信息 */
        fun uploadCustomInfo()
    }

    /**
     * Each model call takes a nullable-valued map and returns an RxJava Observable of BaseResult.
     */
    interface ICustomInfoModel {
        /** 获取表单信息 */
        fun getCustomInfo(map: Map<String, Any?>): Observable<BaseResult<FromData>>
        /** 获取运单 */
        fun getWaybillDetailMap(map: Map<String, Any?>): Observable<BaseResult<HashMap<String, Any>>>
        /** 上传表单 */
        fun uploadCustomInfo(map: Map<String, Any?>): Observable<BaseResult<Any>>
    }
}

/** ICustomInfoView 的属性写法 */
val CustomInfoContract.ICustomInfoView.wayBillH5: WayBillH5 get() = getWayBillH5()
/**
 * Every read of these properties calls the view getter again.
 */
val CustomInfoContract.ICustomInfoView.wayBill: Waybill get() = getWayBill()
val CustomInfoContract.ICustomInfoView.templateList: List<Template> get() = getTemplateList()
