/*
 * Collects a vehicle's plate number, plate colour and plate type for a carrier received by intent,
 * then validates them and asks the server to check the vehicle's audit status. Only when that
 * request succeeds does it open CarrierTemplateDetailActivity with the carrier, the entered values
 * and the hazardous flag, and then it returns RESULT_OK and closes. The picker callbacks fill
 * plateColorValue and plateTypeValue, and the next-button handler needs both of them before it
 * sends anything.
 */
package com.evbetor.driver.mvp.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.rxLifeScope

import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.PickerUtil
import com.evbetor.baselib.util.RegxUtil
import com.evbetor.baselib.util.SoftKeyboardUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.mvp.model.entity.Carrier
import com.evbetor.driver.mvp.ui.dialog.PlateKeyboardDialog

import java.util.Locale

import kotlinx.android.synthetic.main.activity_carrier_vehicle_file.*

import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

@Suppress("DEPRECATION")
class CarrierVehicleFileActivity : BaseActivity1() {

    private lateinit var carrier: Carrier
    private var plateColorValue: String? = null
    private var plateTypeValue: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_carrier_vehicle_file
    }

    override fun getBundleExtras(extras: Bundle?) {
        // The "carrier" extra is required: if the bundle or the parcel is missing, the !! throws
        // while the screen is starting.
        carrier = extras?.getParcelable<Carrier>("carrier")!!
    }

    override fun initViewAndData() {
        top_bar.setTitle("我的车辆")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0)
            .setOnClickListener {
                finish()
            }
        btn_next.setChangeAlphaWhenPress(true)

        // Turning off focus keeps the system soft keyboard from opening, so plate text is entered
        // only through the PlateKeyboardDialog that receives this field.
        et_plate_num.isFocusable = false
        et_plate_num.setOnClickListener {
            PlateKeyboardDialog(mActivity!!, et_plate_num).show()
        }
    }

    override fun initClick() {
        tv_plate_color.setOnClickListener {
            SoftKeyboardUtil.hideSoftInput(mActivity!!)
            val list = mutableListOf("黄色", "蓝色", "绿色")
            // This list matches the labels by index, so picking "蓝色" at index 1 stores "1" as the
            // colour value while the label is shown in the view.
            val listValue = mutableListOf("2", "1", "5")
            PickerUtil.showOptionPicker(mActivity!!, list) { _, i ->
                tv_plate_color.text = list[i]
                plateColorValue = listValue[i]
            }.show()
        }
        tv_plate_type.setOnClickListener {
            SoftKeyboardUtil.hideSoftInput(mActivity!!)
            val list = mutableListOf("整车", "主车", "挂车")
            PickerUtil.showOptionPicker(mActivity!!, list) { _, i ->
                tv_plate_type.text = list[i]
                // Unlike the colour, the stored type value is the displayed label itself.
                plateTypeValue = list[i]
            }.show()
        }
        btn_next.setOnClickListener {
            // The checks run in order and stop at the first failure; an empty field shows its own
            // hint as the prompt.
            if (et_plate_num.text.isNullOrEmpty()) {
                ToastUtil.showShort(et_plate_num.hint.toString())
                return@setOnClickListener
            }
            if (!RegxUtil.isPlateNum(et_plate_num.text.toString())) {
                ToastUtil.showShort("请输入正确车牌号码")
                return@setOnClickListener
            }
            if (plateColorValue.isNullOrEmpty()) {
                ToastUtil.showShort(tv_plate_color.hint.toString())
                return@setOnClickListener
            }
            if (plateTypeValue.isNullOrEmpty()) {
                ToastUtil.showShort(tv_plate_type.hint.toString())
                return@setOnClickListener
            }
            // The four lambdas are the success block, the error handler, the start hook and the
            // end hook. The loading dialog opens before the request and closes when it ends either
            // way, and a failure only shows a toast, leaving the screen open.
            rxLifeScope.launch(
                {
                    // The awaited body is discarded and acts only as a gate: if the parser throws,
                    // the code never reaches navigation.
                    RxBaseHttp.postJson("/app/v2/carArchive/checkVehicleAuditStatus")
                        .add("carNo", et_plate_num.text.toString().toUpperCase(Locale.getDefault()))
                        .add("driverMobile", UserManager.getInstance().user.user_name?.username)
                        .add("systemFlag", carrier.systemFlag)
                        .add("socialCreditCode", carrier.socialCreditCode)
                        .toParser(object : BaseResponseParser<String>() {})
                        .await()
                    startActivity(
                        Intent(mActivity!!, CarrierTemplateDetailActivity::class.java).apply {
                            putExtra("carrier", carrier)
                            putExtra("type", "vehicle")
                            // This uses the same upper-casing as the request, so the next screen
                            // gets the same plate string that was checked.
                            putExtra("carNo", et_plate_num.text.toString().toUpperCase(Locale.getDefault()))
                            putExtra("carPlateColor", tv_plate_color.text.toString())
                            putExtra("carPlateColorValue", plateColorValue)
                            putExtra("carType", tv_plate_type.text.toString())
                            putExtra("carTypeValue", plateTypeValue)
                            putExtra("isHazardous", rb_true.isChecked)
                        }
                    )
                    // The result is set before finish() so that the calling screen receives
                    // RESULT_OK.
                    setResult(Activity.RESULT_OK)
                    finish()
                },
                {
                    ToastUtil.showShort(it.getMsgDesc())
                },
                {
                    showLoadingDialog(getStringXml(R.string.loading), false)
                },
                {
                    hideLoadingDialog()
                }
            )
        }
    }
}
