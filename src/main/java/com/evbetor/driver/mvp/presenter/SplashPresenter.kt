/*
 * Sends the app's version code with type "1" and reports the server's integer result, or the first
 * error message, through the given callback. No view methods are called on either outcome.
 */
package com.evbetor.driver.mvp.presenter

import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.base.BasePresenter
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.driver.common.callback.RequestCallback
import com.evbetor.driver.mvp.contract.SplashContract
import com.evbetor.driver.mvp.model.SplashModel

class SplashPresenter(splashModel: SplashModel) : BasePresenter<SplashContract.ISplashView,SplashModel>(splashModel),SplashContract.ISplashPresenter {
    override fun changeBaseUrl(requestCallback: RequestCallback<Int>) {
        val params = HashMap<String,Any>()
        params["versionCode"] = view.getVersionCode()
        params["type"] = "1"
        addSubscribe(mModel.changeBaseUrl(params),object : BaseObserver<BaseResult<Int>>(){
            override fun onSuccess(t: BaseResult<Int>?) {
                // The data is passed on as is, so the caller may receive null.
                requestCallback.onSuccess(t?.data)
            }

            override fun onError(vararg msg: String) {
                requestCallback.onFail(msg[0])
            }

        })
    }
}
