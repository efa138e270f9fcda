/*
 * Declares the message list roles: paged loading, deleting one message and marking messages read
 * in a batch. The view supplies paging, the loaded list and the position chosen for deletion, and
 * it refreshes one row by position. The presenter's list result goes through a RequestCallback.
 */
package com.evbetor.driver.mvp.contract

import com.evbetor.baselib.base.IView
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.common.callback.RequestCallback
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.Message
import io.reactivex.Observable

interface MessageContract {
    interface IMessageView : IView {
        /** 获取当前页码 */
        fun getCurrent(): Int
        /** 获取分页大小 */
        fun getPageSize(): Int
        /** 获取消息列表*/
        fun getMessageList(): List<Message>
        /** 获取删除位置 */
        fun getDeletePosition(): Int
        /** 刷新界面RecycleView */
        fun refreshPosition(position: Int)
    }

    interface IMessagePresenter {
        /** 获取消息列表 */
        fun getMessageList(requestCallback: RequestCallback<BaseList<Message>>)
        /** 删除消息 */
        fun deleteMessage()
        /** 批量设置已读 */
        fun batchSetRead()
    }

    /**
     * Only deleteMessage takes a bare id instead of a parameter map.
     */
    interface IMessageModel {
        /** 获取消息列表 */
        fun getMessageList(map: Map<String, Any?>): Observable<BaseResult<BaseList<Message>>>
        /** 删除消息 */
        fun deleteMessage(id: Long): Observable<BaseResult<Any>>
        /** 批量设置已读 */
        fun batchSetRead(map: Map<String, Any?>): Observable<BaseResult<Any>>
    }
}
