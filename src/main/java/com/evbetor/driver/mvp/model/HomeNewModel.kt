/*
 * Serves the new home screen presenter with message and goods owner lists, each wrapped in
 * BaseList. Both methods create an ApiService through the shared Api instance and forward the map
 * as is. getMessageList calls the same ApiService method as MessageModel.getMessageList, and
 * getGoodsOwnerList the same as MoreGoodsModel.getGoodsOwnerList.
 */
package com.evbetor.driver.mvp.model

import com.evbetor.baselib.base.BaseModel
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.contract.HomeNewContract
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.GoodsOwner
import com.evbetor.driver.mvp.model.entity.Message

import io.reactivex.Observable

import java.util.HashMap

class HomeNewModel : BaseModel(), HomeNewContract.IHomeNewModel{
    override fun getMessageList(map: Map<String, Any?>): Observable<BaseResult<BaseList<Message>>> {
        return Api.getInstance().create(ApiService::class.java).getMessageList(map)
    }

    override fun getGoodsOwnerList(map: Map<String, Any?>): Observable<BaseResult<BaseList<GoodsOwner>>> {
        return Api.getInstance().create(ApiService::class.java).getGoodsOwnerList(map)
    }

}
