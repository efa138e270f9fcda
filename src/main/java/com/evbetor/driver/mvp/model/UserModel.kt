/*
 * Covers sign-up and sign-in for the user contract by forwarding each map to ApiService through
 * the Api singleton. Its results use BaseV1Result instead of BaseResult, and login returns a bare
 * User.
 */
package com.evbetor.driver.mvp.model

import com.evbetor.baselib.base.BaseModel
import com.evbetor.baselib.bean.BaseV1Result
import com.evbetor.baselib.bean.User
import com.evbetor.driver.mvp.contract.UserContract
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService
import io.reactivex.Observable
import java.util.HashMap

class  UserModel: BaseModel(), UserContract.IUserModel {

    /**
     * Always calls sendRegisterVerifyCode, whatever the caller wants the code for.
     */
    override fun sendVerifyCode(map: Map<String, Any?>): Observable<BaseV1Result<Any>> {
        return Api.getInstance().create(ApiService::class.java).sendRegisterVerifyCode(map)
    }

    override fun register(map: Map<String, Any?>): Observable<BaseV1Result<Any>> {
        return Api.getInstance().create(ApiService::class.java).register(map)
    }

    /**
     * There is no result envelope here: the Observable emits User itself.
     */
    override fun login(map: Map<String, Any?>): Observable<User> {
        return Api.getInstance().create(ApiService::class.java).login(map)
    }


}
