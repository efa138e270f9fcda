/*
 * Builds an editable form from Fields rows shown in a TemplateAdapter list. Each click on a row
 * opens the matching tool: a picker, dialog, plate keyboard, camera, gallery, web page, map or
 * image preview. The result is written back into that row's defaultValue (the shown text) and
 * submitValue (the value sent), and the row is then redrawn. The clicked row and its index are
 * kept in fields and position, so asynchronous callbacks, EventBus events and onActivityResult
 * know which row to update. initViewAndData must run before initClick because it creates the
 * adapter, and its EventBus registration is undone in onDestroyView.
 */
package com.evbetor.driver.mvp.ui.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.widget.EditText

import androidx.core.content.FileProvider

import cc.shinichi.library.ImagePreview

import com.donkingliang.imageselector.utils.ImageSelector
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.evbetor.baselib.base.BaseFragment1
import com.evbetor.baselib.bean.JsonBean
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.FileUtil
import com.evbetor.baselib.util.PickerUtil
import com.evbetor.baselib.util.RegxUtil
import com.evbetor.baselib.util.SoftKeyboardUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.common.callback.OnSelectedListener
import com.evbetor.driver.common.helper.BasicDataHelper
import com.evbetor.driver.mvp.model.entity.Dic
import com.evbetor.driver.mvp.model.entity.Fields
import com.evbetor.driver.mvp.model.entity.TripCard
import com.evbetor.driver.mvp.ui.activity.MapActivity
import com.evbetor.driver.mvp.ui.activity.WebTitleActivity
import com.evbetor.driver.mvp.ui.adapter.TemplateAdapter
import com.evbetor.driver.mvp.ui.dialog.ManualSearchDialog
import com.evbetor.driver.mvp.ui.dialog.PlateKeyboardDialog
import com.evbetor.driver.mvp.ui.dialog.THDialog

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Subclasses supply getDataMap and getSocialCreditCode, and can call setDefaultValue and checkData
 * to fill and validate rows. Touching adapter before initViewAndData throws
 * UninitializedPropertyAccessException.
 */
abstract class BaseTemplateFragment : BaseFragment1() {
    lateinit var adapter: TemplateAdapter
    /**
     * Row last clicked. The item-click handlers, pickers and dialogs write their results into it.
     */
    private var fields: Fields? = null
    /**
     * Adapter index of the row being edited. The multipleImg event also sets it, and
     * onActivityResult and compression read it to choose the row they update.
     */
    private var position = 0

    // 是否为多个图片
    private var iMultipleImg = false

    //拍照保存地址
    private var imgPath: String? = null

    /**
     * Assigned only by a successful TRIP_CARD result, so reading it before that throws.
     */
    lateinit var tripCard: TripCard

    /**
     * Registers with EventBus so onEvent can receive multi-image requests while the view exists.
     */
    override fun initViewAndData() {
        EventBus.getDefault().register(this)
        adapter = TemplateAdapter()
    }

    /**
     * Only clicks on these five child views reach the listener.
     */
    override fun initClick() {
        adapter.addChildClickViewIds(
            R.id.tv_value, R.id.tv_right, R.id.et_value,
            R.id.iv_image, R.id.tv_certificate
        )
        adapter.setOnItemChildClickListener { _, view, position ->
            this.fields = adapter.data[position] as Fields
            this.position = position
            when (view.id) {
                R.id.tv_certificate -> {
                    // An empty defaultValue means there is no certificate yet, so the web page is
                    // opened to obtain one. Otherwise the stored value is previewed as an image.
                    if (fields?.defaultValue.isNullOrEmpty()) {
                        // The page address carries the current user's access token and user name.
                        // The page's answer comes back to onActivityResult under TRIP_CARD.
                        val uri =
                            "https://hybrid.driver.example/fycx/?token=Bearer %s&phone=%s".format(
                                UserManager.getInstance().user.access_token,
                                UserManager.getInstance().user.user_name?.username
                            )
                        val intent = Intent(mActivity, WebTitleActivity::class.java)
                        intent.putExtra("title", fields?.fieldCustomTitle)
                        intent.putExtra("url", uri)
                        startActivityForResult(intent, TRIP_CARD)
                    } else {
                        showImageView()
                    }
                }
                R.id.et_value -> {
                    // Only the carNo row gets the plate keyboard dialog, which types into the
                    // clicked EditText.
                    if (TextUtils.equals(fields!!.fieldName, "carNo")) {
                        val keyboard = PlateKeyboardDialog(mActivity, view as EditText)
                        keyboard.show()
                    }
                }
                R.id.iv_image -> {
                    // Clearing the multiple flag makes the photo replace the row's single value
                    // instead of being appended to its lists.
                    iMultipleImg = false
                    if (fields?.defaultValue.isNullOrEmpty()) {
                        if (!fields?.uploadImgMethod.isNullOrEmpty()) {
                            // Only the first entry of uploadImgMethod counts: camera goes straight
                            // to the camera and cameraGallery to the gallery picker. An empty list
                            // offers both in a bottom sheet.
                            if (fields?.uploadImgMethod!![0] == "camera") {
                                startCamera()
                            }
                            if (fields?.uploadImgMethod!![0] == "cameraGallery") {
                                startPhoto()
                            }
                        } else {
                            showSimpleBottomSheetList()
                        }
                    } else {
                        showImageView()
                    }
                }
                R.id.tv_right -> rightViewClick()
                R.id.tv_value -> {
                    // 不可编辑，或有值时不可修改
                    if (fields!!.enableEdit == "ALL_DISABLE") return@setOnItemChildClickListener
                    // With VALUE_DISABLE, a row whose defaultValue is "" still opens its editor,
                    // but a row already holding "A1" ignores the click.
                    if (fields!!.enableEdit == "VALUE_DISABLE" && !fields!!.defaultValue.isNullOrEmpty()) {
                        return@setOnItemChildClickListener
                    }
                    // Reached only when editing is allowed. itemClick then dispatches on the row's
                    // fieldType.
                    itemClick()
                }
            }
        }
    }

    /**
     * 设置默认值
     */
    fun setDefaultValue(fields: Fields) {
        // Uses the subclass's current data map. A null or empty map makes the fresh-form rules
        // apply.
        setDefaultValue(fields, getDataMap())
    }

    /**
     * 设置默认值
     */
    fun setDefaultValue(fields: Fields, dataMap: Map<String, Any?>?) {
        // With no data map, values come from the field's own defaultValue and defaultValueType.
        // With a map, the map's entry for fieldName takes precedence.
        if (dataMap.isNullOrEmpty()) {
            when (fields.fieldType) {
                "staticSelect" -> {
                    //处理默认值
                    if (!fields.defaultValue.isNullOrEmpty() && !fields.dic.isNullOrEmpty()) {
                        // Turns the stored code into its display label: defaultValue becomes
                        // dic.label and submitValue keeps dic.value. The loop does not stop at a
                        // match, so with duplicate values the last match wins.
                        for (dic in fields.dic!!) {
                            if (dic.value == fields.defaultValue) {
                                fields.defaultValue = dic.label
                                fields.submitValue = dic.value
                            }
                        }
                    }
                    // Returning here skips the copy at the end. If no entry matched, submitValue
                    // keeps whatever it held before.
                    return
                }
                "systemSelect" -> {
                    // Same label lookup, using the list that BasicDataHelper returns for dicName.
                    val dics = BasicDataHelper.getSystemSelect(fields.dicName)
                    for (dic in dics) {
                        if (dic.value == fields.defaultValue) {
                            fields.defaultValue = dic.label
                            fields.submitValue = dic.value
                        }
                    }
                    return
                }
                "datetime", "date" -> {
                    // Without a defaultValueType, the existing defaultValue is kept and copied to
                    // submitValue below.
                    if (!fields.defaultValueType.isNullOrEmpty()) {
                        val dateFormat =
                            if (fields.fieldType!! == "date") "yyyy-MM-dd" else "yyyy-MM-dd HH:mm:ss"
                        // Relative types add to the current time. For example, a datetime field at
                        // 10:00 with "2h" gives today at 12:00:00. "long" sets a fixed far-future
                        // value, and an unknown type clears the value to "".
                        fields.defaultValue = when (fields.defaultValueType) {
                            "0.5h" -> getDate(dateFormat, 0, 0, 30)
                            "1h" -> getDate(dateFormat, 0, 1, 0)
                            "2h" -> getDate(dateFormat, 0, 2, 0)
                            "3h" -> getDate(dateFormat, 0, 3, 0)
                            "current" -> getDate(dateFormat, 0, 0, 0)
                            "long" -> if (fields.fieldType!! == "date") "9999-12-31" else "9999-12-31 23:59:59"
                            "day232359" -> {
                                // For a date field this gives today's date; for a datetime field
                                // it gives today at 23:59:59.
                                if (fields.fieldType!! == "date") {
                                    SimpleDateFormat(
                                        dateFormat,
                                        Locale.CHINA
                                    ).format(System.currentTimeMillis())
                                } else {
                                    SimpleDateFormat(
                                        "yyyy-MM-dd",
                                        Locale.CHINA
                                    ).format(System.currentTimeMillis()) + " 23:59:59"
                                }
                            }
                            "custom" -> {
                                // Reads defaultValue as day_hour offsets: "1_2" gives now plus one
                                // day and two hours. Text without two integer parts joined by an
                                // underscore throws from the index or from toInt.
                                val dates = fields.defaultValue!!.split("_")
                                getDate(dateFormat, dates[0].toInt(), dates[1].toInt(), 0)
                            }
                            else -> ""
                        }
                    }
                }
                else -> return
            }
            // Only date and datetime rows reach this line, since the other types returned earlier.
            // submitValue then mirrors the computed default.
            fields.submitValue = fields.defaultValue
        } else {
            // A key that is present with a null value becomes an empty string. An absent key
            // leaves the field's own defaultValue unchanged.
            if (dataMap.containsKey(fields.fieldName)) {
                fields.defaultValue = dataMap[fields.fieldName]?.toString() ?: ""
            }
            // systemSelect values in the map are codes, so the code is swapped for its label while
            // submitValue keeps the code. Other types, staticSelect included, submit the shown
            // text as it is.
            if (fields.fieldType == "systemSelect") {
                if (!fields.defaultValue.isNullOrEmpty()) {
                    val dics = BasicDataHelper.getSystemSelect(fields.dicName)
                    for (dic in dics) {
                        if (dic.value == fields.defaultValue) {
                            fields.defaultValue = dic.label
                            fields.submitValue = dic.value
                        }
                    }
                    // Returning skips the copy below, so an unmatched code leaves submitValue
                    // unchanged.
                    return
                }
            }
            fields.submitValue = fields.defaultValue
        }
    }

    /**
     * 获取时间
     */
    private fun getDate(format: String?, day: Int, hour: Int, minute: Int): String {
        // Offsets the current time by days, hours and minutes. Calendar carries overflow forward,
        // so 23:45 plus 30 minutes becomes 00:15 the next day.
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        calendar.add(Calendar.DATE, day)
        calendar.add(Calendar.HOUR, hour)
        calendar.add(Calendar.MINUTE, minute)
        val dateFormat = SimpleDateFormat(format, Locale.CHINA)
        return dateFormat.format(calendar.time)
    }

    /**
     * 检测校验
     */
    fun checkData(fields: Fields): Boolean {
        //检测规则
        if (!fields.rules.isNullOrEmpty()) {
            // Rules run in list order. The first failure shows a toast and returns false, so each
            // call shows at most one message.
            for (ruleId in fields.rules!!) {
                when (ruleId) {
                    "required" -> {
                        // required is the only rule that fails on an empty value. The format rules
                        // below accept an empty submitValue, so optional fields may stay blank.
                        if (fields.submitValue.isNullOrEmpty()) {
                            ToastUtil.showShort(fields.fieldCustomTitle + "不能为空")
                            return false
                        }
                    }
                    "checkMobile" -> {
                        if (!fields.submitValue.isNullOrEmpty()) {
                            if (!RegxUtil.isPhone(fields.submitValue)) {
                                ToastUtil.showShort(fields.fieldCustomTitle + "输入错误")
                                return false
                            }
                        }
                    }
                    "checkIdCard" -> {
                        if (!fields.submitValue.isNullOrEmpty()) {
                            if (!RegxUtil.isIdNum(fields.submitValue)) {
                                ToastUtil.showShort(fields.fieldCustomTitle + "输入错误")
                                return false
                            }
                        }
                    }
                    "checkPlateNumber" -> {
                        if (!fields.submitValue.isNullOrEmpty()) {
                            if (!RegxUtil.isPlateNum(fields.submitValue)) {
                                ToastUtil.showShort(fields.fieldCustomTitle + "输入错误")
                                return false
                            }
                        }
                    }
                }
            }
        }
        // After the named rules, each regExpTextArray entry must match the whole non-empty
        // submitValue, since matches() is used rather than find(). dic.value is the pattern and
        // dic.label is the message shown on failure.
        if (!fields.regExpTextArray.isNullOrEmpty() && !fields.submitValue.isNullOrEmpty()) {
            for (dic in fields.regExpTextArray!!) {
                // The pattern is compiled on every call. An invalid expression in dic.value throws
                // PatternSyntaxException instead of returning false.
                val pattern = Pattern.compile(dic.value)
                val matcher: Matcher = pattern.matcher(fields.submitValue)
                if (!matcher.matches()) {
                    ToastUtil.showShort(dic.label)
                    return false
                }
            }
        }
        // True when every rule and pattern passed, or when the field has none.
        return true
    }

    /**
     * 点击事件
     */
    private fun itemClick() {
        // Hides the keyboard first so it does not cover the picker or dialog.
        SoftKeyboardUtil.hideSoftInput(mActivity)
        // Types without a case here, such as plain text rows, do nothing on click.
        when (fields?.fieldType) {
            "staticSelect" -> {
                showSelectDialog(fields?.dic)
            }
            "date" -> {
                // Date-only picker. The chosen text is both shown and submitted, and only the
                // clicked row is redrawn.
                PickerUtil.showDateTimePicker(
                    mActivity,
                    { date, _ ->
                        fields?.defaultValue = date
                        fields?.submitValue = date
                        adapter.notifyItemRangeChanged(position, 1)
                    },
                    "yyyy-MM-dd",
                    true,
                    true,
                    true, false, false, false
                ).show()
            }
            "datetime" -> {
                // Same flow as the date picker, but the format includes hours, minutes and
                // seconds.
                PickerUtil.showDateTimePicker(
                    mActivity,
                    { date, _ ->
                        fields?.defaultValue = date
                        fields?.submitValue = date
                        adapter.notifyItemRangeChanged(position, 1)
                    },
                    "yyyy-MM-dd HH:mm:ss",
                    true,
                    true,
                    true,
                    true, true, true
                ).show()
            }
            "address" -> {
                selectAddress()
            }
            "systemSelect" -> {
                showSelectDialog(BasicDataHelper.getSystemSelect(fields?.dicName))
            }
            "remoteSelect" -> {
                // The search dialog receives dicName and the subclass's social credit code.
                var dialog = ManualSearchDialog(mActivity, fields?.dicName, getSocialCreditCode())
                dialog.show()
                dialog.setOnSelectedListener(object : OnSelectedListener<Dic> {
                    // The chosen label and value go into the row at position as read when the
                    // callback fires.
                    override fun onSelected(item: Dic) {
                        (adapter.data[position] as Fields).defaultValue = item.label
                        (adapter.data[position] as Fields).submitValue = item.value
                        adapter.notifyItemRangeChanged(position, 1)
                    }
                })
            }
        }
    }

    /**
     * 右边点击事件
     */
    private fun rightViewClick() {
        // Dispatches on fieldName: the two phone rows offer a call and the two address rows open
        // the map. getDataMap must return non-null here or the !! throws.
        when (fields?.fieldName) {
            "consignerContactTel" -> {
                val map: HashMap<String, Any?> = getDataMap()!!
                // The number comes from the data map, not from the row's own value.
                val tel = map["consignerContactTel"]?.toString() ?: ""
                showTelDialog(tel)
            }
            "recipientContactTel" -> {
                val map: HashMap<String, Any?> = getDataMap()!!
                val tel = map["recipientContactTel"]?.toString() ?: ""
                showTelDialog(tel)
            }
            "consignerAddress" -> {
                val map: HashMap<String, Any?> = getDataMap()!!
                //公司名称
                val title: String? = map["consignerCompanyName"]?.toString()
                //纬度
                val latitude: Double =
                    (map["consignerGeoLatitude"]?.toString()
                        ?: "0.0").toDouble()
                //经度
                val longtiude: Double =
                    (map["consignerGeoLongitude"]?.toString()
                        ?: "0.0").toDouble()
                if (latitude == 0.0 || longtiude == 0.0) {
                    ToastUtil.showShort("暂无位置信息")
                } else {
                    showLocationInfo(title, latitude, longtiude)
                }
            }
            "recipientAddress" -> {
                // Same handling as the consigner case, using the recipient keys.
                val map: HashMap<String, Any?> = getDataMap()!!
                //公司名称
                val title: String? = map["recipientCompanyName"]?.toString()
                //纬度
                val latitude: Double =
                    (map["recipientGeoLatitude"]?.toString() ?: "0.0").toDouble()
                //经度
                val longtiude: Double =
                    (map["recipientGeoLongitude"]?.toString() ?: "0.0").toDouble()
                if (latitude == 0.0 || longtiude == 0.0) {
                    ToastUtil.showShort("暂无位置信息")
                } else {
                    showLocationInfo(title, latitude, longtiude)
                }
            }
        }
    }

    /**
     * 获取界面参数
     */
    abstract fun getDataMap(): HashMap<String, Any?>?

    /**
     * 社会信用代码
     */
    abstract fun getSocialCreditCode(): String?

    /**
     * 位置导航
     */
    private fun showLocationInfo(
        title: String?,
        latitude: Double?,
        longtiude: Double?
    ) {
        // Hands the title and both coordinates to MapActivity as extras.
        val intent = Intent(mActivity, MapActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("latitude", latitude)
        intent.putExtra("longitude", longtiude)
        startActivity(intent)
    }

    /**
     * 拨打电话
     */
    private fun showTelDialog(tel: String?) {
        // An empty number only shows a toast. Otherwise CALL_PHONE is requested before the confirm
        // dialog appears.
        if (TextUtils.isEmpty(tel)) {
            ToastUtil.showShort("暂无电话号码")
        } else {
            XXPermissions.with(mActivity).permission(Permission.CALL_PHONE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        // The dialog appears only when every requested permission was granted. A
                        // partial grant does nothing.
                        if (all) {
                            THDialog(mActivity).setTitle("提示").setMessage("是否拨打$tel")
                                .setCancel("取消")
                                .setSubmit("拨打")
                                .setOnMessageListener(object : OnMessageDialogListener {
                                    override fun onYesListenr() {
                                        // ACTION_CALL places the call directly, which is why
                                        // CALL_PHONE is requested beforehand.
                                        val intent = Intent("android.intent.action.CALL")
                                        val data = Uri.parse("tel:$tel")
                                        intent.data = data
                                        startActivity(intent)
                                    }

                                    // Cancelling just closes the dialog.
                                    override fun onNoListener() {}
                                }).showDialog()
                        }
                    }

                    // A denial only shows a toast; the call is not attempted.
                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                        ToastUtil.showShort("权限未获取")
                    }
                })
        }
    }

    /**
     * 查看图片
     */
    private fun showImageView() {
        // Shows the row's defaultValue as a single image. Both callers reach this only after
        // checking that the value is non-empty, so the !! holds.
        ImagePreview.getInstance().setContext(mActivity).setEnableDragClose(true)
            .setEnableUpDragClose(true)
            .setShowCloseButton(true)
            .setShowDownButton(false)
            .setImage(fields?.defaultValue!!)
            .start()
    }

    /**
     * 显示选择弹框
     */
    private fun showSelectDialog(dics: List<Dic>?) {
        // A null or empty list opens nothing.
        if (dics.isNullOrEmpty()) return
        // Labels keep dictionary order, so the picked index maps back to the same Dic for both
        // label and value.
        val options: MutableList<String?> = ArrayList()
        for (dic in dics) {
            options.add(dic.label)
        }
        //显示内置数据选择
        PickerUtil.showOptionPicker(
            mActivity,
            options
        ) { _, index ->
            fields?.defaultValue = dics[index].label
            fields?.submitValue = dics[index].value
            adapter.notifyItemRangeChanged(position, 1)
        }.show()
    }

    /**
     * 选择地址
     */
    private fun selectAddress() {
        // The shown text and the submitted value are the same string built from the picked levels.
        PickerUtil.showAddressPicker(mActivity, "100000", object : PickerUtil.AddressPickerLinstener {
            override fun onAddress(
                addre: String?,
                province: JsonBean,
                city: JsonBean.City,
                area: JsonBean.City.Area
            ) {
                // Stops at the most specific real level. A nationwide choice stands alone, an
                // all-cities choice gives the province only, an all-areas choice gives province
                // and city, and otherwise all three are joined with spaces.
                val address =
                    if (TextUtils.equals(
                            province.name,
                            "全国"
                        )
                    ) province.name else if (TextUtils.equals(
                            city.name,
                            "全部"
                        )
                    ) province.name else if (TextUtils.equals(
                            area.name,
                            "全部"
                        )
                    ) province.name + " " + city.name else province.name + " " + city.name + " " + area.name
                fields?.defaultValue = address
                fields?.submitValue = address
                adapter.notifyItemRangeChanged(position, 1)
            }

            // The two-argument overload is left empty, so only the full province/city/area
            // callback updates the row.
            override fun onAddress(address: String?, area: JsonBean.City.Area) {}
        })
    }

    /**
     * 多选照片
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEvent(event: HashMap<String, Any?>) {
        // Handles the map event for a multi-image row. The map must carry data as Fields and
        // position as Int, or the casts throw. Setting iMultipleImg makes the results append to
        // the row's lists.
        if (event["event"] == "multipleImg") {
            val fields = event["data"] as Fields
            position = event["position"] as Int
            iMultipleImg = true //多个图片
            // Uses the event's Fields, not the last clicked row, with the same first-entry rule as
            // single images.
            if (!fields.uploadImgMethod.isNullOrEmpty()) {
                if (fields.uploadImgMethod!![0] == "camera") {
                    startCamera()
                }
                if (fields.uploadImgMethod!![0] == "cameraGallery") {
                    startPhoto()
                }
            } else {
                showSimpleBottomSheetList()
            }
        }
    }

    /**
     * 底部弹框
     */
    private fun showSimpleBottomSheetList() {
        // Items are added in order, so index 0 is the camera and index 1 the gallery. The
        // listener's position parameter shadows the row index property.
        val builder = QMUIBottomSheet.BottomListSheetBuilder(mActivity)
        builder.setGravityCenter(true)
            .setSkinManager(QMUISkinManager.defaultInstance(mActivity))
            .setAddCancelBtn(true)
            .setAllowDrag(false)
            .setNeedRightMark(false)
            .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                dialog.dismiss()
                if (position == 0) {
                    startCamera()
                } else if (position == 1) {
                    startPhoto()
                }
            }
        builder.addItem("拍摄")
        builder.addItem("从手机相册选择")
        builder.build().show()
    }

    /**
     * 选择照片
     */
    private fun startPhoto() {
        // Multi-image rows allow up to 99 picks and single rows allow 1. The result returns as
        // REQUEST_PHOTO.
        val selectCount = if (iMultipleImg) 99 else 1
        ImageSelector.builder()
            .useCamera(false) // 设置是否使用拍照
            .setSingle(false) //设置是否单选
            .setMaxSelectCount(selectCount) // 图片的最大选择数量
            .canPreview(true) //是否可以预览图片
            .start(this, REQUEST_PHOTO)
    }

    /**
     * 拍照
     */
    private fun startCamera() {
        // Camera permission is requested first, and only a full grant opens the camera.
        XXPermissions.with(mActivity).permission(Permission.CAMERA)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all) {
                        // A fresh file name based on the current millis is kept in imgPath. The
                        // camera writes to EXTRA_OUTPUT and returns no path, so onActivityResult
                        // finds the photo through imgPath.
                        imgPath = FileUtil.getExternalFilesDir() +
                                "/image/" + System.currentTimeMillis() + ".jpg"
                        //打开拍照
                        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        //启动相机程序
                        if (Build.VERSION.SDK_INT < 24) {
                            // Below API 24 a plain file URI is passed to the camera app.
                            cameraIntent.putExtra(
                                MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(File(imgPath!!))
                            )
                        } else {
                            // From API 24 on, handing a file URI to another app throws
                            // FileUriExposedException, so a FileProvider content URI is used. Its
                            // authority must match the provider declared in the manifest.
                            cameraIntent.putExtra(
                                MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                                    mActivity, "com.evbetor.driver.fileProvider"
                                    , File(imgPath!!)
                                )
                            )
                        }
                        startActivityForResult(cameraIntent, REQUEST_CAMERA)
                    }
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    ToastUtil.showShort("权限未获取")
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, so the row keeps its earlier value.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // The camera result is the file at imgPath, wrapped in a one-item list so it goes
                // through the same compression path as gallery picks.
                REQUEST_CAMERA -> {
                    val images = ArrayList<String>()
                    images.add(imgPath!!)
                    compression(images)
                }
                REQUEST_PHOTO -> {
                    //选择图片
                    val images = data?.getStringArrayListExtra(ImageSelector.SELECT_RESULT)
                    // The selector returns the chosen paths under SELECT_RESULT, and compression
                    // then fills the row.
                    compression(images!!)
                }
                TRIP_CARD -> {
                    // The web page returns a TripCard parcelable whose img is both shown and
                    // submitted. Once that value is non-empty, the next certificate click previews
                    // the image instead of reopening the page.
                    tripCard = data!!.getParcelableExtra("tripCard")!!
                    (adapter.data[position] as Fields).defaultValue = tripCard.img
                    (adapter.data[position] as Fields).submitValue = tripCard.img
                    adapter.notifyItemRangeChanged(position, 1)
                }
            }
        }
    }

    /**
     * 压缩图片
     */
    private fun compression(imageList: ArrayList<String>) {
        //处理数据
        val mResult = ArrayList<String>()
        // Luban compresses each path and calls onSuccess once per file. Empty paths and .gif files
        // are filtered out before compression.
        Luban.with(mActivity)
            .load(imageList).filter { path ->
                !(TextUtils.isEmpty(path) || path.lowercase(Locale.getDefault())
                    .endsWith(".gif"))
            }
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                    showLoadingDialog(getString(R.string.loading), false)
                }

                override fun onSuccess(file: File) {
                    // 压缩成功后调用，返回压缩后的图片文件
                    mResult.add(file.path)
                    // Results are collected until their count equals the input count, and only
                    // then is the row updated. For example, three photos fire onSuccess three
                    // times and only the third call applies them.
                    if (mResult.size == imageList.size) {
                        hideLoadingDialog()
                        // Multi-image rows append every compressed path to both lists. Single rows
                        // take the path of the file that completed the set.
                        if (iMultipleImg) {
                            (adapter.data[position] as Fields).defaultValueList.addAll(
                                mResult
                            )
                            (adapter.data[position] as Fields).submitValueList.addAll(
                                mResult
                            )
                            adapter.notifyItemChanged(position)
                        } else {
                            (adapter.data[position] as Fields).defaultValue = file.path
                            (adapter.data[position] as Fields).submitValue = file.path
                            adapter.notifyItemRangeChanged(position, 1)
                        }
                    }
                }

                // On failure the loading dialog is closed and the error message is toasted,
                // leaving the row unchanged.
                override fun onError(e: Throwable?) {
                    hideLoadingDialog()
                    ToastUtil.showShort(e?.message)
                }
            })
            .launch()
    }

    /**
     * Unregisters before calling super, pairing with the registration in initViewAndData.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Request codes that let onActivityResult tell camera, gallery and certificate results apart.
     */
    companion object {
        //相机
        private const val REQUEST_CAMERA = 1000

        //相册
        private const val REQUEST_PHOTO = 1001

        //行驶证
        private const val TRIP_CARD = 1002
    }
}
