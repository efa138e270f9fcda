/*
 * Declares the view, presenter and model roles for the pound-record screen. Presenter fetches take
 * no arguments while model calls take a parameter map, so the waybill data available from the view
 * getters is where those parameters can come from. Model calls return RxJava Observables of
 * BaseResult. Results reach the screen through showFromView, showPoundInfo or closePage. The
 * extension properties at the end expose the view's waybill getters as properties.
 */
package com.evbetor.driver.mvp.contract

import com.evbetor.baselib.base.IView
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.model.entity.FromData
import com.evbetor.driver.mvp.model.entity.WayBillH5
import io.reactivex.Observable

interface AddPoundContract {
    /**
     * showPoundInfo accepts a null map, and it also accepts null values inside the map.
     */
    interface IPoundView : IView {
        /** 获取运单 */
        fun getWayBillH5(): WayBillH5
        /** 获取运单详情 */
        fun getWayBillMap(): HashMap<String, Any>
        /** 关闭界面 */
        fun closePage()
        /** 展示表单数据 */
        fun showFromView(fromData: FromData)
        /** 显示磅单信息 */
        fun showPoundInfo(poundDataMap: HashMap<String, Any?>?)
    }

    interface IPoundPresenter {
        /** 获取表单数据 */
        fun getFromData()
        /** 获取磅单信息 */
        fun getPoundData()
        /** 上传磅单信息 */
        fun uploadPoundData(mapList: List<Map<String, Any?>>)
    }

    /**
     * uploadPoundData sends a single map per request. uploadBatchPoundData sends a whole list in
     * one request, matching the list taken by the presenter's upload.
     */
    interface IPoundModel {
        /** 获取表单数据 */
        fun getFromData(map: Map<String, Any?>): Observable<BaseResult<FromData>>
        /** 获取磅单信息 */
        fun getPoundData(map: Map<String, Any?>): Observable<BaseResult<HashMap<String, Any?>>>
        /** 上传磅单信息 */
        fun uploadPoundData(map: Map<String, Any?>): Observable<BaseResult<Any>>
        /** 批量 上传磅单信息 */
        fun uploadBatchPoundData(mapList: List<Map<String, Any?>>): Observable<BaseResult<Any>>
    }
}

/** IPoundView 的属性写法 */
val AddPoundContract.IPoundView.wayBillH5: WayBillH5 get() = getWayBillH5()
/**
 * Each read calls the view getter again; nothing is cached.
 */
val AddPoundContract.IPoundView.wayBillMap: HashMap<String, Any> get() = getWayBillMap()
