/*
 * Drives a GPS-based sign-in for the waybill shown by the view, along with the payment that may be
 * needed before it. The main chain is getSignConfig, then getcanGpsSign, which always requests
 * check points and, when the server's msgKey asks the driver to pay, also loads the purchasable
 * GPS goods. loadPlatform and getCreateGpsPayOrder then set up the payment, and checkIn uploads
 * the required photos to OSS before posting the sign-in. Every request reads its waybill fields
 * fresh from getWayBillH5, and each success or error callback hides the shared loading dialog.
 */
package com.evbetor.driver.mvp.presenter

import android.text.TextUtils
import com.blankj.utilcode.util.DeviceUtils
import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.base.BasePresenter
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.bean.CanGpsSign
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.common.manager.AppManager
import com.evbetor.driver.common.manager.OssManager
import com.evbetor.driver.mvp.contract.SignGpsContract
import com.evbetor.driver.mvp.model.entity.CheckPoint
import com.evbetor.driver.mvp.model.entity.LoadVehicleTrajectory
import com.evbetor.driver.mvp.model.entity.PayGoodsInfo
import com.evbetor.driver.mvp.model.entity.PayInfo
import com.evbetor.driver.mvp.model.entity.PayMethod
import com.evbetor.driver.mvp.model.entity.SignConfig
import com.evbetor.driver.mvp.model.entity.SignGpsModel
import com.evbetor.driver.mvp.ui.dialog.THDialog

/**
 * The model passed in is handed to BasePresenter and used below as mModel for every network
 * request.
 */
class SignGpsPresenter(signGpsModel: SignGpsModel) : BasePresenter<SignGpsContract.ISignGpsView, SignGpsModel>(
    signGpsModel
), SignGpsContract.ISignGpsPresenter {

    /**
     * Starting point of the sign-in chain: getcanGpsSign runs only if this request succeeds, and
     * an error ends the chain with a toast.
     */
    override fun getSignConfig() {
        getView().showLoadingDialog(getView().getStringXml(R.string.loading), false)
        val param = HashMap<String, Any?>()
        param["socialCreditCode"] = getView().getWayBillH5().socialCreditCode//社会信用代码

        addSubscribe(mModel.getSignConfig(param), object :
            BaseObserver<BaseResult<SignConfig>>() {
            override fun onSuccess(t: BaseResult<SignConfig>?) {
                getView().hideLoadingDialog()
                // A null result or null data counts as inUse = false, and that flag is carried
                // through to showCanGpsSign.
                getcanGpsSign(t?.data?.inUse ?: false)
            }

            override fun onError(vararg msg: String) {
                getView().hideLoadingDialog()
                // Shows only the first error message that BaseObserver passes in.
                ToastUtil.showShort(msg[0])
            }
        })
    }

    /**
     * 获取支付方式列表
     */
    override fun loadPlatform() {
        getView().showLoadingDialog(getView().getStringXml(R.string.loading), false)

        addSubscribe(mModel.loadPlatform(), object :
            BaseObserver<BaseResult<MutableList<PayMethod>>>() {
            override fun onSuccess(t: BaseResult<MutableList<PayMethod>>?) {
                getView().hideLoadingDialog()
                // The list is passed on as received, so the view may get null when the response
                // has no data.
                getView().getPayMethod(t?.data)
            }

            override fun onError(vararg msg: String) {
                getView().hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }
        })
    }

    /**
     * Creates the payment order for the GPS service. offPrice is sent unchanged as the totalAmount
     * string, and paymentCategory is sent as serviceCode.
     */
    override fun getCreateGpsPayOrder(
        paymentCategory: String,
        offPrice: String,
        channel: String,
        payWay: String
    ) {
        getView().showLoadingDialog(getView().getStringXml(R.string.loading), false)
        val param = HashMap<String, Any?>()
        param["transBillNo"] = getView().getWayBillH5().transBillNo //运单号
        param["serviceCode"] = paymentCategory      //支付类别
        param["totalAmount"] = offPrice             //费用
        // Only a noticeType of exactly "con" maps to SEND, and any other value, including an
        // absent one, maps to RECEIVE.
        if (getView().getWayBillH5().noticeType.equals("con")){ // send代表发货单
            param["rsType"] = "SEND"
        }else { // receive代表收货单
            param["rsType"] = "RECEIVE"
        }
        // Payment scene details go in a nested map: channel and payWay come from the caller, while
        // paySource and payIndustry are fixed values.
        val sceneInfo = HashMap<String, Any>()
        sceneInfo["deviceId"] = DeviceUtils.getAndroidID()          //设备号
        sceneInfo["payChannel"] = channel                         //支付渠道
        sceneInfo["payWay"] = payWay
        sceneInfo["paySource"] = "app"
        sceneInfo["payIndustry"] = "gpsPaymentNotice"
        param["sceneInfo"] = sceneInfo
        addSubscribe(mModel.getCreateGpsPayOrder(param), object : BaseObserver<BaseResult<PayInfo>>() {
            override fun onSuccess(t: BaseResult<PayInfo>?) {
                getView().hideLoadingDialog()
                // startPay receives the PayInfo even when it is null, so the view must handle a
                // missing order.
                getView().startPay(t?.data)
            }

            override fun onError(vararg msg: String) {
                getView().hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }
        })
    }

    /**
     * Validates, uploads, then signs in, in that fixed order. Every entry in the view's demand
     * list must already have a local photo path, and the first entry without one stops the whole
     * method before any loading dialog or upload starts.
     */
    override fun checkIn(lat: Double, lon: Double) {
        var imgNameArray:String? = null
        val listNameKeyArray = mutableListOf<String>()
        val listNamePathArray = mutableListOf<String>()
        // The view must not return null here, because the non-null assertion would throw.
        val list = getView().getSignDemandDtoList()!!
        list.forEach {
            if (!it.picImgPath.isNullOrEmpty()){
                // Builds a comma-joined list of picture names with a trailing comma. For example,
                // names a and b give "a,b,", which is trimmed after the upload succeeds.
                if (imgNameArray.isNullOrEmpty()){
                    imgNameArray = it.picName + ","
                }else {
                    imgNameArray += it.picName + ","
                }
                // Key and path are added at the same index, so the upload pairs each object name
                // with its file.
                listNameKeyArray.add(it.picName!!)
                listNamePathArray.add(it.picImgPath!!)
            } else{
                ToastUtil.showShort("请上传全部照片再签到")
                // Because forEach is inline, this return leaves checkIn itself and not just the
                // current lambda, so nothing is uploaded.
                return
            }
        }
        // The loading dialog appears only after every photo has passed the check.
        getView().showLoadingDialog(getView().getStringXml(R.string.loading), false)
        // The OSS client must finish initializing before the token is read, and the token and its
        // bucket name are asserted non-null.
        OssManager.getInstance().initOssClient(AppManager.getTopActivity(), object : OssManager.OssInitCallback{
            override fun onSuccess() {
                val tokens = OssManager.getInstance().getOssToken()!!
                // The sign-in request is sent only from this upload's success callback, so the
                // server never gets image names whose files failed to upload.
                OssManager.getInstance().upLoadMultipleImg(AppManager.getTopActivity(), tokens.bucketName!!, listNameKeyArray, listNamePathArray, object : OssManager.OssCompletedback{
                    override fun onSuccess() {
                        // 去掉末尾多余的逗号
                        if(!imgNameArray.isNullOrEmpty()) {
                            // Drops the trailing comma. An empty demand list leaves imgNameArray
                            // null, and null is then sent as imgs.
                            imgNameArray = imgNameArray!!.substring(0, imgNameArray!!.length - 1)
                        }
                        val param = HashMap<String, Any?>()
                        param["deviceId"] = DeviceUtils.getAndroidID()//设备号
                        param["transBillNo"] = getView().getWayBillH5().transBillNo//运单号
                        param["longitude"] = lon//经度
                        param["latitude"] = lat//纬度
                        param["sourceSocialCode"] = getView().getWayBillH5().socialCreditCode//货主社会信用代码
                        param["signPointId"] = getView().getSignPointId()//具体等待地点SignPointId
                        // innerTag is always "0" and gpsSign always true here, unlike
                        // getcanGpsSign, which sends the waybill's own innerTag.
                        param["innerTag"] = "0"//内部货源标识(0非内部,1内部)
                        param["gpsSign"] = true//货源来自(true:gps,false:task)
                        param["imgs"] = imgNameArray//签到附件
                        // The waybill kind sets two values together: "con" gives SELL with SEND,
                        // and anything else gives PURCHASE with RECEIVE.
                        if (TextUtils.equals(getView().getWayBillH5().noticeType, "con")) {
                            //发货类型
                            param["businessTypeEnum"] = "SELL"
                            //运单类型，SEND代表发货单
                            param["rsType"] = "SEND"
                        } else {
                            //发货类型
                            param["businessTypeEnum"] = "PURCHASE"
                            //运单类型，RECEIVE代表收货单
                            param["rsType"] = "RECEIVE"
                        }
                        addSubscribe(mModel.checkIn(param), object :
                            BaseObserver<BaseResult<Any>>() {
                            override fun onSuccess(t: BaseResult<Any>?) {
                                getView().hideLoadingDialog()
                                getView().showCheckInSuccessDialog()
                            }

                            // On a failed sign-in, either dialog button finishes the top activity,
                            // so the user leaves the screen rather than retrying in place.
                            override fun onError(vararg msg: String) {
                                getView().hideLoadingDialog()
                                THDialog(AppManager.getTopActivity())
                                    .setTitle("提示")
                                    .setMessage(msg[0])
                                    .setOnMessageListener(object : OnMessageDialogListener {
                                        override fun onYesListenr() {
                                            AppManager.getInstance()?.topActivity?.finish()
                                        }

                                        override fun onNoListener() {
                                            AppManager.getInstance()?.topActivity?.finish()
                                        }

                                    })
                                    .showDialog()
                            }
                        })
                    }

                    // The upload failed, so no sign-in request is made and imgNameArray keeps its
                    // trailing comma.
                    override fun onFail(msg: String) {
                        getView().hideLoadingDialog()
                        ToastUtil.showShort(msg)
                    }
                })

            }

            // OSS initialization failed, so neither the upload nor the sign-in runs.
            override fun onFail(msg: String) {
                getView().hideLoadingDialog()
                ToastUtil.showShort(msg)
            }
        })

    }

    /**
     * Loads the vehicle's trajectory for this waybill using the same con-to-SEND rule as the other
     * requests.
     */
    override fun getLoadVehicleTrajectory() {
        getView().showLoadingDialog(getView().getStringXml(R.string.loading), false)
        val param = HashMap<String, Any?>()
        param["transBillNo"] = getView().getWayBillH5().transBillNo//运单号
        param["businessType"] = getView().getWayBillH5().businessType//运输类型
        if (getView().getWayBillH5().noticeType.equals("con")){ // send代表发货单
            param["rsType"] = "SEND"
        }else { // receive代表收货单
            param["rsType"] = "RECEIVE"
        }
        param["carNo"] = getView().getWayBillH5().carNo//车牌号
        addSubscribe(mModel.getLoadVehicleTrajectory(param), object : BaseObserver<BaseResult<LoadVehicleTrajectory>>() {
            override fun onSuccess(t: BaseResult<LoadVehicleTrajectory>?) {
                getView().hideLoadingDialog()
                // A successful response with no data is treated as an unknown vehicle position,
                // and the dialog closes the screen on either button.
                if (t?.data == null){
                    THDialog(AppManager.getTopActivity())
                        .setTitle("提示")
                        .setMessage("无法获取您的车辆位置，请检查您车辆的北斗设备后重新尝试")
                        .setOnMessageListener(object : OnMessageDialogListener {
                            override fun onYesListenr() {
                                AppManager.getInstance()?.topActivity?.finish()
                            }

                            override fun onNoListener() {
                                AppManager.getInstance()?.topActivity?.finish()
                            }

                        })
                        .showDialog()
                } else {
                    // Reaching this branch means t?.data was not null, so t is non-null here.
                    getView().showLoadVehicleTrajectory(t.data)
                }
            }

            override fun onError(vararg msg: String) {
                getView().hideLoadingDialog()
                // A request error is handled like missing data: the message is shown in a dialog
                // that finishes the top activity.
                THDialog(AppManager.getTopActivity())
                    .setTitle("提示")
                    .setMessage(msg[0])
                    .setOnMessageListener(object : OnMessageDialogListener {
                        override fun onYesListenr() {
                            AppManager.getInstance()?.topActivity?.finish()
                        }

                        override fun onNoListener() {
                            AppManager.getInstance()?.topActivity?.finish()
                        }

                    })
                    .showDialog()
            }
        })
    }

    /**
     * Shows no loading dialog itself but hides one when it completes, relying on the one
     * getcanGpsSign manages.
     */
    private fun getCheckPoint() {
        val param = HashMap<String, Any?>()

        param["corpSocialCreditCode"] = getView().getWayBillH5().socialCreditCode//调用方社会信用代码
        param["code"] = getView().getWayBillH5().materialCode//调用方货物编号
        // Shipment ("con") notices ask for the sign-out and receipt types, and all other notices
        // ask for the sign-in and receipt types.
        if (TextUtils.equals(getView().getWayBillH5().noticeType, "con")) {
            param["signTypes"] = intArrayOf(2,3) //集合元素：1.签到、2.签出、3.小票
        } else {
            param["signTypes"] = intArrayOf(1,3) //集合元素：1.签到、2.签出、3.小票
        }

        // The CheckPoint is passed to the view even when it is null.
        addSubscribe(mModel.getCheckPoint(param), object : BaseObserver<BaseResult<CheckPoint>>() {
            override fun onSuccess(t: BaseResult<CheckPoint>?) {
                getView().hideLoadingDialog()
                getView().showCheckPoint(t?.data)
            }

            override fun onError(vararg msg: String) {
                getView().hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }
        })
    }

    /**
     * Asks whether GPS sign-in is allowed. clientId and innerTag sit at the top level, and the
     * waybill fields are nested under the "param" key.
     */
    private fun getcanGpsSign(inUse: Boolean) {
        getView().showLoadingDialog(getView().getStringXml(R.string.loading), false)
        val param = HashMap<String, Any?>()
        val paramMap = HashMap<String, Any?>()
        param["clientId"] = getView().getWayBillH5().socialCreditCode //给gps的客户id
        param["innerTag"] = getView().getWayBillH5().innerTag //是否内部

        paramMap["transBillNo"] = getView().getWayBillH5().transBillNo
        paramMap["businessType"] = getView().getWayBillH5().businessType
        paramMap["carNo"] = getView().getWayBillH5().carNo
        if (getView().getWayBillH5().noticeType.equals("con")){ // send代表发货单
            paramMap["rsType"] = "SEND"
        }else { // receive代表收货单
            paramMap["rsType"] = "RECEIVE"
        }
        param["param"] = paramMap
        // The response is read as CanGpsSign directly rather than wrapped in BaseResult, so msgKey
        // is a field of the response itself.
        addSubscribe(mModel.getcanGpsSign(param), object : BaseObserver<CanGpsSign<Any>>() {
            override fun onSuccess(t: CanGpsSign<Any>?) {
                getView().hideLoadingDialog()
                // Check points are requested on every success, whatever the msgKey says.
                getCheckPoint()
                // Goods are loaded only for this exact key, and a null response compares as not
                // equal.
                if (t?.msgKey.equals("GPS_SIGN_DRIVER_NEED_PAY")) {
                    getgpsGoods()
                }
                // The view gets the inUse flag from the config step together with the raw
                // eligibility response.
                getView().showCanGpsSign(inUse, t)
            }

            override fun onError(vararg msg: String) {
                getView().hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }
        })
    }

    /**
     * Takes no parameters and passes the possibly null goods list to the view for payment
     * selection.
     */
    private fun getgpsGoods() {
        getView().showLoadingDialog(getView().getStringXml(R.string.loading), false)
        addSubscribe(mModel.getgpsGoods(), object :
            BaseObserver<BaseResult<MutableList<PayGoodsInfo>>>() {
            override fun onSuccess(t: BaseResult<MutableList<PayGoodsInfo>>?) {
                getView().hideLoadingDialog()
                getView().showGpsGoods(t?.data)
            }

            override fun onError(vararg msg: String) {
                getView().hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }
        })
    }


}
