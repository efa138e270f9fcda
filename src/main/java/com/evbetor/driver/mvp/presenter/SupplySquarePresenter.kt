/*
 * Backs the supply list screen with three independent requests: a paged list filtered by consignor
 * and recipient address codes, a certification lookup keyed on the stored user's ID card, and the
 * detail of a selected supply. The list request shows no loading dialog; on failure it shows a
 * toast and calls showSupplySquareFail so the view can react. The other two requests wrap
 * themselves in a loading dialog that both callbacks close.
 */
package com.evbetor.driver.mvp.presenter

import com.google.gson.Gson
import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.base.BasePresenter
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.mvp.contract.SupplySquareContract
import com.evbetor.driver.mvp.model.SupplySquareModel
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.Certification
import com.evbetor.driver.mvp.model.entity.SupplySquare

class SupplySquarePresenter(sourceSquareModel: SupplySquareModel) : BasePresenter<SupplySquareContract.ISupplySquareView, SupplySquareModel>(sourceSquareModel), SupplySquareContract.ISupplySquarePresenter {

    override fun getSupplySquare() {
        val hashMap = HashMap<String, Any?>()
        hashMap["consignorAddressCode"] = mView.getConsignorAddressCode()
        hashMap["recipientAddressCode"] = mView.getRecipientAddressCode()
        // The address codes are sent as the view returns them, so they may be null. Paging uses
        // the view's current index and page size, wrapped in BaseList.Page.
        hashMap["page"] = BaseList.Page(mView.getCurrent(), mView.getPageSize())
        addSubscribe(mModel.getSupplySquare(hashMap), object : BaseObserver<BaseResult<BaseList<SupplySquare>>>() {
            override fun onSuccess(t: BaseResult<BaseList<SupplySquare>>?) {
                // The `!!` throws if the response carries no data, so an empty body does not reach
                // the view as an empty list.
                mView.showSupplySquareSuccess(t?.data!!.list)
            }

            override fun onError(vararg msg: String) {
                ToastUtil.showShort(msg[0])
                mView.showSupplySquareFail()
            }

        })
    }

    override fun iCertification() {
        mView.showLoadingDialog(mView.getStringXml(R.string.loading), false)
        val hashMap = HashMap<String, Any?>()
        // The lookup key is the stored user's ID card. It is null when user_name is null.
        hashMap["code"] = UserManager.getInstance().user.user_name?.idCard
        addSubscribe(mModel.iCertification(hashMap), object : BaseObserver<BaseResult<Certification>>(){
            override fun onSuccess(t: BaseResult<Certification>?) {
                mView.hideLoadingDialog()
                mView.showCertificationSuccess(t?.data)
            }

            override fun onError(vararg msg: String) {
                mView.hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }

        })
    }

    override fun getSupplyDetail() {
        mView.showLoadingDialog(mView.getStringXml(R.string.loading), false)
        // The safe call means that when no square is selected, a null business number is passed to
        // the model.
        addSubscribe(mModel.getSupplyDetail(mView.getSupplySquare()?.businessNo),
                object : BaseObserver<BaseResult<HashMap<String, Any>>>() {
                    override fun onSuccess(t: BaseResult<HashMap<String, Any>>?) {
                        mView.hideLoadingDialog()
                        val gson = Gson()
                        // The untyped ptGoods map value is round-tripped through JSON so Gson can
                        // build a typed SupplySquare from it.
                        val ptGoods = t?.data!!["ptGoods"]
                        val sourceSquare = gson.fromJson(gson.toJson(ptGoods), SupplySquare::class.java)
                        mView.showSupplyDetailSuccess(sourceSquare)
                    }

                    override fun onError(vararg msg: String) {
                        mView.hideLoadingDialog()
                        ToastUtil.showShort(msg[0])
                    }

                })
    }
}
