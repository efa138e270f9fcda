/*
 * Feeds the find-goods presenter with supplementary form data, a BaseList of goods as raw maps,
 * sign configuration and check point data. Each method builds an ApiService from the shared Api
 * instance and returns its Observable unchanged, with nothing cached here.
 */
package com.evbetor.driver.mvp.model

import com.evbetor.baselib.base.BaseModel
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.contract.FindGoodsContract
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.CheckPoint
import com.evbetor.driver.mvp.model.entity.FromData
import com.evbetor.driver.mvp.model.entity.SignConfig

import io.reactivex.Observable

import java.util.HashMap

class FindGoodsModel : BaseModel(), FindGoodsContract.FGListModel {
    override fun getSuppltInformation(hashMap: Map<String, Any?>): Observable<BaseResult<FromData>> {
        return Api.getInstance().create(ApiService::class.java).getSuppltInformation(hashMap)
    }

    override fun getAllGoods(map: Map<String, Any?>): Observable<BaseResult<BaseList<HashMap<String, Any>>>> {
        // Delegates to ApiService.getGoods, not a method named getAllGoods; each list item is an
        // untyped HashMap read by key.
        return Api.getInstance().create(ApiService::class.java).getGoods(map)
    }

    override fun getSignConfig(hashMap: Map<String, Any?>): Observable<BaseResult<SignConfig>> {
        return Api.getInstance().create(ApiService::class.java).getSignConfig(hashMap)
    }

    override fun getCheckPoint(hashMap: Map<String, Any?>): Observable<BaseResult<CheckPoint>> {
        // Delegates to ApiService.getCheckPoint1 rather than a method named getCheckPoint.
        return Api.getInstance().create(ApiService::class.java).getCheckPoint1(hashMap)
    }
}
