/*
 * Lists messages, deletes them and marks them as read in bulk for the message notification
 * presenter. Each method creates an ApiService through the shared Api instance and returns the
 * Observable as is.
 */
package com.evbetor.driver.mvp.model

import com.evbetor.baselib.base.BaseModel
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.contract.MessageContract
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.Message

import io.reactivex.Observable

import java.util.HashMap

/**
 * @描述  消息通知model
 */
class MessageModel : BaseModel(), MessageContract.IMessageModel {
    override fun getMessageList(map: Map<String, Any?>): Observable<BaseResult<BaseList<Message>>> {
       return Api.getInstance().create(ApiService::class.java).getMessageList(map)
    }

    /**
     * Takes a single numeric id rather than a map, so deleting several messages needs one call per
     * id.
     */
    override fun deleteMessage(id: Long): Observable<BaseResult<Any>> {
        return Api.getInstance().create(ApiService::class.java).deleteMessage(id)
    }

    override fun batchSetRead(map: Map<String, Any?>): Observable<BaseResult<Any>> {
        return Api.getInstance().create(ApiService::class.java).batchSetRead(map)
    }
}
