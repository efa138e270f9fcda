/*
 * Presenter for the goods-owner list: loads owners and deletes one by company social code. A
 * successful delete hides the loading dialog and calls the view's notifyPage, leaving any reload
 * to the view.
 */
package com.evbetor.driver.mvp.presenter

import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.base.BasePresenter
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.mvp.contract.MoreGoodsContract
import com.evbetor.driver.mvp.model.MoreGoodsModel
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.GoodsOwner

/**
 * 更多货主 P
 */
class MoreGoodsPresenter(moreGoodsModel: MoreGoodsModel) :
    BasePresenter<MoreGoodsContract.IMoreGoodsView, MoreGoodsModel>(moreGoodsModel),
    MoreGoodsContract.IMoreGoodsPresenter {

    /**
     * 获取货主列表数据
     */
    override fun getGoodsOwnerList() {
        val tempMap: HashMap<String, Any> = HashMap()
        // Every request asks for page 1 with a page size of 50, so this call never requests owners
        // beyond the first 50.
        tempMap["current"] = 1
        tempMap["pageSize"] = 50
        addSubscribe(
            getMModel().getGoodsOwnerList(tempMap),
            object : BaseObserver<BaseResult<BaseList<GoodsOwner>>>() {
                override fun onSuccess(t: BaseResult<BaseList<GoodsOwner>>?) {
                    // Null data is passed to the view unchanged.
                    getView().showGoodsOwnerSuccess(t?.data)
                }

                override fun onError(vararg msg: String) {
                    ToastUtil.showShort(msg[0])
                    // On failure the first message is toasted before the view is told through
                    // showGoodsOwnerFail.
                    getView().showGoodsOwnerFail()
                }

            }
        )
    }

    /**
     * 删除货主
     */
    override fun deleteGoods(companySocialCode: String) {
        // A loading dialog is shown before the request, and each callback hides it.
        getView().showLoadingDialog(getView().getStringXml(R.string.loading),false)
        addSubscribe(
            getMModel().deleteGoods(companySocialCode),
            object : BaseObserver<BaseResult<Any>>() {
                override fun onSuccess(t: BaseResult<Any>?) {
                    getView().hideLoadingDialog()
                    // notifyPage runs only after a successful delete; on failure the page is left
                    // as it was and the error is toasted.
                    getView().notifyPage()
                }

                override fun onError(vararg msg: String) {
                    getView().hideLoadingDialog()
                    ToastUtil.showShort(msg[0])
                }

            }
        )
    }
}
