/*
 * Builds and submits a pound (weighbridge ticket) form for one waybill or for each of its
 * sub-bills, from field templates the presenter delivers. Field values are prefilled in layers:
 * waybill data first, then existing pound data, then anything read from a scanned QR code. Control
 * runs from getBundleExtras and initViewAndData to the presenter request, then back through
 * showPoundInfo and showFromView, which fill the adapter. The submit button leads to
 * showConfirmDialog, which validates and builds the request maps, then to submitData, which
 * uploads new images to OSS before handing the maps to the presenter. Image picks and scans return
 * through onActivityResult. Image results need the clicked field stored by currentClickFromData.
 */
package com.evbetor.driver.mvp.ui.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evbetor.driver.mvp.model.entity.Constant
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxbinding2.view.RxView
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.base.rv.HorizontalDividerItemDecoration
import com.evbetor.baselib.bean.PoundQrCode
import com.evbetor.baselib.util.FileUtil
import com.evbetor.baselib.util.RegxUtil
import com.evbetor.baselib.util.SpUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.baselib.widget.HtmlTagHandler
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.FromClickCallback
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.common.helper.OssImageHelper
import com.evbetor.driver.common.manager.OssManager
import com.evbetor.driver.mvp.contract.AddPoundContract
import com.evbetor.driver.mvp.model.AddPoundModel
import com.evbetor.driver.mvp.model.entity.Fields
import com.evbetor.driver.mvp.model.entity.FromData
import com.evbetor.driver.mvp.model.entity.PoundImg
import com.evbetor.driver.mvp.model.entity.Template
import com.evbetor.driver.mvp.model.entity.WayBillH5
import com.evbetor.driver.mvp.presenter.AddPoundPresenter
import com.evbetor.driver.mvp.ui.adapter.FromAdapter
import com.evbetor.driver.mvp.ui.dialog.THDialog
import com.evbetor.driver.mvp.ui.itemview.SelectImgItemView
import kotlinx.android.synthetic.main.activity_add_pound.*
import org.greenrobot.eventbus.EventBus
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

/**
 * Acts as its own view for AddPoundPresenter and as the click callback for image items, so both
 * the presenter and the item views report back to this activity.
 */
class AddPoundActivity : BaseActivity<AddPoundContract.IPoundView, AddPoundPresenter>(), AddPoundContract.IPoundView, FromClickCallback {
    /**
     * The template field whose image item was clicked last; camera, gallery and compression
     * results are written into it.
     */
    private var fields: Fields? = null
    /**
     * Values from an existing pound record; in showFromView they override waybill values when
     * prefilling fields.
     */
    private var poundMap: HashMap<String, Any?>? = null
    /**
     * Sub-bills with their nested objects flattened in, set by showFromView and read again in
     * showConfirmDialog to map form entries back to sub-bills.
     */
    private var subList: MutableList<HashMap<String, Any?>>? = null

    companion object {
        /**
         * Request code for ScanCodeActivity, matched in onActivityResult to apply scanned values.
         */
        const val REQUEST_QR_CODE = 1000
    }

    private lateinit var adapter: FromAdapter
    private lateinit var wayBillH5: WayBillH5
    private lateinit var waybillMap: HashMap<String, Any>
    override fun getLayoutId(): Int {
        return R.layout.activity_add_pound
    }

    override fun getBundleExtras(extras: Bundle?) {
        // Both extras are required: the non-null assertion throws without wayBillH5, and every
        // later method reads these lateinit fields.
        wayBillH5 = extras?.getParcelable("wayBillH5")!!
        waybillMap = extras.getSerializable("waybillDetailMap") as HashMap<String, Any>
    }

    override fun initViewAndData() {
        top_bar.setTitle("磅单数据")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { finish() }
        btn_submit.setChangeAlphaWhenPress(true)
        // Overriding the default layout params gives each item the full width with wrap-content
        // height.
        val manager = object : LinearLayoutManager(mActivity) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
            }
        }
        manager.orientation = LinearLayoutManager.VERTICAL
        rv_pound.layoutManager = manager
        rv_pound.itemAnimator = DefaultItemAnimator()
        rv_pound.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(mActivity)
                .color(ContextCompat.getColor(mActivity, R.color.color_F4F5F7))
                .size(resources.getDimensionPixelSize(R.dimen.dp_15))
                .build()
        )
        // Registers this activity as the callback, so a click on an image item hands its Fields to
        // currentClickFromData before any picture result comes back.
        SelectImgItemView.setFromClickCallback(this)
        // The source credit code is kept on wayBillH5 because showConfirmDialog passes it to
        // OssImageHelper.getPoundName to name new images.
        wayBillH5.socialCreditCode = waybillMap["sourceSocialCode"] as String?
        adapter = FromAdapter(waybillMap)
        rv_pound.adapter = adapter
        // The results arrive through showPoundInfo and showFromView.
        mPresenter?.getPoundData()
    }

    override fun initClick() {
        // throttleFirst passes the first tap and drops any further taps for 1500 ms, so quick
        // repeated taps open only one confirmation dialog.
        RxView.clicks(btn_submit)
            .throttleFirst((1500).toLong(), TimeUnit.MILLISECONDS)
            .subscribe {
                showConfirmDialog()
            }
    }

    /**
     * Offers a choice between manual entry and QR scanning. Either button dismisses the dialog,
     * and the dismiss listener then saves the no-more-reminders flag. The flag is only ever set to
     * true here.
     */
    private fun showQrCodeDialog() {
        val dialog = Dialog(mActivity)
        dialog.setCancelable(false)
        val dialogView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_pound_qr_code, null)
        dialogView.findViewById<QMUILinearLayout>(R.id.ll_top).setRadius(resources.getDimensionPixelSize(R.dimen.dp_10))
        if (SpUtil.get("Pound_NoMoreReminders", false) == true) {
            dialogView.findViewById<CheckBox>(R.id.cb_no_more_reminders).isChecked = true
        }
        dialogView.findViewById<ImageView>(R.id.iv_manual_entry).setOnClickListener {
            dialog.dismiss()
        }
        dialogView.findViewById<ImageView>(R.id.iv_add_qr_code).setOnClickListener {
            dialog.dismiss()
            startQrCode()
        }
        dialog.setOnDismissListener{
            if (dialogView.findViewById<CheckBox>(R.id.cb_no_more_reminders).isChecked) {
                SpUtil.put("Pound_NoMoreReminders", true)
            }
        }
        dialog.setContentView(dialogView)
        dialog.show()
        // The window background is made transparent so the rounded corners of the top layout stay
        // visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Opens the scanner with the plate number and a corporate credit code. The consigner's code is
     * used when noticeType is "con" and the recipient's code otherwise. The result returns under
     * REQUEST_QR_CODE.
     */
    private fun startQrCode() {
        val intent = Intent(mActivity, ScanCodeActivity::class.java)
        intent.putExtra("type", 1)
        intent.putExtra("plateNum",waybillMap["carNo"] as String?)
        if (wayBillH5.noticeType == "con") {
            intent.putExtra("corpSocialCreditCode", waybillMap["consignerCorpSocialCreditCode"] as String?)
        } else {
            intent.putExtra("corpSocialCreditCode", waybillMap["recipientCorpSocialCreditCode"] as String?)
        }
        startActivityForResult(intent, REQUEST_QR_CODE)
    }

    /**
     * Stores the clicked field so onActivityResult and compressPicture know which field to update.
     */
    override fun currentClickFromData(fields: Fields) {
        this.fields = fields
    }

    /**
     * Contract accessor that exposes the waybill passed in through the extras.
     */
    override fun getWayBillH5(): WayBillH5 {
        return wayBillH5
    }

    /**
     * Contract accessor that exposes the waybill detail map passed in through the extras.
     */
    override fun getWayBillMap(): HashMap<String, Any> {
        return waybillMap
    }

    /**
     * Only stores the map without refreshing anything; showFromView reads it, so pound values
     * prefill the form only if this call comes first.
     */
    override fun showPoundInfo(poundDataMap: HashMap<String, Any?>?) {
        poundMap = poundDataMap
    }

    /**
     * Parses the template JSON and keeps only this side's templates: FH_POUND when noticeType is
     * "con", SH_POUND otherwise. For each field, the waybill value is looked up by valueApiName
     * when the source is parent and by fieldName otherwise. Then poundMap's value under fieldName
     * overrides it. Because "" + null gives "null", missing keys are filtered out by that text,
     * and "0.0" is skipped so empty weights stay blank. Example: waybill 20.0 and pound 18.5
     * leaves defaultValue "18.5".
     */
    override fun showFromView(fromData: FromData) {
        val dataList = Gson().fromJson<MutableList<Template>>(fromData.modelString, object : TypeToken<List<Template>>() {}.type)
        // With no templates the method returns early, so the submit button stays hidden.
        if (dataList.isEmpty()) {
            return
        }
        val iterator = dataList.iterator()
        while (iterator.hasNext()) {
            val key = iterator.next()
            if (wayBillH5.noticeType == "con") {
                if (key.type == "SH_POUND") {
                    iterator.remove()
                    continue
                }
            } else {
                if (key.type == "FH_POUND") {
                    iterator.remove()
                    continue
                }
            }
            // Every kept template must have a non-null field list, or the assertion throws.
            for ( list in key.fields!!) {
                //父级字段按valueApiName取值
                if (list.valueSource == "parent") {
                    val filedName = "" + waybillMap[list.valueApiName!!]
                    if (filedName.isNotEmpty() && filedName != "null" && filedName != "0.0") {
                        list.defaultValue = filedName
                    }
                } else {
                    val filedName = "" + waybillMap[list.fieldName!!]
                    if (filedName.isNotEmpty() && filedName != "null" && filedName != "0.0") {
                        list.defaultValue = filedName
                    }
                }
                val filedName = "" + poundMap?.get(list.fieldName!!)
                if (filedName.isNotEmpty() && filedName != "null" && filedName != "0.0") {
                    list.defaultValue = filedName
                }
            }
        }
        // Filtering can remove every template; in that case nothing is shown and submit stays
        // hidden.
        if (dataList.isEmpty()) {
            return
        }
        btn_submit.visibility = View.VISIBLE
        val mutableList = mutableListOf<Template>()
        //判断是否子单
        if (waybillMap["subTransBills"] != null) {
            val subTransBills = waybillMap["subTransBills"] as MutableList<HashMap<String, Any?>>
            // The nested objects are merged into each sub-bill map so that plain fieldName lookups
            // reach nested keys. Where keys clash, later objects in this order overwrite earlier
            // ones.
            subTransBills.forEach {
                it.putAll(it["driverInfoVo"] as Map<String, Any>)
                it.putAll(it["carInfoVo"] as Map<String, Any>)
                it.putAll(it["carrierVO"] as Map<String, Any>)
                it.putAll(it["consignerComnpanyVo"] as Map<String, Any>)
                it.putAll(it["recipientCompanyVo"] as Map<String, Any>)
                it.putAll(it["transBillExtendVo"] as Map<String, Any>)
                it.putAll(it["transBillSettleVo"] as Map<String, Any>)
            }
            subList = subTransBills
            for (i in subList!!.indices) {
                val map = subList!![i]
                for (item in dataList) {
                    // The Gson round trip deep-copies the template, so each sub-bill gets its own
                    // Fields objects; sharing the objects would let one sub-bill's edits show in
                    // all of them.
                    val key = Gson().fromJson(Gson().toJson(item), Template::class.java)
                    for ( list in key.fields!!) {
                        //父级字段按valueApiName取值
                        if (list.valueSource == "parent") {
                            val filedName = "" + map[list.valueApiName!!]
                            // Unlike the single-bill path, "0.0" is not filtered here, so zero
                            // values do prefill sub-bill fields.
                            if (filedName.isNotEmpty() && filedName != "null") {
                                list.defaultValue = filedName
                            }
                        } else {
                            val filedName = "" + map[list.fieldName!!]
                            if (filedName.isNotEmpty() && filedName != "null") {
                                list.defaultValue = filedName
                            }
                        }
                        val filedName = "" + poundMap?.get(list.fieldName!!)
                        if (filedName.isNotEmpty() && filedName != "null") {
                            list.defaultValue = filedName
                        }
                    }
                    // Each copy gets a qrcode field at index 0, so every sub-bill entry shows a
                    // scan row; showConfirmDialog skips these fields.
                    val fields = Fields()
                    fields.fieldType = "qrcode"
                    key.fields!!.add(0, fields)
                    // Entries are ordered by sub-bill, then by template. With 2 sub-bills and 3
                    // templates, entries 0–2 belong to sub-bill 0 and entries 3–5 to sub-bill 1.
                    mutableList.add(key)
                }
            }
        }
        // An empty list means there are no sub-bills. Only this path offers the scan dialog and
        // adds a single qrcode field, to the first template. dataList[0] exists because of the
        // emptiness check above.
        if (mutableList.isEmpty()) {
            if(SpUtil.get("Pound_NoMoreReminders", false)==false){
                showQrCodeDialog()
            }
            val field = Fields()
            field.fieldType = "qrcode"
            dataList[0].fields!!.add(0, field)
            adapter.addDataList(dataList)
        } else {
            adapter.addDataList(mutableList)
        }
    }

    override fun closePage() {
        // Posts a plain string event so that listeners can reload the waybill detail before this
        // page closes.
        EventBus.getDefault().post("refreshWaybillDetail")
        finish()
    }

    override fun createPresenter(): AddPoundPresenter {
        return AddPoundPresenter(AddPoundModel())
    }

    /**
     * Builds one request map per adapter entry, holding the operation type, the send/receive side
     * and a newPound map of field values keyed for the server. The first failed rule shows a toast
     * and returns, so no dialog appears. Once every entry passes, a summary of material and weight
     * is shown, and submission happens only on confirmation.
     */
    private fun showConfirmDialog() {
        val imgList = mutableListOf<PoundImg>()
        val dataList = adapter.getDataList()
        val dataMapList = mutableListOf<HashMap<String, Any>>()
        for (i in dataList.indices) {
            val dataMap = HashMap<String, Any>()
            val newPound = HashMap<String, Any?>()
            dataMap["newPound"] = newPound
            if (TextUtils.equals(wayBillH5.noticeType, "con")) {
                dataMap["operateType"] = "FH_CONFIRM"
                dataMap["rsPound"] = "SEND"
            } else {
                dataMap["operateType"] = "SH_CONFIRM"
                dataMap["rsPound"] = "RECEIVE"
            }
            // The entries are each sub-bill's templates in turn: entry i belongs to sub-bill
            // i / (templates per sub-bill) and takes its transBillNo.
            val map = if (waybillMap["subTransBills"] != null) {
                // Example: with 2 sub-bills and 4 entries, i = 0..3 gives 0·2/4=0, 1·2/4=0,
                // 2·2/4=1 and 3·2/4=1.
                subList!![i * subList!!.size / dataList.size]
            } else {
                waybillMap
            }
            newPound["transBillNo"] = map["transBillNo"]
            val fieldList = dataList[i].fields
            if (fieldList.isNullOrEmpty()) {
                continue
            }
            for (j in fieldList.indices) {
                val field = fieldList[j]
                if (field.fieldType == "qrcode") {
                    continue
                }
                //校验规则
                val ruleList = field.rules
                if (ruleList.isNullOrEmpty().not()) {
                    for (rule in ruleList!!) {
                        // Rules are checked in their listed order; a rule name not matched here is
                        // ignored.
                        when (rule) {
                            "required" -> {
                                if (field.submitValue.isNullOrEmpty()) {
                                    ToastUtil.showShort("${field.fieldCustomTitle}不能为空")
                                    return
                                }
                            }
                            "checkPlateNumber" -> {
                                //校验车牌
                                if (RegxUtil.isPlateNum(field.submitValue).not()) {
                                    ToastUtil.showShort("请输入正确车牌号码")
                                    return
                                }
                            }
                            "checkMobile" -> {
                                //校验联系方式
                                if (RegxUtil.isPhone(field.submitValue).not()) {
                                    ToastUtil.showShort("请输入正确的手机号")
                                    return
                                }
                            }
                            "checkIdCard" -> {
                                //校验身份证
                                if (RegxUtil.isIdNum(field.submitValue).not()) {
                                    ToastUtil.showShort("请输入正确的身份证号码")
                                    return
                                }
                            }
                        }
                    }
                }
                // A non-empty imgPath marks a photo taken or picked here. It gets a new OSS object
                // name and is queued for upload from its local submitValue, and newPound stores
                // that object name. Without imgPath, submitValue is an existing remote image that
                // is stored as it is and never uploaded.
                if (field.fieldType == "image") {
                    if (field.imgPath.isNullOrEmpty().not()) {
                        val poundImg = PoundImg()
                        poundImg.isUpload = false
                        poundImg.name = OssImageHelper.getPoundName(wayBillH5.socialCreditCode)
                        poundImg.img = field.submitValue
                        imgList.add(poundImg)
                        newPound[field.fieldName!!] = poundImg.name
                    } else {
                        val poundImg = PoundImg()
                        //远程图片不再上传
                        poundImg.isUpload = true
                        poundImg.name = field.submitValue
                        poundImg.img = field.submitValue
                        imgList.add(poundImg)
                        newPound[field.fieldName!!] = field.submitValue
                    }
                } else {
                    //okey字段按发货/收货加前缀
                    if (field.fieldName!!.contains("okey") && wayBillH5.noticeType == "con") {
                        newPound["c${field.fieldName}"] = field.submitValue
                    } else if(field.fieldName!!.contains("okey")) {
                        newPound["r${field.fieldName}"] = field.submitValue
                    }else{
                        newPound[field.fieldName!!] = field.submitValue
                    }
                }
            }
            dataMapList.add(dataMap)
        }
        val message = StringBuffer()
        // One block per sub-bill. Its weight comes from the first request map whose transBillNo
        // matches the sub-bill and that contains the weight key for this side.
        if (waybillMap["subTransBills"] != null) {
            message.append("<html>")
            for (i in subList!!.indices) {
                val poundMap = subList!![i]
                val materialLabel: String?
                val weight: Any?
                val description: String?
                if (TextUtils.equals(wayBillH5.noticeType, "con")) {
                    // The sending side shows the net weight with its material label, the receiving
                    // side the real weight with its own.
                    description = "原发数"
                    materialLabel = poundMap["consignerMaterialLabel"] as String?
                    val newPoundMap = dataMapList.map { it["newPound"] as HashMap<String, Any?> }
                        .firstOrNull { it["transBillNo"] == poundMap["transBillNo"] && it.containsKey("consignerNetWeight") }
                    weight = newPoundMap?.get("consignerNetWeight")
                } else {
                    description = "实收数"
                    materialLabel = poundMap["recipientMaterialLabel"] as String?
                    val newPoundMap = dataMapList.map { it["newPound"] as HashMap<String, Any?> }
                        .firstOrNull { it["transBillNo"] == poundMap["transBillNo"] && it.containsKey("recipientRealWeight") }
                    weight = newPoundMap?.get("recipientRealWeight") as String?
                }
                message.append(
                    if (i == 0 ) "<myfont color='#333333' size='48px'>物料名称</myfont><br/><myfont color='#E30101' size='48px' >" + materialLabel
                    else  "<myfont color='#333333' size='48px'><br/>物料名称</myfont><br/><myfont color='#E30101' size='48px' >" + materialLabel
                )
                message.append("</myfont><br/><myfont color='#333333' size='48px'>" + description)
                message.append("</myfont><br/><myfont color='#E30101' size='48px'>" + weight + "吨")
                message.append("</myfont>")
            }
            message.append("</html>")
        } else {
            val description: String?
            val weight: Any?
            val materialLabel: String?
            if (TextUtils.equals(wayBillH5.noticeType, "con")) {
                description = "原发数"
                materialLabel = waybillMap["consignerMaterialLabel"] as String?
                val dataMap = dataMapList[0]
                val newPoundMap = dataMap["newPound"] as HashMap<String, Any>
                weight = newPoundMap["consignerNetWeight"]
            } else {
                description = "实收数"
                materialLabel = waybillMap["recipientMaterialLabel"] as String?
                val dataMap = dataMapList[0]
                val newPoundMap = dataMap["newPound"] as HashMap<String, Any>
                weight = newPoundMap["recipientRealWeight"] as String?
            }
            message.append("<html>")
            message.append("<myfont color='#333333' size='48px'>物料名称</myfont><br/><myfont color='#E30101' size='48px' >" + materialLabel)
            message.append("</myfont><br/><myfont color='#333333' size='48px'>" + description)
            message.append("</myfont><br/><myfont color='#E30101' size='48px'>" + weight + "吨")
            message.append("</myfont><br/>")
            message.append("</html>")
        }
        // Html.fromHtml hands unknown tags to the tag handler, which here is built for the custom
        // myfont tags used in the message.
        val htmlTagHandler = HtmlTagHandler("myfont")
        THDialog(mActivity)
            .setTitle("请再次确认填写内容")
            .setMessage(Html.fromHtml(message.toString(), null, htmlTagHandler))
            .setConfirmAgain("我已确认物料及原发数")
            .setCancel("返回重填")
            .setSubmit("确定")
            .setTimer(5)
            .setOnMessageListener(object : OnMessageDialogListener {
                // Submission starts only from the dialog's confirm action; the cancel action
                // leaves the form as it is for editing.
                override fun onYesListenr() {
                    //上传数据
                    submitData(imgList, dataMapList)
                }

                override fun onNoListener() {

                }
            }).showDialog()
    }


    /**
     * Shows a non-cancellable loading dialog, then collects only images not yet uploaded, into
     * parallel key and path lists where index i pairs a name with its file. With none to upload,
     * the data goes straight to the presenter. Otherwise the OSS client is initialised, all files
     * go to the public bucket, and the data follows only after the uploads succeed. Any failure
     * hides the loading dialog and shows the message.
     */
    private fun submitData(imgList: List<PoundImg>, dataMapList: MutableList<HashMap<String, Any>>) {
        val loadingMsg = getString(R.string.loading)
        showLoadingDialog(loadingMsg, false);
        if (imgList.isNotEmpty()) {
            val objectKey = mutableListOf<String>()
            val filePath = mutableListOf<String>()
            imgList.forEach {
                if (it.isUpload.not()) {
                    objectKey.add(it.name!!)
                    filePath.add(it.img!!)
                }
            }
            //图片没有更新
            if (filePath.isEmpty()) {
                mPresenter?.uploadPoundData(dataMapList)
            } else {
                OssManager.getInstance().initOssClient(mActivity, object : OssManager.OssInitCallback {
                    override fun onSuccess() {
                        val ossToken = OssManager.getInstance().ossToken
                        val bucketName = ossToken?.publicBucketName!!
                        OssManager.getInstance().upLoadMultipleImg(mActivity, bucketName, objectKey, filePath, object : OssManager.OssCompletedback {
                            override fun onSuccess() {
                                mPresenter?.uploadPoundData(dataMapList)
                            }

                            override fun onFail(msg: String) {
                                hideLoadingDialog()
                                ToastUtil.showShort(msg)
                            }
                        })
                    }

                    override fun onFail(msg: String) {
                        hideLoadingDialog()
                        ToastUtil.showShort(msg)
                    }
                })
            }
        } else {
            mPresenter?.uploadPoundData(dataMapList)
        }
    }

    /**
     * Camera and gallery results both land at the clicked field's imgPath and are then compressed.
     * A cancelled pick clears imgPath, so at submit the field is treated as a remote image and is
     * not uploaded.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.REQUEST_CAMERA || requestCode == Constant.REQUEST_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                when (requestCode) {
                    Constant.REQUEST_CAMERA -> {
                        compressPicture(fields?.imgPath)
                    }
                    Constant.REQUEST_PHOTO -> {
                        val uri = data!!.data
                        val cr = this.contentResolver
                        // The gallery image is decoded and written to imgPath, so both sources
                        // follow the same compression path afterwards.
                        val bitmap = cr.openInputStream(uri!!).use { BitmapFactory.decodeStream(it) }
                        FileUtil.saveBitmap(bitmap, fields?.imgPath!!)
                        compressPicture(fields?.imgPath)
                    }
                }
            } else {
                fields?.imgPath = null
            }
        }
        // Applies scanned values to the form entry at the returned position. PoundQrCode is turned
        // into a map in which each field name lists the resultMap keys to read. Each non-empty
        // value is written in turn, so a later key in the list overrides an earlier one.
        if (requestCode == REQUEST_QR_CODE && resultCode == Activity.RESULT_OK) {
            val position = data!!.getIntExtra("position", 0)
            val resultMap = data.getSerializableExtra("resultMap") as HashMap<String, Any?>
            val key = data.getParcelableExtra<PoundQrCode?>("poundQrCode")
            val list = adapter.getDataList()[position].fields!!
            for ( fields in list) {
                val fieldMap: HashMap<String, Any> = Gson().fromJson(
                    Gson().toJson(key, PoundQrCode::class.java),
                    object : TypeToken<HashMap<String, Any>>() {}.type
                )
                val qrList = fieldMap[fields.fieldName] as MutableList<String>? ?: continue
                for (keyV in qrList) {
                    val value = resultMap[keyV] as String?
                    if (value?.isNotEmpty() == true) {
                        val weightName = arrayOf(
                            "consignerGrossWeight",
                            "consignerTareWeight", "consignerNetWeight",
                            "consignerDeductWeight", "consignerWrapWeight",
                            "recipientGrossWeight", "recipientTareWeight",
                            "recipientNetWeight", "recipientDeductWeight",
                            "recipientRealWeight", "recipientWrapWeight"
                        )
                        // The second pound time is reparsed from the code's own format into
                        // yyyy-MM-dd HH:mm:ss. If parsing fails, the field keeps its previous
                        // value.
                        if (fields.fieldName == "consignerSecondPoundTime" || fields.fieldName == "recipientSecondPoundTime") {
                            try {
                                //二磅时间
                                val format = SimpleDateFormat(key!!.otherTimeFormat)
                                val parse = format.parse(value)
                                fields.defaultValue =  SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(parse)
                            } catch (e: Exception) {
                            }
                        } else if (weightName.contains(fields.fieldName)) {
                            //存在单位g、kg、t
                            val weight = value.replace("kg", "")
                                .replace("g", "").replace("t", "")
                                .replace("千克", "")
                                .replace("克", "")
                                .replace("吨", "")
                            //单位 kg-千克 g-克 t-吨
                            when (key!!.eachUnitOfWeight) {
                                "g" -> fields.defaultValue = (weight.toDouble() / 1000000).toString()
                                "kg" -> fields.defaultValue = (weight.toDouble() / 1000).toString()
                                else -> {
                                    fields.defaultValue = weight
                                }
                            }
                        } else {
                            fields.defaultValue = resultMap[keyV].toString()
                        }
                    }
                }
            }
            // Fields are changed in place, so a full refresh is needed to show the new values.
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * 压缩照片
     * @param path
     */
    private fun compressPicture(path: String?) {
        // Empty paths and GIFs are filtered out. On success, the compressed file's path becomes
        // both the shown and the submitted value of the clicked field. On error, the message is
        // shown as a toast.
        Luban.with(mActivity)
            .load(path)
            .filter {
                !TextUtils.isEmpty(it) && !it.toLowerCase().endsWith(".gif")
            }
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                }

                override fun onSuccess(file: File) {
                    fields?.defaultValue = file.path
                    fields?.submitValue = file.path
                    adapter.notifyDataSetChanged()
                }

                override fun onError(e: Throwable?) {
                    ToastUtil.showShort(e?.message)
                }
            }).launch()
    }
}
