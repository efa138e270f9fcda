/*
 * Drives the vehicle screens of the driver app. It uploads licence photos to object storage, asks
 * the server to recognise them, and sends add, detail, list, delete and set-commonly requests
 * built from the view's current vehicle and plate number. The upload flows nest their callbacks,
 * so each step starts only after the previous one succeeds: client init, then image upload, then
 * the recognition request and a polling loop for its result. Every request goes through
 * addSubscribe with a BaseObserver, and most handlers hide the loading dialog and toast the first
 * error message on failure. Recognised results and picture names are written straight into the
 * view's vehicle object, which addVehicle later submits whole.
 */
package com.evbetor.driver.mvp.presenter

import com.google.gson.Gson
import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.base.BasePresenter
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.util.SpUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.helper.OssImageHelper
import com.evbetor.driver.common.manager.AppManager
import com.evbetor.driver.common.manager.OssManager
import com.evbetor.driver.mvp.contract.VehicleContract
import com.evbetor.driver.mvp.contract.vehicle
import com.evbetor.driver.mvp.contract.plateNum
import com.evbetor.driver.mvp.model.VehicleModel
import com.evbetor.driver.mvp.model.entity.Vehicle
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/**
 * Holds no fields of its own, so each call reads the view's vehicle or plate number at the moment
 * it runs; the view must be filled in before addVehicle, deleteVehicle or setVehicleCommonly is
 * called.
 */
class VehiclePresenter(vehicleModel: VehicleModel) : BasePresenter<VehicleContract.IVehicleView, VehicleModel>(vehicleModel), VehicleContract.IVehiclePresenter {


    /**
     * Uploads one licence side under a newly generated resource name, then starts recognition for
     * it. The type is sent as drivingLicenseSide, and identify stores a result only when type is
     * "face" or "back".
     */
    override fun identifyPositiveAndNegative(type: String, file: File) {

        /**
         * 一：上传图片
         */
        OssManager.getInstance().initOssClient(AppManager.getTopActivity(), object : OssManager.OssInitCallback {
            override fun onSuccess() {
                val ossToken = OssManager.getInstance().ossToken
                // The name is generated once and reused for the upload, the recognition URL and
                // the field stored on the vehicle, so all three refer to the same object.
                val otherUserResourcesName = OssImageHelper.getOtherUserResourcesName()
                // publicBucketName is force-unwrapped, so a missing token or bucket throws here
                // instead of reaching onFail.
                OssManager.getInstance().upLoadSingleImg(AppManager.getTopActivity(), ossToken?.publicBucketName!!, otherUserResourcesName, file.path,
                        object : OssManager.OssCompletedback {
                            override fun onSuccess() {
                                /**
                                 * 二：调用识别车辆接口
                                 */
                                val map = HashMap<String, Any>()
                                // The URL prefix depends on the stored Global_Environment value. A
                                // value of 1 picks the test storage host, and anything else picks
                                // the other host, including the default of -1 when the key is
                                // unset.
                                map["url"] = if (SpUtil.get("Global_Environment", -1) == 1) "http://oss-test.example/" + otherUserResourcesName else "https://pic.example/" + otherUserResourcesName
                                map["drivingLicenseSide"] = type
                                // This call only submits the recognition job and its response body
                                // is ignored. identify then fetches the result by polling and
                                // reuses this same map as the request.
                                val observable = mModel.identifyVehicle(map)
                                addSubscribe(observable, object : BaseObserver<BaseResult<Any>>() {
                                    override fun onSuccess(t: BaseResult<Any>?) {
                                        /**
                                         * 三：调用识别结果接口
                                         */
                                        identify(type, map, otherUserResourcesName)
                                    }

                                    override fun onError(vararg msg: String) {
                                        getView().hideLoadingDialog()
                                        // msg[0] expects at least one message; an empty vararg
                                        // would throw here.
                                        ToastUtil.showShort(msg[0])
                                    }
                                })
                            }

                            override fun onFail(msg: String) {
                                getView().hideLoadingDialog()
                                ToastUtil.showShort(msg)
                            }
                        })
            }

            override fun onFail(msg: String) {
                getView().hideLoadingDialog()
                ToastUtil.showShort(msg)
            }
        })

    }

    /**
     * 三：调用识别结果接口
     */
    private fun identify(type: String, param: HashMap<String, Any>, name: String) {
        // iStopThread ends the polling loop. iInterface is a gate that allows only one result
        // request in flight: it closes when a request is sent and reopens only when the server
        // answers without a result yet.
        val iStopThread = AtomicBoolean(false)
        val iInterface = AtomicBoolean(true)
        // Polling runs on a background thread and each pass sleeps one second, so at most one
        // request goes out per tick. For example, if the first request goes out at 0 s and its
        // reply arrives at 2.5 s, the next request is sent at the 3 s check.
        thread {
            while (!iStopThread.get()) {
                if (iInterface.get()) {
                    iInterface.set(false)
                    val observable = mModel.identifyVehicle1(param)
                    addSubscribe(observable, object : BaseObserver<BaseResult<HashMap<String, Any>>>() {
                        override fun onSuccess(t: BaseResult<HashMap<String, Any>>?) {
                            // data is force-unwrapped, so a null body throws inside the callback.
                            // If the map has an "error" key, polling ends and that message is
                            // shown.
                            if (t?.data!!.containsKey("error")) {
                                getView().hideLoadingDialog()
                                ToastUtil.showShort(t.data!!["error"] as String)
                                iStopThread.set(true)
                            } else t?.data!!.let {
                                // Only a drivingLicenseOcrDto entry counts as a finished result.
                                // Any other map reopens the gate, and the next tick asks again.
                                if (it.containsKey("drivingLicenseOcrDto")) {
                                    getView().hideLoadingDialog()
                                    // The dto arrives as a generic map, so it is serialised back
                                    // to JSON and parsed into Vehicle to get typed fields.
                                    val vehicle = Gson().fromJson<Vehicle>(Gson().toJson(t.data!!["drivingLicenseOcrDto"]), Vehicle::class.java)
                                    when (type) {
                                        "face" -> {
                                            getView().showIdentifyVehiclePositiveSuccess(vehicle)
                                            // The picture name is stored only after recognition
                                            // succeeds, so a failed recognition leaves the earlier
                                            // field value in place.
                                            getView().vehicle.drivingLicense.drivingLicenseMainPic = name
                                        }
                                        "back" -> {
                                            /**
                                             * 验证行驶证正副页车牌是否一致，是否是同一辆车
                                             */
                                            if (vehicle.carNo != getView().vehicle.carNo) {
                                                // If the back page's carNo differs from the view's
                                                // vehicle, the back picture name is not stored and
                                                // polling stops. The dialog was already hidden
                                                // above.
                                                ToastUtil.showShort("行驶证正副页车牌不一致，请重新上传")
                                                iStopThread.set(true)
                                                // This return leaves only onSuccess. The stop flag
                                                // is already set, so the loop exits on its next
                                                // check.
                                                return
                                            }
                                            getView().showIdentifyVehicleNegativeSuccess(vehicle)
                                            getView().vehicle.drivingLicense.drivingLicenseExtendPic = name
                                        }
                                    }
                                    // Any recognised result ends polling, including one for a type
                                    // other than face or back, which stores nothing.
                                    iStopThread.set(true)
                                } else iInterface.set(true)
                            }
                        }

                        // A request error also ends polling, so there is no retry after a network
                        // or server failure.
                        override fun onError(vararg msg: String) {
                            getView().hideLoadingDialog()
                            ToastUtil.showLong(msg[0])
                            iStopThread.set(true)
                        }
                    })
                }
                Thread.sleep(1000)
            }
        }
    }

    /**
     * Uploads an extra document photo with no recognition step. The type chooses which field
     * receives the resource name: 3 and 5 go to the driving licence, 4 goes to the road transport
     * licence, and any other value uploads the file but records nothing.
     */
    override fun identifyPage(type: Int, file: File) {
        /**
         * 上传图片
         */
        OssManager.getInstance().initOssClient(AppManager.getTopActivity(), object : OssManager.OssInitCallback {
            override fun onSuccess() {
                val ossToken = OssManager.getInstance().ossToken
                val otherUserResourcesName = OssImageHelper.getOtherUserResourcesName()
                OssManager.getInstance().upLoadSingleImg(AppManager.getTopActivity(), ossToken?.publicBucketName!!, otherUserResourcesName, file.path,
                        object : OssManager.OssCompletedback {
                            override fun onSuccess() {
                                getView().hideLoadingDialog()
                                when (type) {
                                    3 -> getView().vehicle.drivingLicense.drivingLicenseCheckPic = otherUserResourcesName
                                    4 -> getView().vehicle.roadTransportLicence.roadTransportLicencePic = otherUserResourcesName
                                    5 -> getView().vehicle.drivingLicense.drivingLicenseCarPic = otherUserResourcesName
                                }
                            }

                            override fun onFail(msg: String) {
                                getView().hideLoadingDialog()
                                ToastUtil.showShort(msg)
                            }
                        })
            }

            override fun onFail(msg: String) {
                getView().hideLoadingDialog()
                ToastUtil.showShort(msg)
            }
        })
    }

    override fun addVehicle() {
        getView().showLoadingDialog(getView().getStringXml(R.string.loading), false)
        val map = HashMap<String, Any>()
        map["systemFlag"] = "AUTH"
        // The whole vehicle object is sent as carArchive, including the picture names set by the
        // upload flows.
        map["carArchive"] = getView().vehicle
        val observable = mModel.addVehicle(map)
        addSubscribe(observable, object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(t: BaseResult<Any>?) {
                getView().hideLoadingDialog()
                ToastUtil.showShort("成功")
                getView().showAddVehicleSuccess()
            }

            override fun onError(vararg msg: String) {
                getView().hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }
        })
    }

    override fun getVehicleDetail() {
        getView().showLoadingDialog(getView().getStringXml(R.string.loading), false)
        val map = HashMap<String, Any?>()
        map["archiveType"] = "CAR_ARCHIVE"
        // plateNum comes from the view and may be null, which is why this map allows nullable
        // values.
        map["archiveKeyCode"] = getView().plateNum
        map["receiveType"] = "DRIVER_AUTH"
        val observable = mModel.getVehicleDetail(map)
        addSubscribe(observable, object : BaseObserver<BaseResult<Vehicle>>() {
            override fun onSuccess(t: BaseResult<Vehicle>?) {
                getView().hideLoadingDialog()
                // t?.data may be null and is passed on as it is, so the view must handle a missing
                // vehicle.
                getView().showVehicleDetailSuccess(t?.data)
            }

            override fun onError(vararg msg: String) {
                getView().hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }
        })
    }


    /**
     * This request shows no loading dialog, so on error it reports the failure through
     * showVehicleListFail instead of hiding a dialog.
     */
    override fun getVehicleList() {
        val map = HashMap<String, Any>()
        map["systemFlag"] = "AUTH"
        val observable = mModel.getVehicleList(map)
        addSubscribe(observable, object : BaseObserver<BaseResult<List<Vehicle>>>() {
            override fun onSuccess(t: BaseResult<List<Vehicle>>?) {
                getView().showVehicleListSuccess(t?.data)
            }

            override fun onError(vararg msg: String) {
                ToastUtil.showShort(msg[0])
                getView().showVehicleListFail()
            }
        })
    }

    override fun deleteVehicle() {
        getView().showLoadingDialog(getView().getStringXml(R.string.loading), false)
        val map = HashMap<String, Any?>()
        // The vehicle is addressed by the view's plate number under the key code, the same key
        // setVehicleCommonly uses.
        map["code"] = getView().plateNum
        val observable = mModel.deleteVehicle(map)
        addSubscribe(observable, object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(t: BaseResult<Any>?) {
                getView().hideLoadingDialog()
                getView().showDeleteVehicleSuccess()
            }

            override fun onError(vararg msg: String) {
                getView().hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }
        })
    }

    override fun setVehicleCommonly() {
        getView().showLoadingDialog(getView().getStringXml(R.string.loading), false)
        val map = HashMap<String, Any?>()
        map["code"] = getView().plateNum
        val observable = mModel.setVehicleCommonly(map)
        addSubscribe(observable, object : BaseObserver<BaseResult<Any>>() {
            override fun onSuccess(t: BaseResult<Any>?) {
                getView().hideLoadingDialog()
                getView().showVehicleCommonlySuccess()
            }

            override fun onError(vararg msg: String) {
                getView().hideLoadingDialog()
                ToastUtil.showShort(msg[0])
            }
        })
    }
}
