/*
 * Holds the splash contract's one call, forwarding the caller's map to ApiService.changeBaseUrl
 * via the Api singleton and returning the BaseResult<Int> Observable unchanged.
 */
package com.evbetor.driver.mvp.model

import com.evbetor.baselib.base.BaseModel
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.contract.SplashContract
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService
import io.reactivex.Observable
import java.util.HashMap

class SplashModel : BaseModel(), SplashContract.ISplashModel {
    override fun changeBaseUrl(map: Map<String, Any?>): Observable<BaseResult<Int>> {
        return Api.getInstance().create(ApiService::class.java).changeBaseUrl(map)
    }
}
