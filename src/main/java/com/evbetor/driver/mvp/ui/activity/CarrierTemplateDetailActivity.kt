/*
 * Builds and submits a carrier's form for either the driver's certificates or a vehicle, depending
 * on the "type" extra. getData fetches a template over the network, keeps the first template's
 * field groups in carrierFieldsList, and fills each child field's defaultValue (shown) and
 * submitValue (sent) from a fetched archive map, from the configured defaults or from the
 * logged-in user. Taps on a row store clickData and clickPosition first. Every picker, camera,
 * gallery and compression callback later writes into that stored field and refreshes that one row.
 * submit then reads the same list, validates it, groups the values by dtoName and hands them with
 * the new images to the OSS upload.
 */
package com.evbetor.driver.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.widget.EditText
import androidx.core.content.FileProvider
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import cc.shinichi.library.ImagePreview
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hjq.permissions.Permission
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
import com.evbetor.driver.common.helper.BasicDataHelper
import com.evbetor.driver.common.helper.OssImageHelper
import com.evbetor.driver.common.manager.OssManager
import com.evbetor.driver.mvp.model.entity.Carrier
import com.evbetor.driver.mvp.model.entity.CarrierFields
import com.evbetor.driver.mvp.model.entity.CarrierTemplate
import com.evbetor.driver.mvp.model.entity.Dic
import com.evbetor.driver.mvp.model.entity.Fields
import com.evbetor.driver.mvp.model.entity.PoundImg
import com.evbetor.driver.mvp.model.entity.Url
import com.evbetor.driver.mvp.ui.adapter.CarrierTemplateDetailAdapter
import com.evbetor.driver.mvp.ui.dialog.PlateKeyboardDialog
import kotlinx.android.synthetic.main.activity_carrier_template_detail.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import org.json.JSONObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import rxhttp.async
import rxhttp.wrapper.param.RxBaseHttp
import rxhttp.wrapper.param.RxOssHttp
import rxhttp.wrapper.param.toBaseResponse
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * @DES    承运商模板详情
 */
class CarrierTemplateDetailActivity : BaseActivity1() {

    /**
     * Required extra. Its socialCreditCode names the template file and is sent with every archive
     * request, and its systemFlag picks the receiveType for vehicle updates.
     */
    lateinit var carrier: Carrier
    /**
     * Only the value "certificates" selects driver-certificate mode; any other value selects
     * vehicle mode.
     */
    private lateinit var type: String
    /**
     * Null until getData parses a non-empty template. submit returns at once while it is null or
     * empty, and it reads the edited child fields from this list.
     */
    private var carrierFieldsList: List<CarrierFields>? = null
    /** 是否更新车辆*/
    private var iUpdate: Boolean? = null
    /**
     * Starts as the extra and is the key sent by getVehicleInfoAsync. In vehicle mode it is then
     * overwritten by the fetched "carNo", and that value fills the carNo row.
     */
    var carNo: String? = null // 车牌号
    /**
     * Label shown for the plate color, while carPlateColorValue is the code submitted. After a
     * vehicle fetch the label is looked up again from the code, and it keeps its earlier value
     * when no entry matches.
     */
    private var carPlateColor: String? = null // 车牌颜色
    var carPlateColorValue: String? = null
    /** 车辆类型 */
    private var carType: String? = null
    /**
     * Submitted vehicle type. After a vehicle fetch it equals carType, so the raw value is both
     * shown and sent.
     */
    var carTypeValue: String? = null
    /** 是否化学品 */
    var isHazardous: Boolean? = null

    /**
     * Created in initViewAndData, and dereferenced by initClick and by every picker and
     * compression callback, so those must run after it exists.
     */
    internal lateinit var adapter: CarrierTemplateDetailAdapter
    /** 当前点击的数据 */
    internal var clickData: Fields? = null
    /** 当前点击的位置 */
    internal var clickPosition: Int? = null

    /**
     * Local file that compression reads. startCamera sets it before the camera writes there, and a
     * gallery result sets it before the picked bitmap is saved there.
     */
    private var imgPath: String? = null

    /**
     * Request codes that onActivityResult uses to tell a camera shot from a gallery pick.
     */
    companion object {
        private const val REQUEST_CAMERA = 1000
        private const val REQUEST_PHOTO = 1001
    }

    override fun getLayoutId(): Int = R.layout.activity_carrier_template_detail

    /**
     * Throws if the bundle is null or "carrier" or "type" is absent, because of the !! operators.
     * A missing "iUpdate" reads as false, while a missing "isHazardous" defaults to true.
     */
    override fun getBundleExtras(extras: Bundle?) {
        carrier = extras?.getParcelable("carrier")!!
        type = extras.getString("type")!!
        iUpdate = extras.getBoolean("iUpdate")
        carNo = extras.getString("carNo")
        carPlateColor = extras.getString("carPlateColor")
        carPlateColorValue = extras.getString("carPlateColorValue")
        carType = extras.getString("carType")
        carTypeValue = extras.getString("carTypeValue")
        isHazardous = extras.getBoolean("isHazardous", true)
    }

    /**
     * Sets the title by mode, wires the list to a fresh adapter, then starts the load that fills
     * it.
     */
    override fun initViewAndData() {
        if (iCertificates()) {
            top_bar.setTitle("我的证件")
        } else {
            top_bar.setTitle("我的车辆")
        }

        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener {
            finish()
        }

        btn_submit.setChangeAlphaWhenPress(true)

        recyclerview.layoutManager = LinearLayoutManager(mActivity)
        recyclerview.itemAnimator = DefaultItemAnimator()
        adapter = CarrierTemplateDetailAdapter()
        recyclerview.adapter = adapter

        getData()
    }

    /**
     * True only when the "type" extra was exactly "certificates".
     */
    fun iCertificates(): Boolean {
        return if (type == "certificates") {
            true
        } else {
            false
        }
    }

    /**
     * Only taps on these three child views reach the listener below.
     */
    override fun initClick() {
        adapter.addChildClickViewIds(
            R.id.tv_value,
            R.id.et_content,
            R.id.iv_img
        )
        adapter.setOnItemChildClickListener { _, view, position ->
            clickData = adapter.data[position] as Fields
            // Stored before any dialog opens, because the asynchronous callbacks write the result
            // into this field and refresh this position.
            clickPosition = position
            when (view.id) {
                // 系统自带选择或静态选择
                R.id.tv_value -> {
                    // ALL_DISABLE always blocks the picker. VALUE_DISABLE blocks it only once the
                    // field holds a value, so an empty field can still be filled.
                    if (clickData!!.enableEdit == "ALL_DISABLE") {
                        return@setOnItemChildClickListener
                    }
                    if (clickData!!.enableEdit == "VALUE_DISABLE") {
                        if (!clickData!!.defaultValue.isNullOrEmpty()) {
                            return@setOnItemChildClickListener
                        }
                    }

                    itemClick()
                    return@setOnItemChildClickListener
                }

                // Only the carNo field gets the plate keyboard; other editable fields take no
                // action on tap here.
                R.id.et_content -> {
                    when (clickData!!.fieldName) {
                        "carNo" -> { // 车牌号
                            PlateKeyboardDialog(mActivity, view as EditText).show()
                        }
                    }
                }

                // An empty image field offers camera or gallery. A filled one previews its value,
                // which is either OSS_URL plus the stored name or a local compressed path.
                R.id.iv_img -> { // 图片
                    if (clickData!!.defaultValue.isNullOrEmpty()) {
                        showSimpleBottomSheetList(true, true, false, null, 0, false, false)
                    } else {
                        ImagePreview
                            .getInstance()
                            .setContext(mActivity)
                            .setEnableDragClose(true)
                            .setEnableUpDragClose(true)
                            .setShowCloseButton(true)
                            .setShowDownButton(false)
                            .setImage(clickData!!.defaultValue!!)
                            .start()
                    }
                }
            }
        }

        btn_submit.setOnClickListener {
            submit()
        }
    }

    /**
     * Runs in one coroutine: template, then archive, then field filling, then display. Any thrown
     * error ends in the error callback's toast, and the loading dialog is hidden when the work
     * ends either way.
     */
    private fun getData() {
        // 启动一个协程，协程的生命周期绑定到Activity的生命周期上
        rxLifeScope.launch({
            // 获取随车模版
            val templateData = getTemplateAsync(this).await()
            // The response is a JSON object whose "modelString" holds the template list as a
            // second JSON string, so it is parsed twice.
            val baseResponseDataJSON = JSONObject(templateData)
            val modelString = baseResponseDataJSON.optString("modelString")
            val listTypeToken = object : TypeToken<ArrayList<CarrierTemplate?>?>() {}
            val templateDataResponse = Gson().fromJson<ArrayList<CarrierTemplate>>(modelString, listTypeToken.type)
            if (templateDataResponse.isNullOrEmpty()) {
                ToastUtil.showShort("请联系管理员配置相关模版")
                return@launch
            }
            // 提取出实际的表单字段
            val carrierTemplateFieldList = templateDataResponse[0].fields
            if (carrierTemplateFieldList.isNullOrEmpty()) {
                ToastUtil.showShort("请联系管理员配置相关模版")
                return@launch
            }
            carrierFieldsList = carrierTemplateFieldList

            // 获取司机信息和车辆证件信息
            var userInfoHashMap: HashMap<String?, Any?>? = null
            // Vehicle mode. The request goes out with the carNo from the extras, and the fetched
            // values then replace carNo, the plate color and the vehicle type.
            if (!iCertificates()) {
                userInfoHashMap = getVehicleInfoAsync(this).await()
                userInfoHashMap?.let { userInfoHashMap ->
                    carNo = userInfoHashMap["carNo"] as String?
                    carPlateColorValue = userInfoHashMap["carPlateColor"] as String?
                    BasicDataHelper.getPlateColor().forEach {
                        if (it.value == carPlateColorValue) {
                            carPlateColor = it.label
                        }
                    }
                    carType = userInfoHashMap["carType"] as String?
                    carTypeValue = carType
                    // True only when the value's text is exactly "1". A missing key gives "null"
                    // and so false.
                    isHazardous = userInfoHashMap["isHazardous"].toString() == "1"
                }
            } else {
                // Certificate mode fetches the driver archive and leaves the vehicle fields as
                // they came from the extras.
                userInfoHashMap = getCertificatesAsync(this).await()

            }
            carrierTemplateFieldList.forEach { itemField ->
                val itemDtoName = itemField.dtoName
                // Each top-level field's dtoName picks its nested map out of the response. Without
                // a name or a map, the children fall through to the configured-default branch
                // below.
                val myDtoMap = if (userInfoHashMap != null && !itemDtoName.isNullOrEmpty()) { userInfoHashMap[itemDtoName] as HashMap<String?, Any?>? } else { null }

                itemField.children?.forEach { childField ->
                    // 包括字典 静态 系统自带值
                    if (myDtoMap != null) {
                        val fieldValue = myDtoMap[childField.fieldName]?.toString()
                        // Image values are stored as bare object names. The display value gets the
                        // OSS_URL prefix and the submit value keeps the bare name, so the two
                        // differ, and submit treats that as an unchanged image. An empty fetched
                        // value leaves the configured default in place.
                        if (childField.fieldType == "image") { // 如果是图片，拼接图片Url
                            if (!fieldValue.isNullOrEmpty()) {
                                childField.defaultValue = Url.OSS_URL + fieldValue
                                childField.submitValue = fieldValue
                            }
                        } else {
                            // With no configured default, the fetched value is shown as is. With a
                            // dic, the fetched value (or else the configured default) is shown as
                            // its label. Otherwise the fetched value replaces the configured default.
                            if (childField.defaultValue.isNullOrEmpty()) {
                                // 接口获取不到默认值，此值为回显
                                childField.defaultValue = fieldValue
                                childField.submitValue = childField.defaultValue
                            } else if (!childField.dic.isNullOrEmpty()) {
                                // Example: dic [{value "1", label "是"}] with fetched "1" shows "是"
                                // and submits "1". If nothing matches, both values keep what they
                                // had.
                                val value = fieldValue ?: childField.defaultValue
                                childField.dic?.forEach {
                                    if (it.value == value) {
                                        childField.defaultValue = it.label
                                        childField.submitValue = it.value
                                    }
                                }

                            } else {
                                // 接口有默认值
                                childField.defaultValue = fieldValue
                                childField.submitValue = childField.defaultValue
                            }
                        }
                    } else {
                        // No archive data for this group, so the configured defaults are turned
                        // into display labels or computed dates.
                        when (childField.fieldType) {
                            "systemSelect" -> {
                                // 获取系统字典，使用标签显示
                                val dicList: List<Dic> = BasicDataHelper.getSystemSelect(childField.dicName)
                                // The configured default holds a code. A match replaces it with
                                // the label and sets submitValue to the code. Without a match,
                                // submitValue is not set here.
                                dicList.forEach {
                                    if (it.value == childField.defaultValue) {
                                        childField.defaultValue = it.label
                                        childField.submitValue = it.value
                                    }
                                }
                            }
                            "staticSelect" -> {
                                // 字典静态取字典列表的标签
                                if (!childField.defaultValue.isNullOrEmpty()) {
                                    // Same code-to-label swap as systemSelect, but against the
                                    // field's own dic, and only when a default is configured.
                                    if (!childField.dic.isNullOrEmpty()) {
                                        childField.dic?.forEach {
                                            if (it.value == childField.defaultValue) {
                                                childField.defaultValue = it.label
                                                childField.submitValue = it.value
                                            }
                                        }
                                    }
                                }
                            }
                            "date", "datetime" -> {
                                // With no defaultValueType, the configured default is kept as it
                                // is and copied into submitValue below.
                                if (!childField.defaultValueType.isNullOrEmpty()) {
                                    // yyyy-MM-dd yyyy-MM-dd HH:mm:ss
                                    val pattern =
                                        if (childField.fieldType == "date") "yyyy-MM-dd" else "yyyy-MM-dd HH:mm:ss"
                                    childField.defaultValue = when (childField.defaultValueType) {
                                        "current" -> getDate(pattern, 0, 0, 0) // 当前时间
                                        "day232359" -> if (childField.fieldType == "date") {
                                            SimpleDateFormat(pattern, Locale.CHINA).format(System.currentTimeMillis())
                                        } else {
                                            "${SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(System.currentTimeMillis())} 23:59:59"
                                        }
                                        "long" ->  if (childField.fieldType == "date") "9999-12-31" else "9999-12-31 23:59:59" // 长期
                                        "0.5h" -> getDate(pattern, 0, 0, 30) //  半小时后
                                        "1h" -> getDate(pattern, 0, 1, 0) //  一小时后
                                        "2h" -> getDate(pattern, 0, 2, 0) //  两小时后
                                        "3h" -> getDate(pattern, 0, 3, 0) //  三小时后
                                        "custom" -> { // 自定义 默认值格式为 天数_小时数
                                            // Expects "days_hours". For example "2_3" gives now
                                            // plus 2 days and 3 hours. A value without "_" or with
                                            // non-integer parts throws, and the load ends in the
                                            // error toast.
                                            val hourDay = childField.defaultValue!!.split("_")
                                            getDate(pattern, hourDay[0].toInt(), hourDay[1].toInt(), 0)
                                        }
                                        else -> ""
                                    }
                                }
                                // For both date types the computed text becomes the submitted
                                // value too; an unknown defaultValueType gives "".
                                childField.submitValue = childField.defaultValue
                            }
                        }
                    }

                    // 司机信息直接回显登录人的信息
                    when (childField.fieldName) {
                        "driverTel" -> {
                            childField.defaultValue = UserManager.instance.user.user_name?.username
                            childField.submitValue = childField.defaultValue
                        }
                        "driverIdCard" -> {
                            childField.defaultValue = UserManager.instance.user.user_name?.idCard
                            childField.submitValue = childField.defaultValue
                        }
                        "driverName" -> {
                            childField.defaultValue = UserManager.instance.user.user_name?.realName
                            childField.submitValue = childField.defaultValue
                        }
                        "carNo" -> { // 车牌号
                            childField.defaultValue = carNo
                            childField.submitValue = childField.defaultValue
                        }
                        "carPlateColor" -> { // 车牌颜色
                            childField.defaultValue = carPlateColor
                            childField.submitValue = carPlateColorValue
                        }
                        "carType" -> { // 车辆类型
                            childField.defaultValue = carType
                            childField.submitValue = carTypeValue
                        }
                        "isHazardous" -> {
                            // Shows "是" only when the flag is true. The submitted value is the
                            // flag's text.
                            childField.defaultValue = if (isHazardous == true) "是" else "否"
                            childField.submitValue = isHazardous.toString()
                        }
                    }
                }
            }

            // Sends the filled list to the adapter for display.
            adapter.setList(carrierFieldsList)

        }, {
            // 错误回调
            ToastUtil.showShort(it.message)
        }, {
            // 开始回调，可以用于在请求开始前显示加载提示等操作
            showLoadingDialog(getStringXml(R.string.loading), false)
        }, {
            // 完成回调，可以用于在请求成功或失败后执行一些操作，隐藏加载提示等
            hideLoadingDialog()
        })
    }

    /**
     * Adds the offsets to the current time and formats it, and overflow rolls into the next unit.
     * Example: at 10:45:00 with minute 30 the result is 11:15:00. At 23:40 with hour 1 the result
     * is the next day's 00:40.
     */
    private fun getDate(pattern: String, day: Int, hour: Int, minute: Int): String {
        val instance = Calendar.getInstance() // 获得当前日期
        instance.time = Date()
        instance.add(Calendar.DAY_OF_MONTH, day)
        instance.add(Calendar.HOUR, hour)
        instance.add(Calendar.MINUTE, minute)
        return SimpleDateFormat(pattern, Locale.CHINA).format(instance.time)
    }

    private suspend fun getTemplateAsync(scope: CoroutineScope): Deferred<String> {
        // For example, credit code "X" in certificate mode requests "X_certificateForDriver.json"
        // through the %s path argument.
        val fileName = if (iCertificates()) "certificateForDriver.json" else "certificateForVehicle.json"
        return RxOssHttp.get("/platformTemplate/hazardousChemical/%s", "${carrier.socialCreditCode}_$fileName")
            .toBaseResponse<String>().async(scope)
    }

    /**
     * 获取司机证件
     */
    private suspend fun getCertificatesAsync(scope: CoroutineScope): Deferred<HashMap<String?, Any?>> {
        // The driver archive is keyed by the logged-in user's idCard and the carrier's credit
        // code.
        return RxBaseHttp.postJson("/app/v2/archive/detail")
            .add("archiveType", "DRIVER_ARCHIVE")
            .add("archiveKeyCode", UserManager.instance.user.user_name?.idCard)
            .add("receiveCreditCode", carrier.socialCreditCode)
            .toBaseResponse<HashMap<String?, Any?>>().async(scope)
    }

    /**
     * 通过车牌号获取车辆信息
     */
    private suspend fun getVehicleInfoAsync(scope: CoroutineScope): Deferred<HashMap<String?, Any?>> {
        // An update sends a CAR_ARCHIVE lookup by plate, with receiveType COMPANY only when
        // systemFlag is "OMS" and THIRD otherwise. Otherwise the same endpoint gets the plate as
        // "code" plus "socialCreditCode".
        return if (iUpdate == true) {
            val receiveType = if (carrier.systemFlag == "OMS") "COMPANY" else "THIRD"
            RxBaseHttp.postJson("/app/v2/archive/detail")
                .add("archiveType", "CAR_ARCHIVE")
                .add("archiveKeyCode", carNo)
                .add("receiveCreditCode", carrier.socialCreditCode)
                .add("receiveType", receiveType)
                .toBaseResponse<HashMap<String?, Any?>>().async(scope)
        } else {
            RxBaseHttp.postJson("/app/v2/archive/detail")
                .add("code", carNo)
                .add("socialCreditCode", carrier.socialCreditCode)
                .toBaseResponse<HashMap<String?, Any?>>().async(scope)
        }
    }

    /**
     * Validation and request building happen in one pass. The first failing rule shows a toast and
     * returns from submit itself, because forEach is inline, so nothing is uploaded.
     */
    private fun submit() {
        if (carrierFieldsList.isNullOrEmpty()) {
            return
        }

        val requestBody: HashMap<String, Any?> = HashMap()
        val wholeMap: HashMap<String, Any?> = HashMap()
        val imgList = java.util.ArrayList<PoundImg>()
        // 拼接整合表单数组，图片另存其它地方上传获取文件名后插入表单
        carrierFieldsList?.forEachIndexed { _, itemField ->
            val itemMap: HashMap<String?, Any?> = HashMap()
            itemField.children?.forEach { childField ->
                // 验证数据是否填写完整
                if (!childField.rules.isNullOrEmpty()) {
                    // Rules run in list order. "required" rejects an empty submitValue, while the
                    // three format rules skip empty values and reject only badly formed ones.
                    childField.rules!!.forEach { rule ->
                        when (rule) {
                            "required" -> {
                                if (childField.submitValue.isNullOrEmpty()) {
                                    ToastUtil.showShort("${childField.fieldCustomTitle}不能为空")
                                    return
                                }
                            }
                            "checkPlateNumber" -> {
                                if (!childField.submitValue.isNullOrEmpty()) {
                                    if (!RegxUtil.isPlateNum(childField.submitValue)) {
                                        ToastUtil.showShort("${childField.fieldCustomTitle}输入错误")
                                        return
                                    }
                                }
                            }
                            "checkIdCard" -> {
                                if (!childField.submitValue.isNullOrEmpty()) {
                                    if (!RegxUtil.isIdNum(childField.submitValue)) {
                                        ToastUtil.showShort("${childField.fieldCustomTitle}输入错误")
                                        return
                                    }
                                }
                            }
                            "checkMobile" -> {
                                if(!childField.submitValue.isNullOrEmpty()) {
                                    if (!RegxUtil.isPhone(childField.submitValue)) {
                                        ToastUtil.showShort("${childField.fieldCustomTitle}输入错误")
                                        return
                                    }
                                }
                            }
                        }
                    }
                }

                // Only a picked photo has defaultValue equal to submitValue, since compression
                // sets both to the local path. It gets a generated upload name, and that name is
                // what the form submits. A fetched image has an OSS_URL-prefixed defaultValue, so
                // the two differ and its bare stored name is submitted as it is.
                if (childField.fieldType == "image") { // 如果是图片的话，将图片存入数组获取地址
                    if (!childField.submitValue.isNullOrEmpty()) {
                        // 是否更换过图片
                        if (childField.defaultValue == childField.submitValue) {
                            val poundImg = PoundImg()
                            poundImg.name = OssImageHelper.getFileSubmitName()
                            poundImg.img = childField.submitValue
                            imgList.add(poundImg) // 只上传更换过的图片
                            // Throws if an image field has no fieldName.
                            itemMap[childField.fieldName !!] = poundImg.name // 提交图片云存储的路径
                        }
                    }
                }

                // 其余字段直接使用提交值
                if (!itemMap.containsKey(childField.fieldName)) {
                    itemMap[childField.fieldName !!] = childField.submitValue
                }
            }
            // Groups without a dtoName are still validated, but their values are left out of the
            // request.
            itemField.dtoName?.let {
                wholeMap[it] = itemMap
            }
        }
        // Two parallel lists in the same order: the upload name at each index belongs to the local
        // path at that index.
        val imgNameList: MutableList<String> = ArrayList()
        val imgValueList: MutableList<String> = ArrayList()
        imgList.forEach {
            imgNameList.add(it.name !!)
            imgValueList.add(it.img !!)
        }

        // On init failure the dialog is hidden here. On success it stays up while
        // OssUploadCallback receives the collected values.
        showLoadingDialog(getStringXml(R.string.loading), false)
        // The upload is started even when no image changed, with empty lists. ossToken and its
        // publicBucketName must be present, or the !! operators throw inside onSuccess.
        OssManager.instance.initOssClient(mActivity, object : OssManager.OssInitCallback {
            override fun onSuccess() {
                val ossToken = OssManager.instance.ossToken
                // Form values go to the callback in wholeMap, and requestBody starts empty.
                OssManager.instance.upLoadMultipleImg(mActivity, ossToken!!.publicBucketName!!, imgNameList,
                    imgValueList, OssUploadCallback(this@CarrierTemplateDetailActivity, wholeMap, requestBody))
            }

            override fun onFail(msg: String) {
                hideLoadingDialog()
                ToastUtil.showShort(msg)
            }
        })
    }

    /**
     * Row 0 asks for camera permission through CameraPermissionCallback and row 1 opens the
     * gallery. The sheet is dismissed before either runs.
     */
    private fun showSimpleBottomSheetList(gravityCenter: Boolean, addCancelBtn: Boolean, withIcon: Boolean, title: String?, itemCount: Int, allowDragDismiss: Boolean, withMark: Boolean) {
        val builder = QMUIBottomSheet.BottomListSheetBuilder(mActivity)
        builder.setGravityCenter(gravityCenter)
            .setSkinManager(QMUISkinManager.defaultInstance(mActivity))
            .setTitle(title)
            .setAddCancelBtn(addCancelBtn)
            .setAllowDrag(allowDragDismiss)
            .setNeedRightMark(withMark)
            .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                dialog.dismiss()
                when (position) {
                    0 -> {
                        XXPermissions.with(mActivity).permission(Permission.CAMERA).request(CameraPermissionCallback(this))
                    }
                    1 -> {
                        startPhoto()
                    }
                }
            }
        if (withMark) {
            builder.setCheckedIndex(40)
        }
        // Item order must match the positions handled in the click listener above.
        builder.addItem("拍摄")
        builder.addItem("从手机相册选择")
        builder.build().show()
    }

    /**
     * 打开相册
     */
    private fun startPhoto() {
        // Picks from shared image storage, limited to image types; the result arrives as
        // REQUEST_PHOTO.
        val photoIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        photoIntent.type = "image/*"
        startActivityForResult(photoIntent, REQUEST_PHOTO)
    }

    /**
     * 打开相机
     */
    fun startCamera() {
        // 文件名
        imgPath = FileUtil.externalFilesDir + "/image/" + System.currentTimeMillis() + ".jpg"
        // 打开相机
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // 适配Android7.0
        if (Build.VERSION.SDK_INT>=24){
            // From API 24 the camera gets a FileProvider content URI. The authority string must
            // match the provider the app declares.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity, "com.evbetor.driver.fileProvider", File(imgPath)))
        }else{
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(imgPath)))
        }
        // The camera writes the photo to imgPath, so the result Intent is not read for
        // REQUEST_CAMERA.
        startActivityForResult(cameraIntent, REQUEST_CAMERA)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, such as a cancel, leaves the field untouched.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // 从相机拿到的是照片的存放路径
                REQUEST_CAMERA -> {
                    // 鲁班压缩图片
                    compression()
                }
                // 从相册拿到的是uri
                REQUEST_PHOTO -> {
                    val uri = data!!.data
                    val resolver = contentResolver
                    // The picked image is decoded to a bitmap and saved as a new local JPEG, so
                    // compression always works from a file path.
                    val photo = resolver.openInputStream(uri!!).use { BitmapFactory.decodeStream(it) }
                    // 将图片保存到本地
                    // 文件名
                    imgPath = FileUtil.externalFilesDir + "/image/" + System.currentTimeMillis() + ".jpg"
                    FileUtil.saveBitmap(photo, imgPath!!)
                    // 鲁班压缩图片
                    compression()
                }
            }
        }
    }

    /**
     * Compresses imgPath. The filter excludes empty paths and paths ending in ".gif" from
     * compression.
     */
    private fun compression() {
        Luban.with(mActivity).load(imgPath).filter { path -> !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif")) }
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                        // 压缩开始前调用，可以在方法内启动 loading UI
                    }

                    // Both values get the same local path. That equality is how submit spots a
                    // newly picked image to upload.
                    override fun onSuccess(file: File) {
                        // 压缩成功回调
                        clickData?.defaultValue = file.path
                        clickData?.submitValue = clickData?.defaultValue
                        // Refreshes only the row that was tapped before the photo flow started.
                        adapter.notifyItemRangeChanged(clickPosition !!, 1)
                    }

                    // On failure the field keeps its old value and the message is shown.
                    override fun onError(e: Throwable?) {
                        // 当压缩过程出现问题时调用
                        ToastUtil.showShort(e?.message)
                    }
                })
                .launch()
    }

    /**
     * Hides the keyboard, then opens the picker that fits fieldType. Other field types do nothing
     * here.
     */
    private fun itemClick() {
        SoftKeyboardUtil.hideSoftInput(mActivity)
        when (clickData?.fieldType) {
            "systemSelect" -> {
                showSelectDialog(BasicDataHelper.getSystemSelect(clickData?.dicName))
            }
            "staticSelect" -> {
                showSelectDialog(clickData?.dic)
            }
            "address" -> {
                // "100000" is the starting code passed to the picker. The picked address is shown
                // and submitted.
                selectAddress(mActivity, 1, "100000")
            }
            "date" -> {
                // The chosen time text becomes both the shown and the submitted value.
                PickerUtil.showDateTimePicker(mActivity, { time, v ->
                    clickData?.defaultValue = time
                    clickData?.submitValue = time
                    adapter.notifyItemRangeChanged(clickPosition !!, 1)
                }, "yyyy-MM-dd",
                    true, true,
                    true, false,
                    false, false).show()
            }
            "datetime" -> {
                // Same write-back as the date picker, with a seconds pattern so the format matches
                // the computed defaults.
                PickerUtil.showDateTimePicker(mActivity, { time, v ->
                    clickData?.defaultValue = time
                    clickData?.submitValue = time
                    adapter.notifyItemRangeChanged(clickPosition !!, 1)
                }, "yyyy-MM-dd HH:mm:ss",
                    true, true,
                    true, true,
                    true, true).show()
            }
        }
    }

    /**
     * Does nothing for a null or empty list. Labels are listed in dic order, so the picked index
     * maps back to the same entry: its label is shown and its value submitted.
     */
    private fun showSelectDialog(dicList: List<Dic>?) {
        if (dicList.isNullOrEmpty()) {
            return
        }

        val selectDate: ArrayList<String?> = ArrayList()
        dicList.forEach {
            selectDate.add(it.label)
        }
        PickerUtil.showOptionPicker(mActivity, selectDate) { _, options1 ->
            clickData?.defaultValue = dicList[options1].label
            clickData?.submitValue = dicList[options1].value
            adapter.notifyItemRangeChanged(clickPosition !!, 1)
        }.show()
    }

    /**
     * 地址选择
     *
     * @param currentAddressType 地址选择类型
     * @param conAddressCode     初始地址编码
     */
    private fun selectAddress(context: Context, currentAddressType: Int, conAddressCode: String) {
        // Only types 1 and 2 write the address into the tapped field, and the same text is both
        // shown and submitted. Type 0 and any other type ignore the result.
        PickerUtil.showAddressPicker(context, conAddressCode, object: PickerUtil.AddressPickerLinstener {
            override fun onAddress(address: String?, province: JsonBean, city: JsonBean.City, area: JsonBean.City.Area) {
                return when (currentAddressType) {
                    0 -> {

                    }
                    1 -> { // 县或者市
                        clickData?.defaultValue = address
                        clickData?.submitValue = address
                        adapter.notifyItemRangeChanged(clickPosition !!, 1)
                    }
                    2 -> { // 省
                        clickData?.defaultValue = address
                        clickData?.submitValue = address
                        adapter.notifyItemRangeChanged(clickPosition !!, 1)
                    }
                    else -> {

                    }
                }
            }

            // Results from this overload are ignored.
            override fun onAddress(address: String?, area: JsonBean.City.Area?) {}
        })
    }

}
