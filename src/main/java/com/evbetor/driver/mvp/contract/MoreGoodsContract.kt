/*
 * Declares the roles of the more-goods-owners screen: loading the goods-owner list and deleting an
 * owner by company social code. The view shows the list or a failure and is told to refresh via
 * notifyPage.
 */
package com.evbetor.driver.mvp.contract

import com.evbetor.baselib.base.IView
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.GoodsOwner
import io.reactivex.Observable

interface MoreGoodsContract {
    interface IMoreGoodsView : IView {
        /** 显示货主列表 */
        fun showGoodsOwnerSuccess(goodsOwnerList: BaseList<GoodsOwner>?)

        /** 显示货主列表失败 */
        fun showGoodsOwnerFail()

        /** 刷新页面 */
        fun notifyPage()

    }

    interface IMoreGoodsPresenter {
        /** 获取货主列表 */
        fun getGoodsOwnerList()
        /** 删除货主 */
        fun deleteGoods(companySocialCode: String)
    }

    interface IMoreGoodsModel {
        /** 获取货主列表 */
        fun getGoodsOwnerList(map: Map<String, Any?>): Observable<BaseResult<BaseList<GoodsOwner>>>
        /** 删除货主 */
        fun deleteGoods(companySocialCode: String): Observable<BaseResult<Any>>
    }
}
