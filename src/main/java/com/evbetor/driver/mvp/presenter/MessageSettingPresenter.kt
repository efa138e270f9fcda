/*
 * Presenter for message settings: loads the list of available message configurations and then the
 * user's own choices, and sends one changed configuration back. getMessageConfig calls
 * getUserConfig only after a non-empty list has been handed to the view, so the user's settings
 * arrive after the options they refer to. updateConfig reads the selected configuration from the
 * view through getConfig and ignores the response.
 */
package com.evbetor.driver.mvp.presenter

import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.base.BasePresenter
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.mvp.contract.MessageSettingContract
import com.evbetor.driver.mvp.model.MessageSettingModel
import com.evbetor.driver.mvp.model.entity.MessageConfig

/**
 * 消息设置 P
 */
class MessageSettingPresenter(messageSettingModel: MessageSettingModel) :
    BasePresenter<MessageSettingContract.IMessageSettingView, MessageSettingModel>(
        messageSettingModel
    ),
    MessageSettingContract.IMessageSettingPresenter {

    /**
     * 获取消息配置
     */
    override fun getMessageConfig() {
        addSubscribe(
            getMModel().getMessageConfig(),
            object : BaseObserver<BaseResult<MutableList<MessageConfig>>>() {
                override fun onSuccess(t: BaseResult<MutableList<MessageConfig>>?) {
                    // A null or empty list shows "暂无数据" (no data) and stops there, so the user
                    // configuration is not requested.
                    if (t?.data.isNullOrEmpty()) ToastUtil.showLong("暂无数据")
                    else {
                        getView().showMessageConfigSuccess(t?.data)
                        // User settings are fetched only after the full list is shown, making the
                        // two requests run in sequence.
                        getUserConfig()
                    }
                }

                override fun onError(vararg msg: String) {
                    ToastUtil.showLong(msg[0])
                }

            }
        )
    }

    /**
     * 获取用户消息配置
     */
    override fun getUserConfig() {
        addSubscribe(
            getMModel().getUserConfig(),
            object : BaseObserver<BaseResult<MutableList<MessageConfig>>>() {
                override fun onSuccess(t: BaseResult<MutableList<MessageConfig>>?) {
                    // Null data is passed to the view unchanged.
                    getView().showUserConfigSuccess(t?.data)
                }


                override fun onError(vararg msg: String) {
                    // Errors are shown as a long toast of the first message only.
                    ToastUtil.showLong(msg[0])
                }

            }
        )
    }

    /**
     * 修改消息配置
     */
    override fun updateConfig() {
        val tempMap: HashMap<String, Any?> = HashMap()
        // getConfig is read for each field; if it returns null, code, name and configType are all
        // sent as null.
        tempMap["code"] = getView().getConfig()?.code
        tempMap["name"] = getView().getConfig()?.name
        // configType becomes an empty string when defaultType is null or empty, and supportType
        // otherwise. For example, defaultType "" sends "".
        if (getView().getConfig()?.defaultType.isNullOrEmpty()) tempMap["configType"] = ""
        else tempMap["configType"] = getView().getConfig()?.supportType
        addSubscribe(
            getMModel().updateConfig(tempMap),
            object : BaseObserver<BaseResult<Any>>() {
                // Both callbacks are empty, so the view gets no feedback from the update.
                override fun onSuccess(t: BaseResult<Any>?) {
                }

                override fun onError(vararg msg: String) {
                }
            }
        )
    }
}
