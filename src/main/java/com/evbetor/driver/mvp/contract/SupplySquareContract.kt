/*
 * Contracts for the paged supply square list. The view gives the page size, the current page and
 * the origin and destination address codes, and it receives the page's items or a failure. The
 * contracts also cover a certification check that returns Certification. They also cover loading
 * one supply's details, which arrive as an untyped map but are shown as a SupplySquare.
 */
package com.evbetor.driver.mvp.contract

import com.evbetor.baselib.base.IView
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.Certification
import com.evbetor.driver.mvp.model.entity.SupplySquare

import io.reactivex.Observable

import java.util.HashMap

interface SupplySquareContract {
    interface ISupplySquarePresenter {
        fun getSupplySquare()
        fun iCertification()
        fun getSupplyDetail()
    }

    interface ISupplySquareModel {
        /**
         * Results come back wrapped in BaseList, while showSupplySquareSuccess takes a plain List,
         * so the items are unwrapped before display.
         */
        fun getSupplySquare(hashMap: Map<String, Any?>): Observable<BaseResult<BaseList<SupplySquare>>>
        fun iCertification(hashMap: Map<String, Any?>): Observable<BaseResult<Certification>>
        //获取供货信息详情
        fun getSupplyDetail(businessNo: String?): Observable<BaseResult<HashMap<String, Any>>>
    }

    interface ISupplySquareView : IView {
        fun getPageSize(): Int
        fun getCurrent(): Int
        fun getConsignorAddressCode(): String
        fun getRecipientAddressCode(): String
        fun showSupplySquareSuccess(data: List<SupplySquare>?)
        fun showSupplySquareFail()
        fun showCertificationSuccess(certification: Certification?)
        fun getSupplySquare(): SupplySquare?
        fun showSupplyDetailSuccess(supplySquareDetail: SupplySquare)
    }
}
