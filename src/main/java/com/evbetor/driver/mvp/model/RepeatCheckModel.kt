/*
 * Implements the repeat-check contract's model as three pass-through server calls: fetching a sign
 * image, asking whether a repeat check is allowed, and uploading a make-up image. Each call builds
 * an ApiService from the Api singleton and returns its Observable untouched.
 */
package com.evbetor.driver.mvp.model

import com.evbetor.baselib.base.BaseModel
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.contract.RepeatCheckContract
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService
import com.evbetor.driver.mvp.model.entity.SignImgVO
import io.reactivex.Observable
import java.util.HashMap

class RepeatCheckModel : BaseModel(), RepeatCheckContract.IRepeatCheckModel {

    /**
     * Forwards to ApiService.getCheckInImg, not to a method named getCheckImg, so trace the
     * endpoint by that name.
     */
    override fun getCheckImg(map: Map<String, Any?>): Observable<BaseResult<SignImgVO>> {
        return Api.getInstance().create(ApiService::class.java).getCheckInImg(map)
    }

    /**
     * The Boolean comes inside BaseResult, so callers unwrap it before acting.
     */
    override fun isCanRepeatCheck(map: Map<String, Any?>): Observable<BaseResult<Boolean>> {
        return Api.getInstance().create(ApiService::class.java).isCanRepeatCheck(map)
    }

    override fun makeUpImg(map: Map<String, Any?>): Observable<BaseResult<Any>> {
        return Api.getInstance().create(ApiService::class.java).makeUpImg(map)
    }

}
