package com.evbetor.driver.mvp.contract

import com.evbetor.baselib.base.IView
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.GoodsOwner
import com.evbetor.driver.mvp.model.entity.Message
import io.reactivex.Observable

interface HomeNewContract {
    /**
     * Only the goods owner list has a failure callback. A failed message load has no view method.
     */
    interface IHomeNewView : IView {
        /** 显示货主列表 */
        fun showGoodsOwnerSuccess(goodsOwnerList: BaseList<GoodsOwner>?)
        /** 显示货主列表失败 */
        fun showGoodsOwnerFail()
        /** 显示消息 */
        fun showMessageSuccess(messageList: BaseList<Message>?)
    }

    interface IHomeNewPresenter {
        /** 获取货主列表 */
        fun getGoodsOwnerList()
        /** 获取消息列表 */
        fun getMessageList()
    }

    /**
     * Both lists come back as a BaseList wrapped in BaseResult.
     */
    interface IHomeNewModel {
        /** 获取货主列表 */
        fun getGoodsOwnerList(map: HashMap<String, Any>): Observable<BaseResult<BaseList<GoodsOwner>>>
        /** 获取消息列表 */
        fun getMessageList(map: HashMap<String, Any>): Observable<BaseResult<BaseList<Message>>>
    }
}
