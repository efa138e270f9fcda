/*
 * Gives the company list presenter one call that returns goods companies wrapped in BaseList. It
 * creates an ApiService through the shared Api instance and forwards the map, so any query keys
 * are whatever the caller puts in it.
 */
package com.evbetor.driver.mvp.model

import com.evbetor.baselib.base.BaseModel
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.contract.CompanyListContract
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.GoodsCompany

import io.reactivex.Observable

import java.util.HashMap

class CompanyListModel : BaseModel(), CompanyListContract.ICListModel {
    override fun getAllGoodsCompany(map: Map<String, Any?>): Observable<BaseResult<BaseList<GoodsCompany>>> {
        // Delegates to ApiService.getGoodsCompany; the names differ, so search for that name when
        // tracing the call.
        return Api.getInstance().create(ApiService::class.java).getGoodsCompany(map)
    }
}
