/*
 * Presenter for the repeat-check screen: it loads the signed waybill image, asks the server
 * whether a repeat check is allowed, and uploads a supplementary image before registering it with
 * the server. Inputs come from the view (the waybill, the loaded SignImgVO and a map holding the
 * picture name and local path). Results go back through view methods or a RequestCallback. A
 * noticeType of "con" always selects the sending side (SELL, consigner code, SEND); any other
 * value selects the receiving side (PURCHASE, recipient code, RECEIVE). makeUpImg runs three steps
 * strictly in sequence: object-storage client init, then file upload, then the server request.
 */
package com.evbetor.driver.mvp.presenter

import android.text.TextUtils
import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.base.BasePresenter
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.RequestCallback
import com.evbetor.driver.common.manager.AppManager
import com.evbetor.driver.common.manager.OssManager
import com.evbetor.driver.mvp.contract.RepeatCheckContract
import com.evbetor.driver.mvp.model.RepeatCheckModel
import com.evbetor.driver.mvp.model.entity.SignImgVO
import com.evbetor.driver.mvp.ui.activity.RepeatCheckActivity

class RepeatCheckPresenter(repeatCheckModel: RepeatCheckModel)
    : BasePresenter<RepeatCheckContract.IRepeatCheckView, RepeatCheckModel>(repeatCheckModel), RepeatCheckContract.IRepeatCheckPresenter {

    /**
     * Sends the waybill number and business type. Whatever data comes back, including null when
     * the result or its data is absent, is handed to view.showCheckImg. On error, only the first
     * message is shown as a toast.
     */
    override fun getCheckImg() {
        var params = HashMap<String, Any?>()
        params["transBillNo"] = view.getWayBillH5().transBillNo
        // TextUtils.equals copes with a null noticeType and simply returns false, so a missing
        // type falls through to PURCHASE.
        if (TextUtils.equals(view.getWayBillH5().noticeType, "con")) {
            params["businessTypeEnum"] = "SELL"
        } else {
            params["businessTypeEnum"] = "PURCHASE"
        }
        addSubscribe(mModel.getCheckImg(params),object : BaseObserver<BaseResult<SignImgVO>>(){
            override fun onSuccess(t: BaseResult<SignImgVO>?) {
                view.hideLoadingDialog()
                view.showCheckImg(t?.data)
            }

            override fun onError(vararg msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }
        })
    }

    /**
     * Builds a nested body. For noticeType "con" it yields {clientId: consigner code, innerTag:
     * "0", param: {businessType: "SELL", transBillNo: ...}}. The client code is read from
     * view.getSignImgVO(), so that object must be available when this is called.
     */
    override fun isCanRepeatCheck(requestCallback: RequestCallback<Boolean>) {
        view.showLoadingDialog(view.getStringXml(R.string.loading),false)
        var params = HashMap<String,Any?>()
        var param = HashMap<String,Any?>()
        if (TextUtils.equals(view.getWayBillH5().noticeType, "con")) {
            param["businessType"] = "SELL"
            params["clientId"] = view.getSignImgVO().consignerCorpSocialCreditCode
        } else {
            param["businessType"] = "PURCHASE"
            params["clientId"] = view.getSignImgVO().recipientCorpSocialCreditCode
        }
        param["transBillNo"] = view.getWayBillH5().transBillNo
        params["innerTag"] = "0"
        params["param"] = param
        addSubscribe(mModel.isCanRepeatCheck(params),object : BaseObserver<BaseResult<Boolean>>(){
            override fun onSuccess(t: BaseResult<Boolean>?) {
                view.hideLoadingDialog()
                // The Boolean may be null if the response carries no data; the caller decides how
                // to treat that.
                requestCallback.onSuccess(t?.data)
            }

            override fun onError(vararg msg: String) {
                view.hideLoadingDialog()
                requestCallback.onFail(msg[0])
            }
        })
    }

    /**
     * Each stage starts only from the previous stage's success callback. A failure at init or
     * upload hides the dialog, shows a toast and sends no server request.
     */
    override fun makeUpImg(requestCallback: RequestCallback<Any>) {
        view.showLoadingDialog(view.getStringXml(R.string.loading),false)
        OssManager.getInstance().initOssClient(AppManager.getTopActivity(),object : OssManager.OssInitCallback{
            override fun onSuccess() {
                // The token is read only after init reports success, and its bucketName is the
                // upload target.
                var ossToken = OssManager.getInstance().ossToken!!
                // The upload context is the RepeatCheckActivity found through AppManager, not the
                // top activity used for init. picName becomes the object name and picImgPath is
                // the local file.
                OssManager.getInstance().upLoadSingleImg(AppManager.getActivity(
                    RepeatCheckActivity::class.java)!!,ossToken.bucketName!!,view.getMakeUpMap()["picName"]!! as String
                    ,view.getMakeUpMap()["picImgPath"]!! as String,object : OssManager.OssCompletedback{
                        override fun onSuccess() {
                            var params = HashMap<String,Any?>()
                            params["transBillNo"] = view.getWayBillH5().transBillNo
                            params["signMethodEnum"] = "IMG"
                            params["addSignImgType"] = "Add"
                            params["sourceSocialCode"] = view.getWayBillH5().socialCreditCode
                            // The same picName used as the uploaded object's name is sent as imgs,
                            // so the server request refers to the file just stored.
                            params["imgs"] = view.getMakeUpMap()["picName"]!!
                            if (TextUtils.equals(view.getWayBillH5().noticeType, "con")) {
                                params["addSignImgSource"] = "SEND"
                            } else {
                                params["addSignImgSource"] = "RECEIVE"
                            }
                            addSubscribe(mModel.makeUpImg(params),object : BaseObserver<BaseResult<Any>>(){
                                override fun onSuccess(t: BaseResult<Any>?) {
                                    // The response body is not used, so the callback receives
                                    // null.
                                    requestCallback.onSuccess(null)
                                }

                                override fun onError(vararg msg: String) {
                                    view.hideLoadingDialog()
                                    ToastUtil.showShort(msg[0])
                                }
                            })
                        }

                        override fun onFail(msg: String) {
                            view.hideLoadingDialog()
                            ToastUtil.showShort(msg)
                        }

                    })
            }

            override fun onFail(msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showShort(msg)
            }

        })
    }
}
