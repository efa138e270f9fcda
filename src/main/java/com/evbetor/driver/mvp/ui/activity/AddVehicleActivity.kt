/*
 * Drives one screen for entering a vehicle's licence data and document photos, in either an
 * editable mode or a read-only mode chosen by the isCertification extra. In editable mode, text
 * watchers, date pickers, option pickers and an address picker all write into the shared
 * vehicleData object, which the presenter reads back through getVehicle(). Each photo slot first
 * stores its number in the type field and lets the user shoot or pick an image; the image is then
 * compressed, shown and handed to the presenter for recognition. Recognition callbacks fill both
 * the form and vehicleData, converting labels to codes through the hard-coded Dic tables. Submit
 * checks that every photo and field is filled, copies the final text into vehicleData and calls
 * addVehicle; in read-only mode the presenter's detail result fills a disabled form instead.
 */
package com.evbetor.driver.mvp.ui.activity

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import androidx.core.content.FileProvider
import cc.shinichi.library.ImagePreview
import com.bumptech.glide.Glide
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.jakewharton.rxbinding2.widget.RxTextView
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.bean.JsonBean
import com.evbetor.baselib.util.FileUtil
import com.evbetor.baselib.util.PickerUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.mvp.contract.VehicleContract
import com.evbetor.driver.mvp.model.VehicleModel
import com.evbetor.driver.mvp.model.entity.Dic
import com.evbetor.driver.mvp.model.entity.Vehicle
import com.evbetor.driver.mvp.presenter.VehiclePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_add_vehicle.*
import java.io.File
import java.util.concurrent.TimeUnit
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * 添加车辆
 */
class AddVehicleActivity: BaseActivity<VehicleContract.IVehicleView, VehiclePresenter>(), VehicleContract.IVehicleView {
    /**
     * Request codes that let onActivityResult tell a camera capture from a gallery pick; both
     * results end in compression().
     */
    companion object {
        private const val REQUEST_CAMERA = 1000
        private const val REQUEST_PHOTO = 1001
    }

    /**
     * Shared model for the whole screen: every listener, picker and recognition callback writes
     * into it, and the presenter reads it through getVehicle() when adding the vehicle.
     */
    var vehicleData = Vehicle()
    /**
     * Path of the image being processed. startCamera() sets it before the camera writes there, and
     * the gallery branch of onActivityResult sets it before saving the picked bitmap;
     * compression() then reads it. Each new pick overwrites it, so it only ever refers to the
     * latest image.
     */
    private var imgPath: String? = null
    /**
     * Photo slot the next image belongs to. Values 1 to 5 select the main page, extension page,
     * check page, road transport licence and car picture slots in compression(). It is set by the
     * upload buttons before the bottom sheet opens and stays 0 until then, which matches no branch
     * there.
     */
    private var type: Int = 0
    /**
     * True opens the screen read-only, filled from the presenter's vehicle detail; false opens the
     * editable entry form. It also decides whether showAddVehicleSuccess() sets RESULT_OK.
     */
    private var isCertification = false
    /**
     * Read from the launching Intent and only passed on to the presenter through getPlateNum().
     */
    private var plateNum: String? = null

    /**
     * Reads the two launch extras; isCertification picks the screen mode in initViewAndData().
     */
    override fun getBundleExtras(extras: Bundle?) {
        isCertification = extras?.getBoolean("isCertification")!!
        plateNum = extras.getString("plateNum")
    }

    /**
     * Sets up what both modes share (title, back button, rounded cards, press feedback) and then
     * wires exactly one of the two modes.
     */
    override fun initViewAndData() {
        top_bar.setTitle("车辆资质证件审核")
        // The back button just finishes the activity without setting a result.
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener {
            finish()
        }
        // Rounds the three photo cards and the info card by the same 10dp dimension.
        rl_vehicle_positive.setRadius(resources.getDimensionPixelSize(R.dimen.dp_10))
        rl_vehicle_negative.setRadius(resources.getDimensionPixelSize(R.dimen.dp_10))
        rl_vehicle_page.setRadius(resources.getDimensionPixelSize(R.dimen.dp_10))
        ll_info.setRadius(resources.getDimensionPixelSize(R.dimen.dp_10))

        // Buttons dim while pressed, as visual feedback only.
        btn_upload_positive.setChangeAlphaWhenPress(true)
        btn_upload_negative.setChangeAlphaWhenPress(true)
        btn_upload_page.setChangeAlphaWhenPress(true)
        btn_certificate.setChangeAlphaWhenPress(true)
        btn_vehicle_img.setChangeAlphaWhenPress(true)
        btn_submit.setChangeAlphaWhenPress(true)

        // Read-only mode never calls regClick(), so none of the date, option, address, upload,
        // preview or submit listeners exist there.
        if (isCertification)
            certified()
        else
            regClick()
    }

    /**
     * Read-only mode asks the presenter for the stored vehicle, whose result arrives in
     * showVehicleDetailSuccess(). It then hides the five photo sections and the submit button and
     * disables the edit texts, so the loaded values can only be viewed.
     */
    private fun certified() {
        mPresenter?.getVehicleDetail()

        rl_vehicle_positive.visibility = View.GONE
        rl_vehicle_negative.visibility = View.GONE
        rl_vehicle_page.visibility = View.GONE
        rl_certificate.visibility = View.GONE
        rl_vehicle_img.visibility = View.GONE

        btn_submit.visibility = View.GONE

        // Only the EditTexts are disabled; the picker TextViews stay enabled but have no click
        // listeners in this mode.
        et_plate_num.isEnabled = false
        et_identification_code.isEnabled = false
        et_engine_num.isEnabled = false
        et_everyone.isEnabled = false
        et_total_mass.isEnabled = false
        et_curb_quality.isEnabled = false
        et_approved_quality.isEnabled = false
        et_quasi_total_mass.isEnabled = false
        et_road_transport_licence_no.isEnabled = false
    }

    /**
     * Editable mode: binds every input to vehicleData and wires the photo, picker and submit
     * actions.
     */
    private fun regClick() {
        // Each edit text streams its text and, after 500 ms without further typing, copies it into
        // the matching vehicleData field on the main thread. Text set by the recognition callbacks
        // passes through the same path and rewrites the value they already stored.
        RxTextView.textChanges(et_plate_num)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    vehicleData.carNo = it.toString()
                }

        RxTextView.textChanges(et_identification_code)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    vehicleData.drivingLicense.vehicleIdentificationNo = it.toString()
                }

        RxTextView.textChanges(et_engine_num)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    vehicleData.drivingLicense.engineNo = it.toString()
                }

        RxTextView.textChanges(et_everyone)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    vehicleData.carOwnerDto.vehicleLicenseOwner = it.toString()
                }

        RxTextView.textChanges(et_total_mass)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    vehicleData.drivingLicense.totalQuality = it.toString()
                }

        RxTextView.textChanges(et_curb_quality)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    vehicleData.drivingLicense.curbQuality = it.toString()
                }

        RxTextView.textChanges(et_approved_quality)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    vehicleData.drivingLicense.tonnageCapacity = it.toString()
                }

        RxTextView.textChanges(et_quasi_total_mass)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    vehicleData.drivingLicense.drawQuality = it.toString()
                }

        RxTextView.textChanges(et_road_transport_licence_no)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    vehicleData.roadTransportLicence.roadTransportLicenceNo = it.toString()
                }

        // 选择日期
        tv_mandatory_retirement_period.setOnClickListener {
            // Date pickers use the yyyy-MM-dd pattern and write the chosen string to two places:
            // the TextView, which submit checks for emptiness, and the model field, which is what
            // gets sent. Submit does not copy the TextView back into the model.
            val pvTime = PickerUtil.showDateTimePicker(mActivity, { date: String?, v: View? ->
                tv_mandatory_retirement_period.text = date
                vehicleData.drivingLicense.forceScrapValidity = date
            }, "yyyy-MM-dd", true, true, true, false, false, false)
            pvTime.show()
        }

        tv_inspection_validity_period.setOnClickListener {
            val pvTime = PickerUtil.showDateTimePicker(mActivity, { date: String?, v: View? ->
                tv_inspection_validity_period.text = date
                vehicleData.drivingLicense.checkValidity = date
            }, "yyyy-MM-dd", true, true, true, false, false, false)
            pvTime.show()
        }

        // Register dates picked here already contain dashes; recognized ones get them inserted in
        // showIdentifyVehiclePositiveSuccess().
        tv_register_date.setOnClickListener {
            val pvTime = PickerUtil.showDateTimePicker(mActivity, { date: String?, v: View? ->
                tv_register_date.text = date
                vehicleData.drivingLicense.registerDate = date
            }, "yyyy-MM-dd", true, true, true, false, false, false)
            pvTime.show()
        }

        // This date is stored under roadTransportLicence, unlike the other three, which go to
        // drivingLicense.
        tv_oad_transport_licence_validity.setOnClickListener {
            val pvTime = PickerUtil.showDateTimePicker(mActivity, { date: String?, v: View? ->
                tv_oad_transport_licence_validity.text = date
                vehicleData.roadTransportLicence.roadTransportLicenceValidity = date
            }, "yyyy-MM-dd", true, true, true, false, false, false)
            pvTime.show()
        }

        // 选取图片操作
        btn_upload_positive.setOnClickListener {
            // The slot number must be set before the sheet opens, because compression() reads it
            // only after the image comes back.
            type = 1
            showSimpleBottomSheetList(gravityCenter = true, addCancelBtn = true, withIcon = false, title = null, itemCount = 0, allowDragDismiss = false, withMark = false)
        }

        // Preview opens only once drivingLicenseMainPic is non-empty, and then displays
        // drivingLicenseMainPicPath, the local file path written by compression(). The other four
        // slots repeat this check-then-preview pattern.
        iv_vehicle_positive.setOnClickListener {
            if (!vehicleData.drivingLicense.drivingLicenseMainPic.isNullOrEmpty()) {
                ImagePreview.getInstance()
                        .setContext(mActivity)
                        .setEnableDragClose(true)
                        .setEnableUpDragClose(true)
                        .setShowCloseButton(true)
                        .setShowDownButton(false)
                        .setImage(vehicleData.drivingLicense.drivingLicenseMainPicPath!!)
                        .start()
            }
        }

        btn_upload_negative.setOnClickListener {
            type = 2
            showSimpleBottomSheetList(gravityCenter = true, addCancelBtn = true, withIcon = false, title = null, itemCount = 0, allowDragDismiss = false, withMark = false)
        }

        iv_vehicle_negative.setOnClickListener {
            if (!vehicleData.drivingLicense.drivingLicenseExtendPic.isNullOrEmpty()) {
                ImagePreview.getInstance()
                        .setContext(mActivity)
                        .setEnableDragClose(true)
                        .setEnableUpDragClose(true)
                        .setShowCloseButton(true)
                        .setShowDownButton(false)
                        .setImage(vehicleData.drivingLicense.drivingLicenseExtendPicPath!!)
                        .start()
            }
        }

        btn_upload_page.setOnClickListener {
            type = 3
            showSimpleBottomSheetList(gravityCenter = true, addCancelBtn = true, withIcon = false, title = null, itemCount = 0, allowDragDismiss = false, withMark = false)
        }

        iv_vehicle_page.setOnClickListener {
            if (!vehicleData.drivingLicense.drivingLicenseCheckPic.isNullOrEmpty()) {
                ImagePreview.getInstance()
                        .setContext(mActivity)
                        .setEnableDragClose(true)
                        .setEnableUpDragClose(true)
                        .setShowCloseButton(true)
                        .setShowDownButton(false)
                        .setImage(vehicleData.drivingLicense.drivingLicenseCheckPicPath!!)
                        .start()
            }
        }

        // Slot 4 is the road transport licence, whose picture fields live in roadTransportLicence
        // rather than drivingLicense.
        btn_certificate.setOnClickListener {
            type = 4
            showSimpleBottomSheetList(gravityCenter = true, addCancelBtn = true, withIcon = false, title = null, itemCount = 0, allowDragDismiss = false, withMark = false)
        }

        iv_certificate.setOnClickListener {
            if (!vehicleData.roadTransportLicence.roadTransportLicencePic.isNullOrEmpty()) {
                ImagePreview.getInstance()
                        .setContext(mActivity)
                        .setEnableDragClose(true)
                        .setEnableUpDragClose(true)
                        .setShowCloseButton(true)
                        .setShowDownButton(false)
                        .setImage(vehicleData.roadTransportLicence.roadTransportLicencePicPath!!)
                        .start()
            }
        }

        btn_vehicle_img.setOnClickListener {
            type = 5
            showSimpleBottomSheetList(gravityCenter = true, addCancelBtn = true, withIcon = false, title = null, itemCount = 0, allowDragDismiss = false, withMark = false)
        }

        iv_vehicle_img.setOnClickListener {
            if (!vehicleData.drivingLicense.drivingLicenseCarPic.isNullOrEmpty()) {
                ImagePreview.getInstance()
                        .setContext(mActivity)
                        .setEnableDragClose(true)
                        .setEnableUpDragClose(true)
                        .setShowCloseButton(true)
                        .setShowDownButton(false)
                        .setImage(vehicleData.drivingLicense.drivingLicenseCarPicPath!!)
                        .start()
            }
        }

        // Option pickers list the Dic labels in table order, so the chosen position indexes the
        // same table to get both the label shown and the code stored. Example: position 1 shows 蓝色
        // and stores "1" in carPlateColor.
        tv_car_plate_color.setOnClickListener {
            val list = getCarPlateColorDicList()
            val optionList = getOptionList(list)
            val pvOptions = PickerUtil.showOptionPicker(mActivity, optionList, { _, position ->
                tv_car_plate_color.text = list[position].label
                vehicleData.carPlateColor = list[position].value
            })
            pvOptions.show()
        }

        // The vehicle type code, not its label, goes into drivingLicense.vehicleType; the label
        // stays only on screen.
        tv_vehicle_type.setOnClickListener {
            val list = getVehicleTypeDicList()
            val optionList = getOptionList(list)
            val pvOptions = PickerUtil.showOptionPicker(mActivity, optionList, { _, position ->
                tv_vehicle_type.text = list[position].label
                vehicleData.drivingLicense.vehicleType = list[position].value
            })
            pvOptions.show()
        }

        tv_fuel_type.setOnClickListener {
            val list = getFuelTypeDicList()
            val optionList = getOptionList(list)
            val pvOptions = PickerUtil.showOptionPicker(mActivity, optionList, { _, position ->
                tv_fuel_type.text = list[position].label
                vehicleData.drivingLicense.fuelType = list[position].value
            })
            pvOptions.show()
        }

        tv_cargo_box_type.setOnClickListener {
            val list = getCargoBoxTypeDicList()
            val optionList = getOptionList(list)
            val pvOptions = PickerUtil.showOptionPicker(mActivity, optionList, { _, position ->
                tv_cargo_box_type.text = list[position].label
                vehicleData.drivingLicense.carCargoBoxType = list[position].value
            })
            pvOptions.show()
        }

        // The address picker's four-argument callback is left empty. Only the two-argument one
        // writes the address text to the view and the model.
        tv_location.setOnClickListener {
            PickerUtil.showAddressPicker(mActivity, object : PickerUtil.AddressPickerLinstener {
                override fun onAddress(address: String?, province: JsonBean, city: JsonBean.City, area: JsonBean.City.Area) {}

                override fun onAddress(address: String?, area: JsonBean.City.Area?) {
                    tv_location.text = address
                    vehicleData.drivingLicense.location = address
                }
            })
        }

        // Submit validates in a fixed order and stops at the first failure with a single toast.
        // The five photos are checked first, then each field, named by its hint. For example, an
        // empty engine number toasts that field's hint followed by 不能为空. addVehicle is called only
        // when everything passes.
        btn_submit.setOnClickListener {
            // Photos are checked through the Pic fields, not through the local PicPath fields that
            // compression() writes.
            if (vehicleData.drivingLicense.drivingLicenseMainPic.isNullOrEmpty()) {
                ToastUtil.showShort("请上传行驶证正页")
                return@setOnClickListener
            }
            if (vehicleData.drivingLicense.drivingLicenseExtendPic.isNullOrEmpty()) {
                ToastUtil.showShort("请上传行驶证副页")
                return@setOnClickListener
            }
            if (vehicleData.drivingLicense.drivingLicenseCheckPic.isNullOrEmpty()) {
                ToastUtil.showShort("请上传行驶证检查页")
                return@setOnClickListener
            }
            if (vehicleData.roadTransportLicence.roadTransportLicencePic.isNullOrEmpty()) {
                ToastUtil.showShort("请上传道路运输证")
                return@setOnClickListener
            }
            if (vehicleData.drivingLicense.drivingLicenseCarPic.isNullOrEmpty()) {
                ToastUtil.showShort("请上传车辆照片")
                return@setOnClickListener
            }

            // Each field is read from its view and checked for emptiness alone; no format or
            // numeric check is made.
            val carPlateNum = et_plate_num.text.toString()
            if (carPlateNum.isEmpty()) {
                ToastUtil.showShort("${et_plate_num.hint}不能为空")
                return@setOnClickListener
            }

            val vehicleIdentificationNo = et_identification_code.text.toString()
            if (vehicleIdentificationNo.isEmpty()) {
                ToastUtil.showShort("${et_identification_code.hint}不能为空")
                return@setOnClickListener
            }

            val engineNo = et_engine_num.text.toString()
            if (engineNo.isEmpty()) {
                ToastUtil.showShort("${et_engine_num.hint}不能为空")
                return@setOnClickListener
            }

            val vehicleLicenseOwner = et_everyone.text.toString()
            if (vehicleLicenseOwner.isEmpty()) {
                ToastUtil.showShort("${et_everyone.hint}不能为空")
                return@setOnClickListener
            }

            val totalQuality = et_total_mass.text.toString()
            if (totalQuality.isEmpty()) {
                ToastUtil.showShort("${et_total_mass.hint}不能为空")
                return@setOnClickListener
            }

            val curbQuality = et_curb_quality.text.toString()
            if (curbQuality.isEmpty()) {
                ToastUtil.showShort("${et_curb_quality.hint}不能为空")
                return@setOnClickListener
            }

            val tonnageCapacity = et_approved_quality.text.toString()
            if (tonnageCapacity.isEmpty()) {
                ToastUtil.showShort("${et_approved_quality.hint}不能为空")
                return@setOnClickListener
            }

            val drawQuality = et_quasi_total_mass.text.toString()
            if (drawQuality.isEmpty()) {
                ToastUtil.showShort("${et_quasi_total_mass.hint}不能为空")
                return@setOnClickListener
            }

            // Date, option and location entries are checked by their TextView text only. Their
            // model values were stored earlier by the picker or recognition callbacks.
            val forceScrapValidity = tv_mandatory_retirement_period.text.toString()
            if (forceScrapValidity.isEmpty()) {
                ToastUtil.showShort("${tv_mandatory_retirement_period.hint}不能为空")
                return@setOnClickListener
            }

            val checkValidity = tv_inspection_validity_period.text.toString()
            if (checkValidity.isEmpty()) {
                ToastUtil.showShort("${tv_inspection_validity_period.hint}不能为空")
                return@setOnClickListener
            }

            val registerDate = tv_register_date.text.toString()
            if (registerDate.isEmpty()) {
                ToastUtil.showShort("${tv_register_date.hint}不能为空")
                return@setOnClickListener
            }

            val carPlateColor = tv_car_plate_color.text.toString()
            if (carPlateColor.isEmpty()) {
                ToastUtil.showShort("${tv_car_plate_color.hint}不能为空")
                return@setOnClickListener
            }

            val vehicleType = tv_vehicle_type.text.toString()
            if (vehicleType.isEmpty()) {
                ToastUtil.showShort("${tv_vehicle_type.hint}不能为空")
                return@setOnClickListener
            }

            val fuelType = tv_fuel_type.text.toString()
            if (fuelType.isEmpty()) {
                ToastUtil.showShort("${tv_fuel_type.hint}不能为空")
                return@setOnClickListener
            }

            val carCargoBoxType = tv_cargo_box_type.text.toString()
            if (carCargoBoxType.isEmpty()) {
                ToastUtil.showShort("${tv_cargo_box_type.hint}不能为空")
                return@setOnClickListener
            }

            val location = tv_location.text.toString()
            if (location.isEmpty()) {
                ToastUtil.showShort("${tv_location.hint}不能为空")
                return@setOnClickListener
            }

            val roadTransportLicenceNo = et_road_transport_licence_no.text.toString()
            if (roadTransportLicenceNo.isEmpty()) {
                ToastUtil.showShort("${et_road_transport_licence_no.hint}不能为空")
                return@setOnClickListener
            }

            val roadTransportLicenceValidity = tv_oad_transport_licence_validity.text.toString()
            if (roadTransportLicenceValidity.isEmpty()) {
                ToastUtil.showShort("${tv_oad_transport_licence_validity.hint}不能为空")
                return@setOnClickListener
            }

            // The debounced listeners may lag behind the last edit, so the checked text is what is
            // sent.
            vehicleData.carNo = carPlateNum
            // Only the nine typed text values are copied here; the dates, codes and location
            // already sit in vehicleData.
            vehicleData.drivingLicense.vehicleIdentificationNo = vehicleIdentificationNo
            vehicleData.drivingLicense.engineNo = engineNo
            vehicleData.carOwnerDto.vehicleLicenseOwner = vehicleLicenseOwner
            vehicleData.drivingLicense.totalQuality = totalQuality
            vehicleData.drivingLicense.curbQuality = curbQuality
            vehicleData.drivingLicense.tonnageCapacity = tonnageCapacity
            vehicleData.drivingLicense.drawQuality = drawQuality
            vehicleData.roadTransportLicence.roadTransportLicenceNo = roadTransportLicenceNo
            // The presenter reads the model through getVehicle(); success comes back through
            // showAddVehicleSuccess().
            mPresenter?.addVehicle()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_vehicle
    }

    override fun initClick() {

    }

    override fun createPresenter(): VehiclePresenter {
        return VehiclePresenter(VehicleModel())
    }

    /**
     * Lets the presenter read the plate number passed in by the launching screen; it is null when
     * that extra was absent.
     */
    override fun getPlateNum(): String? {
        return plateNum
    }

    /**
     * Returns the live model object held by this screen, so the presenter sees every edit made so
     * far.
     */
    override fun getVehicle(): Vehicle {
        return vehicleData
    }

    /**
     * Handles recognition of the main licence page. A null result means recognition failed and
     * only shows a toast. Otherwise the model is filled first and the views after.
     */
    override fun showIdentifyVehiclePositiveSuccess(vehicle: Vehicle?) {
        if (vehicle == null) {
            ToastUtil.showShort("识别失败")
        } else {
            // 保存的数据
            vehicleData.carNo = vehicle.carNo
            vehicleData.drivingLicense.vehicleIdentificationNo = vehicle.vehicleIdentificationNo
            vehicleData.drivingLicense.engineNo = vehicle.engineNo
            vehicleData.carOwnerDto.vehicleLicenseOwner = vehicle.vehicleLicenseOwner
            vehicleData.drivingLicense.forceScrapValidity = vehicle.forceScrapValidity
            vehicleData.drivingLicense.checkValidity = vehicle.checkValidity
            vehicleData.drivingLicense.registerDate = vehicle.registerDate

            // Setting the EditText text also fires the debounced listeners, which write the same
            // values into vehicleData about 500 ms later.
            et_plate_num.setText(vehicle.carNo)
            et_identification_code.setText(vehicle.vehicleIdentificationNo)
            et_engine_num.setText(vehicle.engineNo)
            et_everyone.setText(vehicle.vehicleLicenseOwner)
            tv_mandatory_retirement_period.text = vehicle.forceScrapValidity
            tv_inspection_validity_period.text = vehicle.checkValidity
            // Recognition returns the date as plain digits, so dashes are inserted to match the
            // picker's yyyy-MM-dd format.
            if (!vehicle.registerDate.isNullOrEmpty()) {
                val sb = StringBuilder(vehicle.registerDate!!)
                // Inserting at 6 before 4 keeps the second offset valid: 20200115 becomes
                // 202001-15 and then 2020-01-15. Inserting at 4 first would shift the later
                // position by one. The string needs at least six characters for insert(6) to
                // succeed.
                sb.insert(6, "-")
                sb.insert(4, "-")
                tv_register_date.text = sb.toString()
                vehicleData.drivingLicense.registerDate = sb.toString()
            }

            // Recognition gives the vehicle type as a label, so it is matched against the table
            // labels to find the code. If no label matches, both the model type and its text stay
            // unchanged.
            val list = getVehicleTypeDicList()
            for (it in list) {
                if (it.label == vehicle.vehicleType) {
                    vehicleData.drivingLicense.vehicleType = it.value
                    tv_vehicle_type.text = vehicle.vehicleType
                }
            }
        }
    }

    /**
     * Handles recognition of the extension page in the same way: the masses, dates and fuel type
     * fill the model and the form, and null only shows a failure toast. Its two dates overwrite
     * any the main-page callback set.
     */
    override fun showIdentifyVehicleNegativeSuccess(vehicle: Vehicle?) {
        if (vehicle == null) {
            ToastUtil.showShort("识别失败")
        } else {
            // 保存的数据
            vehicleData.drivingLicense.totalQuality = vehicle.totalQuality
            vehicleData.drivingLicense.curbQuality = vehicle.curbQuality
            vehicleData.drivingLicense.tonnageCapacity = vehicle.tonnageCapacity
            vehicleData.drivingLicense.drawQuality = vehicle.drawQuality
            vehicleData.drivingLicense.forceScrapValidity = vehicle.forceScrapValidity
            vehicleData.drivingLicense.checkValidity = vehicle.checkValidity

            et_total_mass.setText(vehicle.totalQuality)
            et_curb_quality.setText(vehicle.curbQuality)
            et_approved_quality.setText(vehicle.tonnageCapacity)
            et_quasi_total_mass.setText(vehicle.drawQuality)
            tv_mandatory_retirement_period.text = vehicle.forceScrapValidity
            tv_inspection_validity_period.text = vehicle.checkValidity

            // Fuel type, like vehicle type, arrives as a label and is mapped to its code by exact
            // label match.
            val list = getFuelTypeDicList()
            for (it in list) {
                if (it.label == vehicle.fuelType) {
                    vehicleData.drivingLicense.fuelType = it.value
                    tv_fuel_type.text = vehicle.fuelType
                }
            }
        }
    }

    /**
     * RESULT_OK is reported to the caller only in editable mode; the screen closes in either mode.
     */
    override fun showAddVehicleSuccess() {
        if (!isCertification) {
            setResult(RESULT_OK)
        }
        finish()
    }

    override fun showVehicleCommonlySuccess() {

    }

    /**
     * Fills the read-only form from the stored vehicle; a null vehicle leaves the form empty. Here
     * codes are turned back into labels, the reverse of what the recognition callbacks do.
     */
    override fun showVehicleDetailSuccess(vehicle: Vehicle?) {
        if (vehicle != null) {
            val drivingLicense = vehicle.drivingLicense

            et_plate_num.setText(vehicle.carNo)
            et_identification_code.setText(drivingLicense.vehicleIdentificationNo)
            et_engine_num.setText(drivingLicense.engineNo)
            // The owner name is set only when carOwnerDto is present.
            if (vehicle.carOwnerDto != null) {
                et_everyone.setText(vehicle.carOwnerDto?.vehicleLicenseOwner)
            }
            et_total_mass.setText(drivingLicense.totalQuality)
            et_curb_quality.setText(drivingLicense.curbQuality)
            et_approved_quality.setText(drivingLicense.tonnageCapacity)
            et_quasi_total_mass.setText(drivingLicense.drawQuality)
            tv_mandatory_retirement_period.text = drivingLicense.forceScrapValidity
            tv_inspection_validity_period.text = drivingLicense.checkValidity
            // The register date is shown exactly as stored, without the dash insertion done after
            // recognition.
            tv_register_date.text = drivingLicense.registerDate

            // 车牌颜色
            val carPlateColorList = getCarPlateColorDicList()
            // Each lookup scans the whole table without stopping, so if a code appeared twice the
            // last match would win. An unknown code leaves the text unchanged.
            carPlateColorList.forEach {
                if (it.value == vehicle.carPlateColor)
                    tv_car_plate_color.text = it.label
            }

            // 车辆类型
            val vehicleTypeList = getVehicleTypeDicList()
            vehicleTypeList.forEach {
                if (it.value == drivingLicense.vehicleType)
                    tv_vehicle_type.text = it.label
            }

            // 燃料类型
            val fuelTypeList = getFuelTypeDicList()
            fuelTypeList.forEach {
                if (it.value == drivingLicense.fuelType)
                    tv_fuel_type.text = it.label
            }

            val cargoBoxTypeList = getCargoBoxTypeDicList()
            cargoBoxTypeList.forEach {
                if (it.value == drivingLicense.carCargoBoxType)
                    tv_cargo_box_type.text = it.label
            }

            tv_location.text = drivingLicense.location
            val roadTransportLicence = vehicle.roadTransportLicence
            // The road transport licence fields are filled only when that part of the record
            // exists.
            if (roadTransportLicence != null) {
                et_road_transport_licence_no.setText(roadTransportLicence.roadTransportLicenceNo)
                tv_oad_transport_licence_validity.text = roadTransportLicence.roadTransportLicenceValidity
            }
        }

    }

    override fun showDeleteVehicleSuccess() {

    }

    override fun showVehicleListSuccess(vehicleList: List<Vehicle>?) {

    }

    override fun showVehicleListFail() {

    }

    /**
     * Builds and shows the two-item photo source sheet. The slot it serves was already stored in
     * type by the caller, and the chosen source leads, through onActivityResult, to compression().
     */
    private fun showSimpleBottomSheetList(gravityCenter: Boolean, addCancelBtn: Boolean, withIcon: Boolean, title: String?, itemCount: Int, allowDragDismiss: Boolean, withMark: Boolean) {
        val builder = QMUIBottomSheet.BottomListSheetBuilder(mActivity)
        builder
                .setGravityCenter(gravityCenter)
                .setSkinManager(QMUISkinManager.defaultInstance(mActivity))
                .setTitle(title)
                .setAddCancelBtn(addCancelBtn)
                .setAllowDrag(allowDragDismiss)
                .setNeedRightMark(withMark)
                .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                    dialog.dismiss()
                    // Dismisses the sheet first, then maps the clicked position to a source: 0 is
                    // the camera and 1 the album, matching the addItem order below.
                    when (position) {
                        0 -> {
                            // Only the camera path requests a runtime permission here, namely
                            // CAMERA.
                            XXPermissions.with(mActivity).permission(Permission.CAMERA).request(object : OnPermissionCallback {
                                override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                                    // The camera starts only when every requested permission was
                                    // granted; a denial does nothing further in this callback.
                                    if (all) {
                                        startCamera()
                                    }
                                }
                            })
                        }
                        1 -> {
                            startPhoto()
                        }
                    }
                }
        // Every caller passes withMark = false, so no checked index is set.
        if (withMark) {
            builder.setCheckedIndex(40)
        }
        // The order of these two items fixes the positions handled in the click listener above.
        builder.addItem("拍摄")
        builder.addItem("从手机相册选择")
        val dialog = builder.build()
        dialog.show()
    }

    /**
     * Opens the system image picker over external media; the chosen item's Uri comes back in
     * onActivityResult under REQUEST_PHOTO.
     */
    private fun startPhoto() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_PHOTO)
    }

    /**
     * Reserves a new JPEG path named by the current time in milliseconds and asks a camera app to
     * write the full-size image there. The result is then read through imgPath, not from the
     * returned Intent.
     */
    fun startCamera() {
        imgPath = FileUtil.externalFilesDir + "/image/" + "${System.currentTimeMillis()}.jpg"
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // 版本判断（新建图片Uri）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val photoUri: Uri = FileProvider.getUriForFile(mActivity, "com.evbetor.driver.fileProvider", File(imgPath!!))
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(imgPath)))
        }
        startActivityForResult(intent, REQUEST_CAMERA)
    }

    /**
     * Any non-OK result, such as a cancelled capture or pick, is ignored and leaves the slot
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            // The camera already wrote the image to imgPath, so it goes straight to compression.
            REQUEST_CAMERA -> {
                compression()
            }
            REQUEST_PHOTO -> {
                // The picked image is decoded into memory and saved again as a new JPEG in the
                // app's image folder, so compression always works on a file path rather than a
                // content Uri.
                val uri: Uri = data?.data!!
                val cr = contentResolver
                // use closes the input stream after decoding, even if decoding throws.
                val bitmap = cr.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
                imgPath = FileUtil.externalFilesDir + "/image/" + "${System.currentTimeMillis()}.jpg"
                FileUtil.saveBitmap(bitmap, imgPath!!)
                compression()
            }
        }
    }

    /**
     * 压缩图片并显示
     */
    private fun compression() {
        // Compresses the file at imgPath, with a filter that accepts only non-empty, non-GIF
        // paths. The result is shown in the slot chosen by type and sent to the presenter for
        // recognition.
        Luban.with(mActivity).load(imgPath).filter { path -> !TextUtils.isEmpty(path) && !path.toLowerCase().endsWith(".gif") }.setCompressListener(object : OnCompressListener {
            // The loading dialog is shown before compression starts. In this listener only onError
            // hides it; onSuccess leaves it up.
            override fun onStart() {
                showLoadingDialog(getString(R.string.loading_identify), false)
            }

            // Nothing is done once the activity is finishing or destroyed, since Glide rejects
            // loads for a destroyed activity.
            override fun onSuccess(file: File) {
                if (isFinishing || isDestroyed) return
                // type selects the image view, the model path field and the recognition call. Any
                // value outside 1 to 5, including the initial 0, matches no branch, so the file is
                // neither shown nor sent.
                when (type) {
                    1 -> {
                        // 行驶证正页
                        Glide.with(mActivity).load(file).into(iv_vehicle_positive)
                        vehicleData.drivingLicense.drivingLicenseMainPicPath = file.path
                        // Both licence faces use the same recognition call, told apart by the face
                        // or back argument.
                        mPresenter?.identifyPositiveAndNegative("face", file)
                    }
                    2 -> {
                        // 行驶证副页
                        Glide.with(mActivity).load(file).into(iv_vehicle_negative)
                        vehicleData.drivingLicense.drivingLicenseExtendPicPath = file.path
                        mPresenter?.identifyPositiveAndNegative("back", file)
                    }
                    3 -> {
                        // 行驶证检查页
                        Glide.with(mActivity).load(file).into(iv_vehicle_page)
                        vehicleData.drivingLicense.drivingLicenseCheckPicPath = file.path
                        // The other three slots pass their slot number itself to identifyPage.
                        mPresenter?.identifyPage(3, file)
                    }
                    4 -> {
                        // 道路运输证
                        Glide.with(mActivity).load(file).into(iv_certificate)
                        vehicleData.roadTransportLicence.roadTransportLicencePicPath = file.path
                        mPresenter?.identifyPage(4, file)
                    }
                    5 -> {
                        // 车辆照
                        Glide.with(mActivity).load(file).into(iv_vehicle_img)
                        vehicleData.drivingLicense.drivingLicenseCarPicPath = file.path
                        mPresenter?.identifyPage(5, file)
                    }
                }
            }

            // A compression failure hides the loading dialog and toasts the error message; the
            // slot keeps its previous image.
            override fun onError(e: Throwable?) {
                hideLoadingDialog()
                ToastUtil.showShort(e?.message)
            }
        }).launch()
    }

    /**
     * Turns a Dic table into its labels in the same order, which is what lets a picker position
     * index back into the table. Every label must be non-null.
     */
    private fun getOptionList(dicList: List<Dic>): List<String> {
        val optionList = ArrayList<String>()
        dicList.forEach {
            optionList.add(it.label!!)
        }
        return optionList
    }

    /**
     * Each table is rebuilt on every call and pairs the label shown to the user with the code kept
     * in vehicleData.
     */
    private fun getCarPlateColorDicList(): List<Dic> {
        val carPlateColorList = ArrayList<Dic>()
        carPlateColorList.add(Dic("黄色", "2"))
        carPlateColorList.add(Dic("蓝色", "1"))
        carPlateColorList.add(Dic("绿色", "5"))
        return carPlateColorList
    }

    /**
     * Recognition results are matched against this table's labels and stored vehicle details
     * against its codes, so each column needs unique entries for a lookup to find a single match.
     */
    private fun getVehicleTypeDicList(): List<Dic> {
        val vehicleTypeList = ArrayList<Dic>()
        vehicleTypeList.add(Dic("重型普通货车", "H11"))
        vehicleTypeList.add(Dic("重型厢式货车", "H12"))
        vehicleTypeList.add(Dic("重型封闭货车", "H13"))
        vehicleTypeList.add(Dic("重型罐式货车", "H14"))
        vehicleTypeList.add(Dic("重型平板货车", "H15"))
        vehicleTypeList.add(Dic("重型集装厢车", "H16"))
        vehicleTypeList.add(Dic("重型自卸货车", "H17"))
        vehicleTypeList.add(Dic("重型特殊结构货车", "H19"))
        vehicleTypeList.add(Dic("中型普通货车", "H21"))
        vehicleTypeList.add(Dic("中型厢式货车", "H22"))
        vehicleTypeList.add(Dic("中型封闭货车", "H23"))
        vehicleTypeList.add(Dic("中型罐式货车", "H24"))
        vehicleTypeList.add(Dic("中型平板货车", "H25"))
        vehicleTypeList.add(Dic("中型集装厢车", "H26"))
        vehicleTypeList.add(Dic("中型自卸货车", "H27"))
        vehicleTypeList.add(Dic("中型特殊结构货车", "H28"))
        vehicleTypeList.add(Dic("中型仓栅式货车", "H29"))
        vehicleTypeList.add(Dic("轻型普通货车", "H31"))
        vehicleTypeList.add(Dic("轻型厢式货车", "H32"))
        vehicleTypeList.add(Dic("轻型封闭货车", "H33"))
        vehicleTypeList.add(Dic("轻型罐式货车", "H34"))
        vehicleTypeList.add(Dic("轻型平板货车", "H35"))
        vehicleTypeList.add(Dic("轻型自卸货车", "H37"))
        vehicleTypeList.add(Dic("轻型特殊结构货车", "H38"))
        vehicleTypeList.add(Dic("轻型仓栅式货车", "H39"))
        vehicleTypeList.add(Dic("微型普通货车", "H41"))
        vehicleTypeList.add(Dic("微型厢式货车", "H42"))
        vehicleTypeList.add(Dic("微型封闭货车", "H43"))
        vehicleTypeList.add(Dic("微型罐式货车", "H44"))
        vehicleTypeList.add(Dic("微型自卸货车", "H45"))
        vehicleTypeList.add(Dic("微型特殊结构货车", "H46"))
        vehicleTypeList.add(Dic("微型仓栅式货车", "H47"))
        vehicleTypeList.add(Dic("普通低速货车", "H51"))
        vehicleTypeList.add(Dic("厢式低速货车", "H52"))
        vehicleTypeList.add(Dic("罐式低速货车", "H53"))
        vehicleTypeList.add(Dic("自卸低速货车", "H54"))
        vehicleTypeList.add(Dic("仓栅式低速货车", "H55"))
        vehicleTypeList.add(Dic("重型半挂牵引车", "Q11"))
        vehicleTypeList.add(Dic("重型全挂牵引车", "Q12"))
        vehicleTypeList.add(Dic("中型半挂牵引车", "Q21"))
        vehicleTypeList.add(Dic("中型全挂牵引车", "Q22"))
        vehicleTypeList.add(Dic("轻型半挂牵引车", "Q31"))
        vehicleTypeList.add(Dic("轻型全挂牵引车", "Q32"))
        vehicleTypeList.add(Dic("大型专项作业车", "Z11"))
        vehicleTypeList.add(Dic("中型专项作业车", "Z21"))
        vehicleTypeList.add(Dic("小型专项作业车", "Z31"))
        vehicleTypeList.add(Dic("微型专项作业车", "Z41"))
        vehicleTypeList.add(Dic("重型专项作业车", "Z51"))
        vehicleTypeList.add(Dic("轻型专项作业车", "Z71"))
        vehicleTypeList.add(Dic("普通正三轮摩托车", "M11"))
        vehicleTypeList.add(Dic("轻便正三轮摩托车", "M12"))
        vehicleTypeList.add(Dic("正三轮载客摩托车", "M13"))
        vehicleTypeList.add(Dic("正三轮载货摩托车", "M14"))
        vehicleTypeList.add(Dic("侧三轮摩托车", "M15"))
        vehicleTypeList.add(Dic("普通二轮摩托车", "M21"))
        vehicleTypeList.add(Dic("轻便二轮摩托车", "M22"))
        vehicleTypeList.add(Dic("三轮汽车", "N11"))
        vehicleTypeList.add(Dic("大型轮式拖拉机", "T11"))
        vehicleTypeList.add(Dic("小型轮式拖拉机", "T21"))
        vehicleTypeList.add(Dic("手扶拖拉机", "T22"))
        vehicleTypeList.add(Dic("手扶变形运输机", "T23"))
        vehicleTypeList.add(Dic("轮式装载机械", "J11"))
        vehicleTypeList.add(Dic("轮式挖掘机械", "J12"))
        vehicleTypeList.add(Dic("轮式平地机械", "J13"))
        vehicleTypeList.add(Dic("重型普通全挂车", "G11"))
        vehicleTypeList.add(Dic("重型厢式全挂车", "G12"))
        vehicleTypeList.add(Dic("重型罐式全挂车", "G13"))
        vehicleTypeList.add(Dic("重型平板全挂车", "G14"))
        vehicleTypeList.add(Dic("重型集装箱全挂车", "G15"))
        vehicleTypeList.add(Dic("重型自卸全挂车", "G16"))
        vehicleTypeList.add(Dic("重型仓栅式全挂车", "G17"))
        vehicleTypeList.add(Dic("重型旅居全挂车", "G18"))
        vehicleTypeList.add(Dic("重型专项作业全挂车", "G19"))
        vehicleTypeList.add(Dic("中型普通全挂车", "G21"))
        vehicleTypeList.add(Dic("中型厢式全挂车", "G22"))
        vehicleTypeList.add(Dic("中型罐式全挂车", "G23"))
        vehicleTypeList.add(Dic("中型平板全挂车", "G24"))
        vehicleTypeList.add(Dic("中型集装箱全挂车", "G25"))
        vehicleTypeList.add(Dic("中型自卸全挂车", "G26"))
        vehicleTypeList.add(Dic("中型仓栅式全挂车", "G27"))
        vehicleTypeList.add(Dic("中型旅居全挂车", "G28"))
        vehicleTypeList.add(Dic("中型专项作业全挂车", "G29"))
        vehicleTypeList.add(Dic("轻型普通全挂车", "G31"))
        vehicleTypeList.add(Dic("轻型厢式全挂车", "G32"))
        vehicleTypeList.add(Dic("轻型罐式全挂车", "G33"))
        vehicleTypeList.add(Dic("轻型平板全挂车", "G34"))
        vehicleTypeList.add(Dic("轻型自卸全挂车", "G35"))
        vehicleTypeList.add(Dic("轻型仓栅式全挂车", "G36"))
        vehicleTypeList.add(Dic("轻型旅居全挂车", "G37"))
        vehicleTypeList.add(Dic("轻型专项作业全挂车", "G38"))
        vehicleTypeList.add(Dic("重型普通半挂车", "B11"))
        vehicleTypeList.add(Dic("重型厢式半挂车", "B12"))
        vehicleTypeList.add(Dic("重型罐式半挂车", "B13"))
        vehicleTypeList.add(Dic("重型平板半挂车", "B14"))
        vehicleTypeList.add(Dic("重型集装箱半挂车", "B15"))
        vehicleTypeList.add(Dic("重型自卸半挂车", "B16"))
        vehicleTypeList.add(Dic("重型特殊结构半挂车", "B17"))
        vehicleTypeList.add(Dic("重型仓栅式半挂车", "B18"))
        vehicleTypeList.add(Dic("重型旅居半挂车", "B19"))
        vehicleTypeList.add(Dic("重型专项作业半挂车", "B1A"))
        vehicleTypeList.add(Dic("重型低平板半挂车", "B1B"))
        vehicleTypeList.add(Dic("中型普通半挂车", "B21"))
        vehicleTypeList.add(Dic("中型厢式半挂车", "B22"))
        vehicleTypeList.add(Dic("中型罐式半挂车", "B23"))
        vehicleTypeList.add(Dic("中型平板半挂车", "B24"))
        vehicleTypeList.add(Dic("中型集装箱半挂车", "B25"))
        vehicleTypeList.add(Dic("中型自卸半挂车", "B26"))
        vehicleTypeList.add(Dic("中型特殊结构半挂车", "B27"))
        vehicleTypeList.add(Dic("中型仓栅式半挂车", "B28"))
        vehicleTypeList.add(Dic("中型旅居半挂车", "B29"))
        vehicleTypeList.add(Dic("中型专项作业半挂车", "B2A"))
        vehicleTypeList.add(Dic("中型低平板半挂车", "B2B"))
        vehicleTypeList.add(Dic("轻型普通半挂车", "B31"))
        vehicleTypeList.add(Dic("轻型厢式半挂车", "B32"))
        vehicleTypeList.add(Dic("轻型罐式半挂车", "B33"))
        vehicleTypeList.add(Dic("轻型平板半挂车", "B34"))
        vehicleTypeList.add(Dic("轻型自卸半挂车", "B35"))
        vehicleTypeList.add(Dic("轻型仓栅式半挂车", "B36"))
        vehicleTypeList.add(Dic("轻型旅居半挂车", "B37"))
        vehicleTypeList.add(Dic("轻型专项作业半挂车", "B38"))
        vehicleTypeList.add(Dic("轻型低平板半挂车", "B39"))
        vehicleTypeList.add(Dic("其他", "X99"))
        return vehicleTypeList
    }

    /**
     * Fuel type table, looked up by label after recognition and by code when stored details are
     * shown.
     */
    private fun getFuelTypeDicList(): List<Dic> {
        val fuelTypeList = ArrayList<Dic>()
        fuelTypeList.add(Dic("汽油", "A"))
        fuelTypeList.add(Dic("柴油", "B"))
        fuelTypeList.add(Dic("电", "C"))
        fuelTypeList.add(Dic("混合油", "D"))
        fuelTypeList.add(Dic("天然气", "E"))
        fuelTypeList.add(Dic("液化石油气", "F"))
        fuelTypeList.add(Dic("甲醇", "L"))
        fuelTypeList.add(Dic("乙醇", "M"))
        fuelTypeList.add(Dic("太阳能", "N"))
        fuelTypeList.add(Dic("混合动力", "O"))
        fuelTypeList.add(Dic("无", "Y"))
        fuelTypeList.add(Dic("其他", "Z"))
        return fuelTypeList
    }

    /**
     * Cargo box type table. It is never matched against recognition output; it is only used by the
     * picker and to show stored details.
     */
    private fun getCargoBoxTypeDicList(): List<Dic> {
        val cargoBoxTypeList = ArrayList<Dic>()
        cargoBoxTypeList.add(Dic("底盘", "flat"))
        cargoBoxTypeList.add(Dic("仓栅式", "high_hurdle"))
        cargoBoxTypeList.add(Dic("厢式", "box_type"))
        cargoBoxTypeList.add(Dic("罐式", "tank_type"))
        cargoBoxTypeList.add(Dic("栏板式", "high_floor"))
        cargoBoxTypeList.add(Dic("其他", "other"))
        return cargoBoxTypeList
    }

}
