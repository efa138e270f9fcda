/*
 * Base screen for forms built from a list of Fields rows shown by a TemplateAdapter; subclasses
 * supply the record to prefill from and a social credit code. Taps on a row are routed by view id
 * to pickers, dialogs, the camera, the gallery or a web page, and every result is written into
 * that row's defaultValue (shown) and submitValue (sent) before only that row is refreshed. The
 * fields and position members remember the row being edited, so later callbacks and
 * onActivityResult know where to write, and iMultipleImg decides whether images are appended to
 * lists or replace a single value. initViewAndData must run before initClick, because it creates
 * the adapter and registers for EventBus; onDestroy unregisters. Subclasses call setDefaultValue
 * to seed each field and checkData to check it before submitting.
 */
package com.evbetor.driver.mvp.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.core.content.FileProvider
import cc.shinichi.library.ImagePreview
import com.donkingliang.imageselector.utils.ImageSelector
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.evbetor.baselib.base.BaseActivity1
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
import com.evbetor.driver.mvp.ui.adapter.TemplateAdapter
import com.evbetor.driver.mvp.ui.dialog.ManualSearchDialog
import com.evbetor.driver.mvp.ui.dialog.PlateKeyboardDialog
import com.evbetor.driver.mvp.ui.dialog.THDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/**
 * 模板基本类
 */
abstract class BaseTemplateActivity : BaseActivity1() {

    /**
     * Record used to prefill fields by fieldName and read by rightViewClick for coordinates and
     * phone numbers; null or empty makes setDefaultValue build defaults from each field's own
     * configuration, while rightViewClick asserts it non-null.
     */
    abstract fun getDataMap(): Map<String, Any?>?

    abstract fun getSocialCreditCode(): String?

    lateinit var adapter: TemplateAdapter

    /**
     * True only while an image request comes from the multipleImg event; it raises the gallery
     * limit to 99 and makes compression append to the row's lists.
     */
    private var iMultipleImg = false
    /**
     * Adapter index of the row being edited, written before any picker or activity is opened so
     * the async result lands on that same row.
     */
    private var position = 0
    /**
     * Output file handed to the camera, read back when the REQUEST_CAMERA result arrives.
     */
    private var imgPath: String? = null
    /**
     * Row last tapped through the click listener; the multipleImg event does not change it.
     */
    private var fields: Fields? = null
    /**
     * Last trip card returned by the web page; its img becomes the row value.
     */
    var tripCard: TripCard? = null

    /**
     * Request codes that onActivityResult uses to tell camera, gallery and trip card results
     * apart.
     */
    companion object {
        private const val REQUEST_CAMERA = 1000
        private const val REQUEST_PHOTO = 1001
        private const val TRIP_CARD = 1002
    }

    /**
     * The adapter exists only after this runs, so initClick and every callback that touches
     * adapter depend on it.
     */
    override fun initViewAndData() {
        EventBus.getDefault().register(this)
        adapter = TemplateAdapter()
    }

    /**
     * Wires one listener for all child views of a row and dispatches by the id of the tapped view.
     */
    override fun initClick() {
        // Only these ids reach the listener below; other child views of a row are not clickable
        // through it.
        adapter.addChildClickViewIds(R.id.rlItem, R.id.ivCamera, R.id.iv_right_img, R.id.et_content, R.id.llTripCard)
        adapter.setOnItemChildClickListener { _, view, position ->
            fields = adapter.data[position] as Fields
            // Saved before dispatching so later pickers and activity results update this row.
            this.position = position
            when (view.id) {
                R.id.rlItem -> {
                    // ALL_DISABLE blocks the row editor entirely; VALUE_DISABLE blocks it only
                    // once a value exists, so an empty field can still be filled.
                    if (fields!!.enableEdit == "ALL_DISABLE") {
                        return@setOnItemChildClickListener
                    } else if (fields!!.enableEdit == "VALUE_DISABLE") {
                        if (!fields!!.defaultValue.isNullOrEmpty()) {
                            return@setOnItemChildClickListener
                        }
                    }
                    // Opens the editor that matches the row's fieldType.
                    itemClick()
                }
                // Right icon actions depend on fieldName, not on fieldType.
                R.id.iv_right_img -> rightViewClick()
                R.id.ivCamera -> {
                    // Reset because an earlier multipleImg event may have left multi-image mode
                    // on.
                    iMultipleImg = false
                    // An existing value is treated as an image and previewed instead of replaced.
                    if (!fields?.defaultValue.isNullOrEmpty()){
                        showImageView()
                    }else{
                        val uploadImgMethod = fields?.uploadImgMethod
                        if (!uploadImgMethod.isNullOrEmpty()) {
                            // Only the first entry of uploadImgMethod is read; a value other than
                            // camera or cameraGallery opens nothing.
                            if (uploadImgMethod[0] == "camera") {
                                startCamera()
                            }
                            if (uploadImgMethod[0] == "cameraGallery") {
                                startPhoto()
                            }
                        }else{
                            // With no configured method the user chooses between camera and
                            // gallery.
                            showSimpleBottomSheetList()
                        }
                    }
                }
                R.id.et_content ->{
                    // Only the carNo field swaps in the plate keyboard dialog; other text fields
                    // keep the normal input.
                    if (TextUtils.equals(fields!!.fieldName,"carNo")){
                        val dialog = PlateKeyboardDialog(mActivity, view as EditText)
                        dialog.show()
                    }
                }
                R.id.llTripCard->{
                    if (fields?.defaultValue.isNullOrEmpty()){
                        // The token is placed after a Bearer prefix and the phone comes from
                        // user_name's username before both go into the page address.
                        val access_token = UserManager.getInstance().user.access_token
                        val phone = UserManager.getInstance().user.user_name
                        val url = String.format(
                            "https://hybrid.webapp.example/fycx/?token=Bearer %s&phone=%s",
                            access_token,
                            phone?.username
                        )
                        val intent = Intent(mActivity,WebTitleActivity::class.java)
                        intent.putExtra("title",fields?.fieldCustomTitle)
                        intent.putExtra("url",url)
                        // The page's answer is handled in onActivityResult under TRIP_CARD.
                        startActivityForResult(intent,TRIP_CARD)
                    }else{
                        // A trip card already chosen is shown as an image instead of reopening the
                        // page.
                        showImageView()
                    }
                }
            }
        }
    }

    /**
     * 设置默认值
     */
    fun setDefaultValue(fields: Fields) {
        // Uses the subclass's record, so the mode chosen below depends on whether getDataMap
        // returns data.
        setDefaultValue(fields, getDataMap())
    }

    /**
     * 设置默认值
     */
    fun setDefaultValue(fields: Fields, dataMap: Map<String, Any?>?) {
        // No record means a new form, so values come from the field configuration; otherwise
        // values are copied from the record by fieldName.
        if (dataMap.isNullOrEmpty()) {
            when (fields.fieldType) {
                "date", "datetime" -> {
                    // Without a defaultValueType the configured defaultValue is kept as is and
                    // still copied to submitValue below.
                    if (!fields.defaultValueType.isNullOrEmpty()) {
                        // Starts empty, so a defaultValueType not matched below clears
                        // defaultValue to an empty string.
                        var date = ""
                        when (fields.defaultValueType) {
                            "current" ->
                                date = if (fields.fieldType == "date") {
                                    // Date fields get only the day, datetime fields the day plus
                                    // the time of day.
                                    SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(System.currentTimeMillis())
                                } else {
                                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis())
                                }
                            "1h" -> date = getDate(if (fields.fieldType == "date") "yyyy-MM-dd" else "yyyy-MM-dd HH:mm:ss", 0, 1, 0)
                            "2h" -> date = getDate(if (fields.fieldType == "date") "yyyy-MM-dd" else "yyyy-MM-dd HH:mm:ss", 0, 2, 0)
                            "3h" -> date = getDate(if (fields.fieldType == "date") "yyyy-MM-dd" else "yyyy-MM-dd HH:mm:ss", 0, 3, 0)
                            "0.5h" -> date = getDate(if (fields.fieldType == "date") "yyyy-MM-dd" else "yyyy-MM-dd HH:mm:ss", 0, 0, 30)
                            "long" -> date = if (fields.fieldType == "date") {
                                "9999-12-31"
                            } else {
                                "9999-12-31 23:59:59"
                            }
                            "custom" -> date = getDate(if (fields.fieldType == "date") "yyyy-MM-dd" else "yyyy-MM-dd HH:mm:ss",
                                    fields.defaultValue!!.split("_")[0].toInt(),
                                    fields.defaultValue!!.split("_")[1].toInt(),
                                    0)
                            "day232359" -> date = if (fields.fieldType == "date") {
                                // Date fields get today; datetime fields get today with an
                                // end-of-day time appended.
                                SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(System.currentTimeMillis())
                            } else {
                                SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(System.currentTimeMillis()) + " 23:59:59"
                            }
                        }
                        // Worked case for custom: defaultValue "2_3" read as days_hours at 10:00
                        // on the 5th gives 13:00 on the 7th; hour offsets can also move a date
                        // field to the next day, e.g. 1h at 23:30.
                        fields.defaultValue = date
                    }
                    // Runs for every date and datetime field, whether or not a defaultValueType
                    // was set.
                    fields.submitValue = fields.defaultValue //默认值相当于提交值
                }
                "systemSelect" -> {
                    // defaultValue holds a stored code; a matching dictionary entry turns it into
                    // the displayed label and keeps the code as submitValue, while no match leaves
                    // submitValue untouched.
                    for (dic in BasicDataHelper.getSystemSelect(fields.dicName)) {
                        if (dic.value == fields.defaultValue) {
                            fields.defaultValue = dic.label
                            fields.submitValue = dic.value
                        }
                    }
                }
                "staticSelect" -> if (!fields.defaultValue.isNullOrEmpty() && !fields.dic.isNullOrEmpty()) {
                    // Same code-to-label mapping, but against the field's own dic list and only
                    // when both the value and the list are present.
                    for (dic in fields.dic!!) {
                        if (dic.value == fields.defaultValue) {
                            fields.defaultValue = dic.label
                            fields.submitValue = dic.value
                        }
                    }
                }
            }
        } else {
            //初始化数据
            if (dataMap.containsKey(fields.fieldName)) {
                // A key holding null becomes an empty string; keys absent from the record keep the
                // configured defaultValue.
                fields.defaultValue = dataMap[fields.fieldName]?.toString() ?: ""
            }
            //数据字段集中明文回显
            if (fields.fieldType == "systemSelect" && !fields.defaultValue.isNullOrEmpty()) {
                // Values from the record are codes, so they are turned into labels for display.
                for (dic in BasicDataHelper.getSystemSelect(fields.dicName)) {
                    if (dic.value == fields.defaultValue) {
                        fields.defaultValue = dic.label
                        fields.submitValue = dic.value
                    }
                }
                // Returning here keeps the next line from overwriting the code in submitValue with
                // the label.
                return
            }
            // Other types submit exactly what is displayed.
            fields.submitValue = fields.defaultValue //默认值相当于提交值
        }
    }

    /**
     * Offsets the current time by days, hours and minutes and formats it; e.g. 0, 0, 30 at 12:45
     * gives 13:15.
     */
    private fun getDate(pattern: String, day: Int, hour: Int, minute: Int): String {
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        calendar.add(Calendar.DATE, day)
        calendar.add(Calendar.HOUR, hour)
        calendar.add(Calendar.MINUTE, minute)
        // Locale.CHINA fixes the digits and format independently of the device locale.
        return SimpleDateFormat(pattern, Locale.CHINA).format(calendar.time)
    }

    /**
     * 字段校验
     */
    fun checkData(fields: Fields): Boolean {
        // Rules run in list order and the first failure shows a toast and returns false; format
        // rules skip empty values, so only required rejects a blank field, and unknown rule names
        // are ignored.
        if (!fields.rules.isNullOrEmpty()) {
            for (rule in fields.rules!!) {
                when (rule) {
                    "required" -> if (fields.submitValue.isNullOrEmpty()) {
                        // The toast names the field by its custom title.
                        ToastUtil.showShort(fields.fieldCustomTitle + "不能为空")
                        return false
                    }
                    "checkMobile" -> if (!fields.submitValue.isNullOrEmpty() && !RegxUtil.isPhone(fields.submitValue)) {
                        ToastUtil.showShort(fields.fieldCustomTitle + "输入错误")
                        return false
                    }
                    "checkIdCard" -> if (!fields.submitValue.isNullOrEmpty() && !RegxUtil.isIdNum(fields.submitValue)) {
                        ToastUtil.showShort(fields.fieldCustomTitle + "输入错误")
                        return false
                    }
                    "checkPlateNumber" -> if (!fields.submitValue.isNullOrEmpty() && !RegxUtil.isPlateNum(fields.submitValue)) {
                        ToastUtil.showShort(fields.fieldCustomTitle + "输入错误")
                        return false
                    }
                }
            }
        }
        // A non-empty submitValue must match each pattern whole; the first miss shows that entry's
        // label as the message.
        if (!fields.regExpTextArray.isNullOrEmpty() && !fields.submitValue.isNullOrEmpty()) {
            for (dic in fields.regExpTextArray!!) {
                // Each entry carries the pattern in value and the error message in label; value
                // must be non-null.
                val pattern = Pattern.compile(dic.value!!)
                val matcher = pattern.matcher(fields.submitValue)
                if (!matcher.matches()) {
                    ToastUtil.showShort(dic.label)
                    return false
                }
            }
        }
        // Reached only when every rule and every pattern passed.
        return true
    }

    /**
     * Handles only events whose event key is multipleImg; the map must carry the row Fields under
     * data and an Int under position, or the casts throw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEvent(map: HashMap<String?, Any?>) {
        if (map["event"] == "multipleImg") {
            val fields = map["data"] as Fields
            position = map["position"] as Int
            // Makes the gallery allow many images and makes compression append to the row's lists.
            iMultipleImg = true
            val uploadImgMethod = fields.uploadImgMethod
            if (!uploadImgMethod.isNullOrEmpty()) {
                if (uploadImgMethod[0] == "camera") {
                    startCamera()
                }
                if (uploadImgMethod[0] == "cameraGallery") {
                    startPhoto()
                }
            }else{
                showSimpleBottomSheetList()
            }
        }
    }

    /**
     * Previews the tapped row's defaultValue as an image; the value must be non-null.
     */
    private fun showImageView() {
        ImagePreview
                .getInstance()
                .setContext(mActivity)
                .setEnableDragClose(true) // 是否启用上拉/下拉关闭
                .setEnableUpDragClose(true) // 是否启用上拉关闭
                .setShowCloseButton(true) //是否显示关闭页面按钮
                .setShowDownButton(false) // 是否显示下载按钮
                .setImage(fields!!.defaultValue!!)
                .start()
    }

    /**
     * Hides the keyboard first so it does not cover the picker; field types not listed here open
     * nothing.
     */
    private fun itemClick() {
        SoftKeyboardUtil.hideSoftInput(mActivity)
        when (fields?.fieldType) {
            "systemSelect" -> showSelectDialog(BasicDataHelper.getSystemSelect(fields?.dicName))
            "staticSelect" -> showSelectDialog(fields?.dic)
            "datetime" -> {
                // Both date pickers write the chosen text as shown and submitted value and refresh
                // only the edited row.
                val datetime = PickerUtil.showDateTimePicker(mActivity,
                    { date: String?, _: View? ->
                        fields?.defaultValue =date
                        fields?.submitValue = date //默认值相当于提交值
                        adapter.notifyItemRangeChanged(position,1)
                    },
                    "yyyy-MM-dd HH:mm:ss",
                    true, true, true, true, true, true)
                datetime.show()
            }
            "date" -> {
                // Same as datetime but formats to the day only and passes false for the last three
                // flags.
                val date = PickerUtil.showDateTimePicker(mActivity,
                    { date: String?, _: View? ->
                        fields?.defaultValue = date
                        fields?.submitValue = date //默认值相当于提交值
                        adapter.notifyItemRangeChanged(position,1)
                    },
                    "yyyy-MM-dd",
                    true, true, true, false, false, false)
                date.show()
            }
            "remoteSelect" -> {
                // Remote search uses dicName and the subclass's social credit code.
                val dialog = ManualSearchDialog(mActivity,fields?.dicName,getSocialCreditCode())
                dialog.show()
                // The choice is written through adapter.data at the saved position, not through
                // the fields member.
                dialog.setOnSelectedListener(object : OnSelectedListener<Dic>{
                    override fun onSelected(element: Dic) {
                        (adapter.data[position] as Fields).defaultValue = element.label
                        (adapter.data[position] as Fields).submitValue = element.value //默认值相当于提交值
                        adapter.notifyItemRangeChanged(position,1)
                    }
                })
            }
            "address" -> selectAddress()
        }
    }

    /**
     * Actions for the right icon of known address and phone fields; getDataMap must return
     * non-null here.
     */
    private fun rightViewClick() {
        when (fields?.fieldName) {
            "consignerAddress" -> { //发运地地址
                val title = getDataMap()!!["consignerCompanyName"]?.toString()
                // A missing coordinate defaults to "0.0", and zero in either coordinate counts as
                // no location, so a toast is shown and the map is not opened.
                val latitude = getDataMap()!!["consignerGeoLatitude"]?.toString()?:"0.0"
                val longtiude = getDataMap()!!["consignerGeoLongitude"]?.toString()?:"0.0"
                if (latitude.toDouble() == 0.0 || longtiude.toDouble() == 0.0) {
                    ToastUtil.showShort("暂无位置信息")
                    return
                }
                showLocationInfo(title, latitude.toDouble(), longtiude.toDouble())
            }
            "consignerContactTel" ->  //发运地电话
                showTelDialog(getDataMap()!!["consignerContactTel"]?.toString() ?: "")
            "recipientAddress" -> { //收运地地址
                // Same checks as the sender side, but the company name is used as the map title.
                val address = getDataMap()!!["recipientCompanyName"]?.toString()
                val latitude = getDataMap()!!["recipientGeoLatitude"]?.toString()?:"0.0"
                val longtiude = getDataMap()!!["recipientGeoLongitude"]?.toString()?:"0.0"
                if (latitude.toDouble() == 0.0 || longtiude.toDouble() == 0.0) {
                    ToastUtil.showShort("暂无位置信息")
                    return
                }
                showLocationInfo(address, latitude.toDouble(), longtiude.toDouble())
            }
            "recipientContactTel" ->  //收运地电话
                showTelDialog(getDataMap()!!["recipientContactTel"]?.toString() ?: "")
        }
    }

    /**
     * 查看地址位置
     */
    private fun showLocationInfo(title: String?, latitude: Double?, longtiude: Double?) {
        // Opens the map screen with the title and coordinates as extras.
        val intent = Intent(mActivity, MapActivity::class.java)
        intent.putExtra("title", title)
        intent.putExtra("latitude", latitude)
        intent.putExtra("longitude", longtiude)
        startActivity(intent)
    }

    /**
     * 拨号
     */
    private fun showTelDialog(tel: String?) {
        // With no number a toast is shown and no permission is requested.
        if (TextUtils.isEmpty(tel)) {
            ToastUtil.showShort("暂无电话号码")
            return
        }
        // CALL_PHONE is needed because ACTION_CALL dials directly; the confirm dialog appears only
        // when all asked permissions are granted.
        XXPermissions.with(mActivity)
                .permission(Manifest.permission.CALL_PHONE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: List<String>, all: Boolean) {
                        if (all) {
                            val dialog = THDialog(mActivity)
                            dialog.setTitle("提示")
                                    .setMessage("是否拨打$tel")
                                    .setCancel("取消")
                                    .setSubmit("拨打")
                                    .setOnMessageListener(object : OnMessageDialogListener {
                                        override fun onNoListener() {}
                                        override fun onYesListenr() {
                                            val intent = Intent(Intent.ACTION_CALL)
                                            val data = Uri.parse("tel:$tel")
                                            intent.data = data
                                            startActivity(intent)
                                        }
                                    }).showDialog()
                        }
                    }

                    // Any denial only shows a toast.
                    override fun onDenied(permissions: List<String>, never: Boolean) {
                        ToastUtil.showShort("权限未获取")
                    }
                })
    }

    /**
     * 显示select dialog
     */
    private fun showSelectDialog(dicList: List<Dic>?) {
        // A missing or empty dictionary opens nothing.
        if (dicList.isNullOrEmpty()) {
            return
        }
        // Labels keep the order of dicList, so the picked index maps back to the same Dic for its
        // value.
        val list = mutableListOf<String?>()
        for (dic in dicList) {
            list.add(dic.label)
        }
        PickerUtil.showOptionPicker(mActivity, list
        ) { _, index: Int ->
            fields?.defaultValue = dicList[index].label
            fields?.submitValue = dicList[index].value //默认值相当于提交值
            adapter.notifyItemRangeChanged(position,1)
        }.show()
    }

    /**
     * 底部选择上拉弹框
     */
    private fun showSimpleBottomSheetList() {
        // Item 0 is camera and item 1 is gallery, matching the order of addItem below; a cancel
        // button is added too.
        val builder = QMUIBottomSheet.BottomListSheetBuilder(mActivity)
        builder.setGravityCenter(true)
                .setSkinManager(QMUISkinManager.defaultInstance(mActivity))
                .setAddCancelBtn(true)
                .setAllowDrag(false)
                .setNeedRightMark(false)
                .setOnSheetItemClickListener { dialog: QMUIBottomSheet, itemView: View?, position: Int, tag: String? ->
                    dialog.dismiss()
                    // Here position is the sheet item index, which shadows the row position
                    // member.
                    when (position) {
                        0 -> startCamera()
                        1 -> startPhoto()
                    }
                }
        builder.addItem("拍摄")
        builder.addItem("从手机相册选择")
        builder.build().show()
    }

    /**
     * 图片资源
     */
    private fun startPhoto() {
        // 99 in multi-image mode, otherwise 1; the selector is always opened in multi-select mode
        // with that cap.
        val maxCount = if (iMultipleImg) 99 else 1
        ImageSelector.builder()
                .useCamera(false)
                .setSingle(false)
                .setMaxSelectCount(maxCount)
                .canPreview(true)
                .start(this, REQUEST_PHOTO);
    }

    /**
     * 调用系统相机
     */
    private fun startCamera() {
        // Asks for CAMERA first and launches the camera only when all asked permissions are
        // granted.
        XXPermissions.with(mActivity)
                .permission(Manifest.permission.CAMERA)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: List<String>, all: Boolean) {
                        if (all) {
                            // The timestamp gives each photo its own file name.
                            imgPath = FileUtil.getExternalFilesDir() + "/image/" + System.currentTimeMillis() + ".jpg"
                            //跳转到系统相机
                            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            // From API 24 a content Uri from FileProvider is passed; older
                            // versions take a file Uri.
                            if (Build.VERSION.SDK_INT >= 24) {
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity, "com.evbetor.driver.fileProvider", File(imgPath!!))) //指定图片的输出地址
                            } else {
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(imgPath!!)))
                            }
                            startActivityForResult(intent, REQUEST_CAMERA)
                        }
                    }

                    override fun onDenied(permissions: List<String>, never: Boolean) {
                        ToastUtil.showShort("权限未获取")
                    }
                })
    }

    /**
     * Only RESULT_OK is handled, so a cancelled camera, gallery or page leaves the row unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CAMERA -> {
                    //拍照
                    val pathList = ArrayList<String>()
                    // imgPath was set in startCamera just before the camera opened.
                    pathList.add(imgPath!!)
                    compression(pathList)
                }
                REQUEST_PHOTO -> {
                    //相册多图
                    val pathList = data!!.getStringArrayListExtra(ImageSelector.SELECT_RESULT)!!
                    compression(pathList)
                }
                TRIP_CARD->{
                    // The trip card must be present in the result; its img becomes both displayed
                    // and submitted value.
                    tripCard = data!!.getParcelableExtra("tripCard")!!
                    //行程卡回显
                    (adapter.data[position] as Fields).defaultValue = tripCard?.img
                    (adapter.data[position] as Fields).submitValue = tripCard?.img
                    adapter.notifyItemRangeChanged(position,1)
                }
            }
        }
    }

    /**
     * 多图压缩
     */
    private fun compression(imageList: ArrayList<String>) {
        // Collects compressed outputs and writes the row only once their count equals the input
        // count; e.g. three photos are written together on the third onSuccess.
        val list = ArrayList<String>()
        Luban.with(mActivity)
                .load(imageList)
                .filter {
                    var flag = true
                    // Empty paths and .gif files are rejected by the filter.
                    if (TextUtils.isEmpty(it) || it!!.toLowerCase(Locale.getDefault()).endsWith(".gif")) {
                        flag = false
                    }
                    flag
                }.setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                        showLoadingDialog(getString(R.string.loading), false)
                    }

                    override fun onSuccess(file: File) {
                        list.add(file.path)
                        if (list.size == imageList.size) {
                            hideLoadingDialog()
                            // Multi mode appends every output to both lists, which must be
                            // non-null; single mode stores the current file path.
                            if (iMultipleImg) {
                                //多图
                                (adapter.data[position] as Fields).defaultValueList!!.addAll(list)
                                (adapter.data[position] as Fields).submitValueList!!.addAll(list)
                                adapter.notifyItemChanged(position)
                            } else {
                                //单图
                                (adapter.data[position] as Fields).defaultValue = file.path
                                (adapter.data[position] as Fields).submitValue = file.path
                                adapter.notifyItemRangeChanged(position,1)
                            }
                        }
                    }

                    // A failure hides the loading dialog and shows the error message.
                    override fun onError(e: Throwable?) {
                        hideLoadingDialog()
                        ToastUtil.showShort(e?.message)
                    }
                }).launch()
    }

    /**
     * 地址选择器
     */
    private fun selectAddress() {
        // Writes the picked region as text to both displayed and submitted value of the edited
        // row.
        PickerUtil.showAddressPicker(mActivity, "100000", object : PickerUtil.AddressPickerLinstener {
            override fun onAddress(addre: String?, province: JsonBean, city: JsonBean.City, area: JsonBean.City.Area) {
                // A province of 全国, or a city of 全部, gives the province alone; an area of 全部 gives
                // "province city"; otherwise all three joined by spaces.
                val text = if (TextUtils.equals(province.name, "全国")) {
                    province.name
                } else if (TextUtils.equals(city.name, "全部")) {
                    province.name
                } else if (TextUtils.equals(area.name, "全部")) {
                    province.name + " " + city.name
                } else {
                    province.name + " " + city.name + " " + area.name
                }
                fields?.defaultValue = text
                fields?.submitValue = text
                adapter.notifyItemRangeChanged(position,1)
            }

            // This overload is not used by this screen.
            override fun onAddress(address: String?, area: JsonBean.City.Area?) {}
        })
    }

    override fun onDestroy() {
        // Unregisters before the base class tears down, so no events arrive at a destroyed screen.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

}
