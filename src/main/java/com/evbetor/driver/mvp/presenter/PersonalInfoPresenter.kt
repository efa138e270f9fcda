/*
 * Checks and saves the user's edited name and ID number. submitInfo1 is the entry point: it
 * validates the inputs, shows the loading dialog, and makes a call with the access token. Whether
 * that call succeeds or fails, submitInfo then sends the name and idCard and closes the dialog.
 * submitInfo never shows the dialog itself, so it relies on submitInfo1 having opened it.
 */
package com.evbetor.driver.mvp.presenter

import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.base.BasePresenter
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.RegxUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.mvp.contract.PersonalInfoContract
import com.evbetor.driver.mvp.model.PersonalInfoModel

import java.util.HashMap

/**
 * 描述: 修改个人资料
 */
class PersonalInfoPresenter(personalInfoModel: PersonalInfoModel) :
    BasePresenter<PersonalInfoContract.IPersonalInfoView, PersonalInfoModel>(personalInfoModel),
    PersonalInfoContract.IPersonalInfoPresenter {

    /**
     * Name and ID number are read from the view again when the request is sent, not carried over
     * from the checks.
     */
    override fun submitInfo() {
        val param: HashMap<String, Any?> = HashMap()
        param["userName"] = getView().getName()
        param["idCard"] = getView().getIdNum()

        addSubscribe(
            mModel.submitInfo(param),
            object : BaseObserver<BaseResult<Any>>() {
                // Only on success is the confirmation toast shown and the page closed. On error
                // the page stays open for another try.
                override fun onSuccess(t: BaseResult<Any>?) {
                    getView().hideLoadingDialog()
                    ToastUtil.showShort("修改成功")
                    getView().closePage()
                }

                override fun onError(vararg msg: String) {
                    getView().hideLoadingDialog()
                    ToastUtil.showShort(msg[0])
                }

            })
    }

    /**
     * The checks run in order: empty name, empty ID, then the RegxUtil.isIdNum format check. The
     * first failure shows its toast and returns before any request. For example, a blank name
     * together with a malformed ID reports only the missing name.
     */
    override fun submitInfo1() {
        if (getView().getName().isNullOrEmpty()) {
            ToastUtil.showShort("请输入姓名")
            return
        }
        if (getView().getIdNum().isNullOrEmpty()) {
            ToastUtil.showShort("请输入身份证号")
            return
        }

        if (!RegxUtil.isIdNum(getView().getIdNum())) {
            ToastUtil.showShort("身份证号错误")
            return
        }

        getView().showLoadingDialog(getView().getStringXml(R.string.loading), false)
        val param: HashMap<String, Any?> = HashMap()
        param["accessToken"] = UserManager.getInstance().user.access_token
        addSubscribe(
            mModel.submitInfo1(param),
            object : BaseObserver<BaseResult<Any>>() {
                // Both callbacks go on to submitInfo, so the result of this first call never stops
                // the save.
                override fun onSuccess(t: BaseResult<Any>?) {
                    submitInfo()
                }

                override fun onError(vararg msg: String) {
                    submitInfo()
                }

            })
    }

}
