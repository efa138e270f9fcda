/*
 * Shows a grab form for one SupplySquare received from the launching intent, fills the driver
 * fields from the current user, and loads the driver's vehicles when the page starts. The submit
 * button works in two passes. While no detail is held, it asks the presenter for the detail.
 * showSupplyDetailSuccess then stores it and calls iAllowGrab only if a grab count is already
 * typed; after that, every tap calls iAllowGrab directly. Error codes from showICertificationFail
 * open dialogs that either close the page or call commitArchiver. closePage posts a refresh event,
 * opens MainActivity and finishes.
 */
package com.evbetor.driver.mvp.ui.activity

import android.content.Intent
import android.os.Bundle
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.PickerUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.mvp.contract.SupplyGrabContract
import com.evbetor.driver.mvp.model.SupplyGrabModel
import com.evbetor.driver.mvp.model.entity.SupplySquare
import com.evbetor.driver.mvp.model.entity.Vehicle
import com.evbetor.driver.mvp.presenter.SupplyGrabPresenter
import com.evbetor.driver.mvp.ui.dialog.THDialog
import kotlinx.android.synthetic.main.activity_supply_grab.*
import org.greenrobot.eventbus.EventBus

class SupplyGrabActivity : BaseActivity<SupplyGrabContract.ISupplyGrabView, SupplyGrabPresenter>(), SupplyGrabContract.ISupplyGrabView {

    override fun getLayoutId(): Int = R.layout.activity_supply_grab

    /**
     * Set in getBundleExtras; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var supplySquare: SupplySquare
    /**
     * Stays null until showSupplyDetailSuccess runs, and the submit button uses that null check to
     * decide whether to fetch the detail or go straight to iAllowGrab.
     */
    private var supplySquareDetail: SupplySquare? = null
    /**
     * Null or empty means no vehicles are loaded, so a tap on the plate field reloads the list
     * instead of opening an empty picker.
     */
    private var vehicleList: List<Vehicle>? = null

    override fun getBundleExtras(extras: Bundle?) {
        // The !! throws if the extras are missing or hold no "SupplySquare" entry, so the page
        // cannot start without one.
        supplySquare = extras?.getParcelable<SupplySquare>("SupplySquare")!!
    }

    override fun initViewAndData() {
        top_bar.setTitle("抢单")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0)
            .setOnClickListener { finish() }
        tv_driver_name.text = UserManager.getInstance().user.user_name?.realName
        tv_phone.text = UserManager.getInstance().user.user_name?.username
        tv_id_card_number.text = UserManager.getInstance().user.user_name?.idCard
        btn_submit.setChangeAlphaWhenPress(true)
        mPresenter?.getVehicleList()
    }

    override fun initClick() {
        tv_grab_plate.setOnClickListener {
            if (vehicleList.isNullOrEmpty()) {
                mPresenter?.getVehicleList()
            } else {
                showGrabPlatePicker()
            }
        }
        btn_submit.setOnClickListener {
            if (supplySquareDetail == null)
                mPresenter?.getSupplyDetail()
            else
                mPresenter?.iAllowGrab()
        }
    }

    override fun createPresenter(): SupplyGrabPresenter = SupplyGrabPresenter(SupplyGrabModel())

    override fun getSupplySquare(): SupplySquare = supplySquare

    /**
     * Throws if the presenter calls it before showSupplyDetailSuccess has stored a detail.
     */
    override fun getSupplyDetail(): SupplySquare = supplySquareDetail!!

    /**
     * Holds whatever showVehicleListSuccess or the picker last wrote; it is empty if no vehicle
     * has loaded.
     */
    override fun getPlateNum(): String = tv_grab_plate.text.toString()

    override fun getGrabNum(): String = et_grab_num.text.toString()

    override fun showVehicleListSuccess(vehicleList: List<Vehicle>?) {
        this.vehicleList = vehicleList
        if (!vehicleList.isNullOrEmpty()) {
            // The first vehicle is the default, and the loop overrides it with each inCommonUse
            // vehicle, so the last such one wins: for [A, B common, C common] the field shows C.
            tv_grab_plate.text = vehicleList[0].carNo
            for (vehicle in vehicleList) {
                if (vehicle.inCommonUse) {
                    tv_grab_plate.text = vehicle.carNo
                }
            }
        }
    }

    override fun showSupplyDetailSuccess(supplySquareDetail: SupplySquare) {
        this.supplySquareDetail = supplySquareDetail
        supplySquareDetail.apply {
            // The hint is replaced only when both bounds are present; otherwise the old hint
            // stays.
            if (!grabNumMin.isNullOrEmpty() && !grabNumMax.isNullOrEmpty()) {
                et_grab_num.hint = "请输入抢单数量$grabNumMin~$grabNumMax"
            }
        }
        // With an empty count nothing more happens on this tap; the next tap finds
        // supplySquareDetail set and calls iAllowGrab.
        if (et_grab_num.text.toString().isNotEmpty()) {
            mPresenter?.iAllowGrab()
        }
    }

    override fun showICertificationFail(error: String?) {
        error?.let {
            // A null error or an unlisted code shows nothing.
            when (it) {
                "data_info" -> THDialog(mActivity)
                    .setTitle("提示")
                    .setMessage("请等待承运商审核通过后，重新抢单")
                    .setCancel(null)
                    .setSubmit("返回")
                    .setOnMessageListener(object : OnMessageDialogListener {
                        override fun onYesListenr() {
                            finish()
                        }

                        override fun onNoListener() {
                        }
                    })
                    .showDialog()
                "carrier_car_not_audit" -> THDialog(mActivity)
                    .setTitle("提示")
                    .setMessage("您提交的车辆${tv_grab_plate.text}未通过承运商审核，请联系承运商")
                    .setCancel(null)
                    .setSubmit("返回")
                    .setOnMessageListener(object : OnMessageDialogListener {
                        override fun onYesListenr() {
                            finish()
                        }

                        override fun onNoListener() {
                        }
                    })
                    .showDialog()
                "carrier_grab_tips" -> THDialog(mActivity)
                    .setTitle("提示")
                    .setMessage("您的信息未经过${supplySquare.sourceCompanyName}审核系统会将您的身份证信息及车辆信息发送给${supplySquare.sourceCompanyName}，是否同意发送")
                    .setCancel("取消")
                    .setSubmit("同意并发送")
                    .setOnMessageListener(object : OnMessageDialogListener {
                        override fun onYesListenr() {
                            mPresenter?.commitArchiver()
                        }

                        override fun onNoListener() {
                        }
                    })
                    .showDialog()
                "carrier_driver_not_audit" -> THDialog(mActivity)
                    .setTitle("提示")
                    .setMessage("您提交的司机信息未通过承运商审核，请联系承运商")
                    .setCancel(null)
                    .setSubmit("返回")
                    .setOnMessageListener(object : OnMessageDialogListener {
                        override fun onYesListenr() {
                            finish()
                        }

                        override fun onNoListener() {
                        }
                    })
                    .showDialog()
                else -> {
                }
            }
        }
    }

    override fun closePage() {
        ToastUtil.showLong("抢单成功,请进入运单页面开始执行该运单")
        // Posts a plain String event, so only subscribers that accept that string react.
        EventBus.getDefault().post("refreshAndShowWaybillHome")
        startActivity(Intent(mActivity, MainActivity::class.java))
        finish()
    }

    /**
     * The picker lists each vehicle's carNo in list order, and the selected index maps back into
     * the same list; a null carNo throws at the !!.
     */
    private fun showGrabPlatePicker() {
        val options1Items = arrayListOf<String>()
        vehicleList?.forEach {
            options1Items.add(it.carNo!!)
        }
        PickerUtil.showOptionPicker(mActivity, options1Items) { _, options1 ->
            tv_grab_plate.text = options1Items[options1]
        }.show()
    }

}
