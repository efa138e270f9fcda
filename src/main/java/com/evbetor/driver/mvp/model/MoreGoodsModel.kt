/*
 * Lists goods owners and removes one by its company social code for the more-goods presenter. Both
 * methods create an ApiService through the shared Api instance and forward their argument
 * unchanged.
 */
package com.evbetor.driver.mvp.model

import com.evbetor.baselib.base.BaseModel
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.contract.MoreGoodsContract
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.GoodsOwner

import io.reactivex.Observable

import java.util.HashMap

class MoreGoodsModel : BaseModel(), MoreGoodsContract.IMoreGoodsModel {
    override fun getGoodsOwnerList(map: Map<String, Any?>): Observable<BaseResult<BaseList<GoodsOwner>>> {
        return Api.getInstance().create(ApiService::class.java).getGoodsOwnerList(map)
    }

    /**
     * Identifies the entry by a single string rather than a map; an empty string is forwarded as
     * is.
     */
    override fun deleteGoods(companySocialCode: String): Observable<BaseResult<Any>> {
        return Api.getInstance().create(ApiService::class.java).deleteGoods(companySocialCode)
    }

}
