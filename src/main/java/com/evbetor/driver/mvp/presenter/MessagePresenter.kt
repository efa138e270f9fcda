/*
 * Presenter for the message list: loads a page of messages, deletes one message and marks the
 * loaded messages as read. Paging values come from the view and the page goes to a RequestCallback
 * supplied by the caller. Each successful load then chains into batchSetRead, which reads the
 * message list the view holds, sends all of its ids and posts "clearRedDot" on EventBus when that
 * succeeds. deleteMessage relies on the view's list and its getDeletePosition, so the list has to
 * be loaded and a position chosen before it is called.
 */
package com.evbetor.driver.mvp.presenter

import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.base.BasePresenter
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.RequestCallback
import com.evbetor.driver.mvp.contract.MessageContract
import com.evbetor.driver.mvp.model.MessageModel
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.Message
import org.greenrobot.eventbus.EventBus

/**
 * 消息 P
 */
class MessagePresenter(messageModel: MessageModel) :
    BasePresenter<MessageContract.IMessageView, MessageModel>(messageModel),
    MessageContract.IMessagePresenter {

    /**
     * 获取消息列表数据
     */
    override fun getMessageList(requestCallback: RequestCallback<BaseList<Message>>) {
        val tempMap: HashMap<String, Any> = HashMap()
        val pageMap: HashMap<String, Any> = HashMap()
        // Paging is nested under "page", for example {"page": {"current": 2, "pageSize": 10}}.
        pageMap["current"] = getView().getCurrent()
        pageMap["pageSize"] = getView().getPageSize()
        tempMap["page"] = pageMap
        addSubscribe(
            getMModel().getMessageList(tempMap),
            object : BaseObserver<BaseResult<BaseList<Message>>>() {
                override fun onSuccess(t: BaseResult<BaseList<Message>>?) {
                    // The callback runs before batchSetRead, which reads the view's list, so
                    // marking covers whatever that list holds once the callback has finished.
                    requestCallback.onSuccess(t?.data)
                    batchSetRead()
                }

                override fun onError(vararg msg: String) {
                    ToastUtil.showShort(msg[0])
                    // A failure is both toasted and passed on to the caller as the first message.
                    requestCallback.onFail(msg[0])
                }

            }
        )
    }

    /**
     * 删除消息
     */
    override fun deleteMessage() {
        // A loading dialog is shown here, and both callbacks hide it.
        getView().showLoadingDialog(getView().getStringXml(R.string.loading_delete), false)
        // The id to delete is read from the view's list at getDeletePosition when the request is
        // built.
        addSubscribe(

            getMModel().deleteMessage(getView().getMessageList()?.get(getView().getDeletePosition())?.id!!),
            object : BaseObserver<BaseResult<Any>>() {
                override fun onSuccess(t: BaseResult<Any>?) {
                    getView().hideLoadingDialog()
                    // The position is read again when the response arrives, so it must not change
                    // while the delete is pending.
                    getView().refreshPosition(getView().getDeletePosition())
                }

                override fun onError(vararg msg: String) {
                    ToastUtil.showShort(msg[0])
                    getView().hideLoadingDialog()
                }
            }
        )
    }

    /**
     * 批量设为已读
     */
    override fun batchSetRead() {
        val messageList = getView().getMessageList()
        // With a null or empty list no request is sent and no event is posted.
        if (messageList.isNullOrEmpty()) return
        val tempList: MutableList<Long?> = ArrayList()
        // Ids are collected in list order; an id may be null.
        for (i in 0 until messageList.size) {
            tempList.add(messageList[i].id)
        }
        val tempMap: MutableMap<String, Any> = HashMap()
        tempMap["id"] = tempList
        addSubscribe(
            getMModel().batchSetRead(tempMap),
            object : BaseObserver<BaseResult<Any>>() {
                override fun onSuccess(t: BaseResult<Any>?) {
                    // Failure is ignored, so the red dot is cleared only after a successful
                    // mark-read.
                    EventBus.getDefault().post("clearRedDot")
                }

                override fun onError(vararg msg: String) {
                }
            }
        )
    }
}
