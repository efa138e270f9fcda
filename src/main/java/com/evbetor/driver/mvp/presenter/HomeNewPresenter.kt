/*
 * Loads two home-screen data sets through the model and passes each result to the view. The two
 * calls share no state. Each one builds its own request body, subscribes through addSubscribe and
 * reports back in its own callbacks.
 */
package com.evbetor.driver.mvp.presenter

import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.base.BasePresenter
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.mvp.contract.HomeNewContract
import com.evbetor.driver.mvp.model.HomeNewModel
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.GoodsOwner
import com.evbetor.driver.mvp.model.entity.Message

class HomeNewPresenter constructor(homeNewModel: HomeNewModel) :
    BasePresenter<HomeNewContract.IHomeNewView, HomeNewModel>(homeNewModel), HomeNewContract.IHomeNewPresenter {
    /**
     * 获取未读消息
     */
    override fun getMessageList() {
        // Requests page 1, with a page size of 1, of messages whose hasRead is false.
        val map = hashMapOf<String, Any?>().apply {
            val page = hashMapOf<String, Any?>().apply {
                put("current", 1)
                put("pageSize", 1)
            }
            put("hasRead", false)
            put("page", page)
        }

        addSubscribe(mModel.getMessageList(map), object : BaseObserver<BaseResult<BaseList<Message>>>() {
            override fun onSuccess(t: BaseResult<BaseList<Message>>?) {
                // t?.data may be null, and the view receives it unchanged.
                view.showMessageSuccess(t?.data)
            }

            // Errors are ignored here, so the view is not told about a failure.
            override fun onError(vararg msg: String) {
            }
        })
    }

    /**
     * 货主列表
     */
    override fun getGoodsOwnerList() {
        val map = hashMapOf<String, Any?>().apply {
            put("current", 1)
            // Only the first page of six goods owners is requested; this method does no paging.
            put("pageSize", 6)
        }

        addSubscribe(mModel.getGoodsOwnerList(map), object : BaseObserver<BaseResult<BaseList<GoodsOwner>>>() {
            override fun onSuccess(t: BaseResult<BaseList<GoodsOwner>>?) {
                view.showGoodsOwnerSuccess(t?.data)
            }

            override fun onError(vararg msg: String) {
                // Reads msg[0], so at least one message is expected; the view is then told the
                // load failed.
                ToastUtil.showShort(msg[0])
                view.showGoodsOwnerFail()
            }
        })
    }
}
