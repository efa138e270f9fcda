/*
 * Reads the available message settings and the user's current settings, then saves changes, for
 * the message settings presenter. The two reads take no parameters. All three create an ApiService
 * via the shared Api instance and return its Observable unchanged.
 */
package com.evbetor.driver.mvp.model

import com.evbetor.baselib.base.BaseModel
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.contract.MessageSettingContract
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService
import com.evbetor.driver.mvp.model.entity.MessageConfig

import io.reactivex.Observable

import java.util.HashMap

class MessageSettingModel :  BaseModel(), MessageSettingContract.IMessageSettingModel{
    override fun getMessageConfig(): Observable<BaseResult<MutableList<MessageConfig>>> {
        return Api.getInstance().create(ApiService::class.java).getMessageConfig()
    }

    /**
     * Returns the same MessageConfig list type as getMessageConfig, so both lists share one item
     * type.
     */
    override fun getUserConfig(): Observable<BaseResult<MutableList<MessageConfig>>> {
        return Api.getInstance().create(ApiService::class.java).getUserConfig()
    }

    override fun updateConfig(map: Map<String, Any?>): Observable<BaseResult<Any>> {
        return Api.getInstance().create(ApiService::class.java).updateConfig(map)
    }
}
