/*
 * Declares the message settings roles. The presenter loads the available message configs and the
 * user's own config states, and it updates one config. The model's two fetches take no parameters
 * and both return a MutableList<MessageConfig>.
 */
package com.evbetor.driver.mvp.contract

import com.evbetor.baselib.base.IView
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.model.entity.MessageConfig
import io.reactivex.Observable

interface MessageSettingContract {
    /**
     * The two show callbacks take nullable lists.
     */
    interface IMessageSettingView : IView {
        /** 显示消息配置列表 */
        fun showMessageConfigSuccess(list: MutableList<MessageConfig>?)
        /** 显示用户配置状态 */
        fun showUserConfigSuccess(list: MutableList<MessageConfig>?)
        /** 获取用户配置 */
        fun getConfig(): MessageConfig
    }

    interface IMessageSettingPresenter {
        /** 获取消息配置列表 */
        fun getMessageConfig()
        /** 获取用户配置状态 */
        fun getUserConfig()
        /** 更新用户配置 */
        fun updateConfig()
    }

    interface IMessageSettingModel {
        /** 获取消息配置列表 */
        fun getMessageConfig(): Observable<BaseResult<MutableList<MessageConfig>>>
        /** 获取用户配置状态 */
        fun getUserConfig(): Observable<BaseResult<MutableList<MessageConfig>>>
        /** 更新用户配置 */
        fun updateConfig(map: Map<String, Any?>): Observable<BaseResult<Any>>
    }
}
