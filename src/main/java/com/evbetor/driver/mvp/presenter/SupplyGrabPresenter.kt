/*
 * Runs the grab-order screen. Opening it calls getVehicleList, which on success chains into
 * getSupplyDetail. Submitting calls iAllowGrab, which on success chains into grabSubmit. The
 * loading dialog opened by the first call in each chain stays up until a later callback hides it,
 * so these calls must stay paired in this order. commitArchiver is a separate request that sends
 * the same plate and carrier-code payload as iAllowGrab.
 */
package com.evbetor.driver.mvp.presenter

import com.google.gson.Gson
import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.base.BasePresenter
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.mvp.contract.SupplyGrabContract
import com.evbetor.driver.mvp.model.SupplyGrabModel
import com.evbetor.driver.mvp.model.entity.SupplySquare
import com.evbetor.driver.mvp.model.entity.Vehicle

class SupplyGrabPresenter(supplyGrabModel: SupplyGrabModel)
    : BasePresenter<SupplyGrabContract.ISupplyGrabView, SupplyGrabModel>(supplyGrabModel), SupplyGrabContract.ISupplyGrabPresenter {

    /**
     * The success callback does not hide the loading dialog; getSupplyDetail, called next, hides
     * it when it finishes. Only the error path hides the dialog here.
     */
    override fun getVehicleList() {
        mView.showLoadingDialog(mView.getStringXml(R.string.loading), false)
        val hashMap = HashMap<String, Any?>()
        hashMap["systemFlag"] = "AUTH"
        addSubscribe(mModel.getVehicleList(hashMap), object : BaseObserver<BaseResult<List<Vehicle>>>(){
            override fun onSuccess(t: BaseResult<List<Vehicle>>?) {
                mView.showVehicleListSuccess(t?.data)
                // Chaining the detail request here makes it start only after the vehicle list has
                // been delivered to the view.
                getSupplyDetail()
            }

            override fun onError(vararg msg: String) {
                mView.hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }

        })
    }

    override fun getSupplyDetail() {
        mView.showLoadingDialog(mView.getStringXml(R.string.loading), false)
        addSubscribe(mModel.getSupplyDetail(mView.getSupplySquare().businessNo),
                object : BaseObserver<BaseResult<HashMap<String, Any>>>() {
                    override fun onSuccess(t: BaseResult<HashMap<String, Any>>?) {
                        mView.hideLoadingDialog()
                        val gson = Gson()
                        // Because data is an untyped map, ptGoods arrives as a generic Gson
                        // structure. Serializing it back to JSON and parsing it as SupplySquare
                        // turns it into a typed object. The `!!` throws if the response carries no
                        // data.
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

    override fun iAllowGrab() {
        val grabNum = mView.getGrabNum()
        if (grabNum.isNullOrEmpty()){
            ToastUtil.showShort("请输入抢单数量")
            return
        }
        val sourceGrabNumMin = mView.getSupplyDetail().grabNumMin
        val sourceGrabNumMax = mView.getSupplyDetail().grabNumMax

        if (!sourceGrabNumMin.isNullOrEmpty() && !sourceGrabNumMax.isNullOrEmpty()){
            val num = grabNum!!.toDoubleOrNull()
            if (num == null || num < sourceGrabNumMin.toDouble() || num > sourceGrabNumMax.toDouble()){
                ToastUtil.showLong("请输入抢单数量${sourceGrabNumMin}~${sourceGrabNumMax}")
                return
            }
        }
        // This dialog is not hidden on success here; grabSubmit's callbacks hide it.
        mView.showLoadingDialog(mView.getStringXml(R.string.loading), false)
        val hashMap = HashMap<String, Any?>()
        hashMap["carNo"] = mView.getPlateNum()
        hashMap["carrierCreditCode"] = mView.getSupplySquare().sourceSocialCode
        addSubscribe(mModel.iAllowGrab(hashMap), object : BaseObserver<BaseResult<Any>>(){
            override fun onSuccess(t: BaseResult<Any>?) {
                grabSubmit()
            }

            override fun onError(vararg msg: String) {
                mView.hideLoadingDialog()
                // Passes the second error message, or null if fewer than two were given, instead
                // of showing a toast.
                mView.showICertificationFail(msg.getOrNull(1))
            }

        })
    }


    override fun commitArchiver() {
        mView.showLoadingDialog(mView.getStringXml(R.string.loading), false)
        val hashMap = HashMap<String, Any?>()
        hashMap["carNo"] = mView.getPlateNum()
        hashMap["carrierCreditCode"] = mView.getSupplySquare().sourceSocialCode
        addSubscribe(mModel.commitArchiver(hashMap), object : BaseObserver<BaseResult<Any>>(){
            override fun onSuccess(t: BaseResult<Any>?) {
                mView.hideLoadingDialog()
                // On success this reports the literal "data_info" through showICertificationFail.
                mView.showICertificationFail("data_info")
            }

            override fun onError(vararg msg: String) {
                mView.hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }

        })
    }

    /**
     * Shows no loading dialog of its own and relies on the one that iAllowGrab opened. Driver
     * fields come from the stored user through safe calls, so they are null when user_name is
     * null. preLoadWeight is the raw entered string, not the parsed number. On success the page is
     * closed.
     */
    override fun grabSubmit() {
        val hashMap = HashMap<String, Any?>()
        hashMap["driverName"] = UserManager.getInstance().user.user_name?.realName
        hashMap["driverTel"] = UserManager.getInstance().user.user_name?.username
        hashMap["driverIdCard"] = UserManager.getInstance().user.user_name?.idCard
        hashMap["goodsSupplyNo"] = mView.getSupplySquare().businessNo
        hashMap["businessType"] = mView.getSupplyDetail().businessType
        hashMap["carNo"] = mView.getPlateNum()
        hashMap["preLoadWeight"] = mView.getGrabNum()
        addSubscribe(mModel.grabSubmit(hashMap), object : BaseObserver<BaseResult<Any>>(){
            override fun onSuccess(t: BaseResult<Any>?) {
                mView.hideLoadingDialog()
                mView.closePage()
            }

            override fun onError(vararg msg: String) {
                mView.hideLoadingDialog()
                ToastUtil.showLong(msg[0])
            }

        })
    }

}
