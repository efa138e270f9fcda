/*
 * Wraps the three password calls used by the change-password presenter: requesting a verification
 * code, resetting a forgotten password, and changing the password. All three return BaseV1Result
 * rather than BaseResult, so callers unwrap the V1 envelope. Each call goes straight to ApiService
 * through the shared Api instance.
 */
package com.evbetor.driver.mvp.model

import com.evbetor.baselib.base.BaseModel
import com.evbetor.baselib.bean.BaseV1Result
import com.evbetor.driver.mvp.contract.ChangePwdContract
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService

import io.reactivex.Observable

import java.util.HashMap

class ChangePwdModel : BaseModel(), ChangePwdContract.IChangePwdModel {
    override fun sendVerifyCode(map: Map<String, Any?>): Observable<BaseV1Result<Any>> {
        // Forwards to ApiService.sendChangePwdVerifyCode, whose name differs from this method's.
        return Api.getInstance().create(ApiService::class.java).sendChangePwdVerifyCode(map)
    }

    override fun forgetPwd(map: Map<String, Any?>): Observable<BaseV1Result<Any>> {
        return Api.getInstance().create(ApiService::class.java).forgetPwd(map)
    }

    override fun changePwd(map: Map<String, Any?>): Observable<BaseV1Result<Any>> {
        return Api.getInstance().create(ApiService::class.java).changePwd(map)
    }

}
