/*
 * Runs a driver's real-name check from ID card photos. identifyPositive and identifyNegative each
 * start the OSS client, upload one photo under a newly generated object name, and send that
 * image's public URL to the model for recognition. On success they record the object name on the
 * view's idCardData. submitCertification later reads the same idCardData to build its request, so
 * both sides should be identified first. The identify methods hide a loading dialog they never
 * show, so the caller must show it. Each failure hides the dialog and toasts the message.
 */
package com.evbetor.driver.mvp.presenter

import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.base.BasePresenter
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.SpUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.helper.OssImageHelper
import com.evbetor.driver.common.manager.AppManager
import com.evbetor.driver.common.manager.OssManager
import com.evbetor.driver.mvp.contract.RealNameCertificationContract
import com.evbetor.driver.mvp.contract.idCardData
import com.evbetor.driver.mvp.model.RealNameCertificationModel
import com.evbetor.driver.mvp.model.entity.IdCard
import java.io.File

/**
 * 描述　: 实名认证Presenter
 */
class RealNameCertificationPresenter(realNameCertificationModel: RealNameCertificationModel):
    BasePresenter<
            RealNameCertificationContract.IRealNameCertificationView,
            RealNameCertificationModel>(realNameCertificationModel),
    RealNameCertificationContract.IRealNameCertificationPresenter{

    /**
     * Chains three async callbacks: OSS init, then upload, then recognition. Each stage starts
     * only inside the previous stage's onSuccess. It requires ossToken and its publicBucketName to
     * be non-null once init succeeds, otherwise the !! operators throw a NullPointerException.
     */
    override fun identifyPositive(file: File) {

        OssManager.getInstance().initOssClient(AppManager.getTopActivity(), object : OssManager.OssInitCallback {
            override fun onSuccess() {
                val ossToken = OssManager.getInstance().ossToken
                // Captured once so the uploaded object, the URL sent for recognition and the
                // stored idPersonPic all use the same name.
                val verifiedName = OssImageHelper.getVerifiedName()
                OssManager.getInstance().upLoadSingleImg(AppManager.getTopActivity(),
                    ossToken!!.publicBucketName!!,verifiedName,file.path, object : OssManager.OssCompletedback {
                        override fun onSuccess() {
                            val map = HashMap<String, Any>()
                            // Environment flag 1 selects the test image host
                            map["url"] = if (SpUtil.get("Global_Environment",-1) == 1) "http://oss-test.example/"+verifiedName else "https://pic.example/"+verifiedName
                            // "front" marks this photo as the personal-info side. identifyNegative
                            // sends "back" through the same model call.
                            map["idCardSideEnum"] = "front"
                            addSubscribe(mModel.identifyIdCard(map), object : BaseObserver<BaseResult<IdCard>>() {
                                override fun onSuccess(response: BaseResult<IdCard>?) {
                                    view.hideLoadingDialog()
                                    // Set only after recognition succeeds. A failed attempt leaves
                                    // any earlier name in place, and that earlier name is what
                                    // submitCertification would send.
                                    view.idCardData.idPersonPic = verifiedName
                                    view.showIdentifyPositiveSuccess(response?.data)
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

    /**
     * Mirrors identifyPositive step for step. It differs only in sending side "back", storing the
     * name into idNationalEmblemPic and calling showIdentifyNegativeSuccess.
     */
    override fun identifyNegative(file: File) {
        OssManager.getInstance().initOssClient(AppManager.getTopActivity(), object : OssManager.OssInitCallback {
            override fun onSuccess() {
                val ossToken = OssManager.getInstance().ossToken
                val verifiedName = OssImageHelper.getVerifiedName()
                OssManager.getInstance().upLoadSingleImg(AppManager.getTopActivity(),
                    ossToken!!.publicBucketName!!,verifiedName,file.path, object : OssManager.OssCompletedback {
                        override fun onSuccess() {
                            val map = HashMap<String, Any>()
                            // Environment flag 1 selects the test image host
                            map["url"] = if (SpUtil.get("Global_Environment",-1) == 1) "http://oss-test.example/"+verifiedName else "https://pic.example/"+verifiedName
                            map["idCardSideEnum"] = "back"
                            addSubscribe(mModel.identifyIdCard(map), object : BaseObserver<BaseResult<IdCard>>() {
                                override fun onSuccess(response: BaseResult<IdCard>?) {
                                    view.hideLoadingDialog()
                                    view.idCardData.idNationalEmblemPic = verifiedName
                                    view.showIdentifyNegativeSuccess(response?.data)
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
    /**
     * 提交实名认证
     */
    override fun submitCertification() {
        // Unlike the identify methods, this shows its own dialog, and both callbacks below hide
        // it.
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
        // Builds {systemFlag: "AUTH", driverArchive: {driverName, driverIdCard, idCardInfo:
        // {idCard, idNationalEmblemPic, idPersonPic, idValidity}}}. The inner maps accept nulls,
        // so unfilled idCardData fields are passed as null.
        val map = HashMap<String, Any>()
        map["systemFlag"] = "AUTH"
        val driverArchiveParam = HashMap<String, Any?>()
        driverArchiveParam["driverName"] = view.idCardData.name
        driverArchiveParam["driverIdCard"] = view.idCardData.idCardNo
        val idCardInfoParam = HashMap<String, Any?>()
        // The same ID number goes in twice, as driverArchive.driverIdCard and as
        // idCardInfo.idCard.
        idCardInfoParam["idCard"] = view.idCardData.idCardNo
        idCardInfoParam["idNationalEmblemPic"] = view.idCardData.idNationalEmblemPic
        idCardInfoParam["idPersonPic"] = view.idCardData.idPersonPic
        idCardInfoParam["idValidity"] = view.idCardData.idValidity
        driverArchiveParam["idCardInfo"] = idCardInfoParam
        map["driverArchive"] = driverArchiveParam

        addSubscribe(mModel.submitCertification(map), object : BaseObserver<BaseResult<Any>>() {

            override fun onSuccess(response: BaseResult<Any>?) {
                // Copies the submitted name and ID number into the cached user and saves it.
                // getCertificationInfo later uses this cached idCard as its lookup key. If
                // user_name is null, both assignments are skipped, but upDateUser still runs.
                val user = UserManager.getInstance().user
                user.user_name?.realName = view.idCardData.name
                user.user_name?.idCard = view.idCardData.idCardNo
                UserManager.getInstance().upDateUser(user)
                view.hideLoadingDialog()
                ToastUtil.showShort("成功")
                view.showSubmitSuccess()
            }

            override fun onError(vararg msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }
        })
    }
    /**
     * 获取实名认证信息
     */
    override fun getCertificationInfo() {
        // Shows the loading dialog before the request, and both callbacks hide it.
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
        val map = HashMap<String, Any?>()
        map["archiveType"] = "DRIVER_ARCHIVE"
        // Null when the cached user has no user_name or idCard, for example before a successful
        // submitCertification. In that case the request carries a null key.
        map["archiveKeyCode"] = UserManager.getInstance().user.user_name?.idCard
        map["receiveType"] = "DRIVER_AUTH"
        addSubscribe(mModel.getCertificationInfo(map), object : BaseObserver<BaseResult<IdCard>>() {
            override fun onSuccess(response: BaseResult<IdCard>?) {
                view.hideLoadingDialog()
                // data may be null when the response is null, and the view receives it unchanged.
                view.showCertificationInfoSuccess(response?.data)
            }
            override fun onError(vararg msg: String) {
                view.hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }
        })
    }
}
