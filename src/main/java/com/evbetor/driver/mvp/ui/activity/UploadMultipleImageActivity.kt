package com.evbetor.driver.mvp.ui.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.msgDesc
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.Fields
import com.evbetor.driver.mvp.model.entity.Template
import com.evbetor.driver.mvp.model.entity.UploadConfig
import com.evbetor.driver.mvp.model.entity.WayBillH5
import com.evbetor.driver.mvp.model.entity.Waybill
import com.evbetor.driver.mvp.ui.dialog.THDialog
import kotlinx.android.synthetic.main.activity_upload_multiple_image.*
import rxhttp.await
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp
import rxhttp.wrapper.param.RxHttp
import java.io.File
import java.io.IOException
import java.util.HashMap

/**
 * Shows a server-defined form for one waybill, fills it from an existing record when there is one,
 * and saves, edits or deletes that record. Image fields are uploaded to a separately fetched
 * upload URL before the form is submitted.
 */
class UploadMultipleImageActivity : BaseTemplateActivity() {

    /**
     * Set only from the launching extras; when true, the delete button is shown once the template
     * has loaded.
     */
    private var iShowDelete = false
    private lateinit var wayBill: Waybill
    private lateinit var wayBillH5: WayBillH5
    /**
     * The record being edited; null means the submit button saves a new record. getData may fill
     * it from the server when the caller passed none.
     */
    private var dataMap: HashMap<String, Any>? = null

    override fun getBundleExtras(extras: Bundle?) {
        // The non-null assertions make the activity fail at start if either parcelable is missing.
        // After the first read, extras is known to be non-null, so the following reads skip the
        // safe call.
        wayBill = extras?.getParcelable<Waybill>("wayBill")!!
        wayBillH5 = extras.getParcelable<WayBillH5>("wayBillH5")!!
        dataMap = extras.getSerializable("dataMap") as HashMap<String, Any>?
        iShowDelete = extras.getBoolean("iShowDelete", false)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_upload_multiple_image
    }


    override fun initViewAndData() {
        super.initViewAndData()

        top_bar.setTitle(wayBillH5.btn)
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0)
            .setOnClickListener { finish() }

        // Only a record passed in by the caller switches the button label to the edit text; a
        // record found later by getData leaves the label unchanged.
        if (dataMap != null) {
            btn_submit.text = "修改"
        }
        btn_submit.setChangeAlphaWhenPress(true)

        recyclerview.layoutManager = LinearLayoutManager(mActivity)
        // adapter comes from the base class and gets its items only in getData, after the template
        // arrives.
        recyclerview.setAdapter(adapter)

        getData()
    }


    /**
     * Lets the base class read the current record, including one that getData assigned after its
     * lookup.
     */
    override fun getDataMap() = dataMap

    override fun getSocialCreditCode(): String? {
        return wayBillH5.socialCreditCode
    }

    override fun initClick() {
        super.initClick()
        btn_delete.setOnClickListener {
            THDialog(mActivity)
                .setTitle("提示")
                .setMessage("是否删除当前银行卡？")
                .setCancel("取消").setSubmit("删除")
                .setOnMessageListener(object : OnMessageDialogListener {
                    override fun onYesListenr() {
                        val submitHashMap = hashMapOf<String, Any?>()
                        // A record without an id sends an empty string as the id.
                        submitHashMap["id"] = dataMap!!["id"]?.toString() ?: ""
                        // The four lambdas are the body, the error handler, the start hook and the
                        // finish hook. The loading dialog shows before the request and hides after
                        // success or failure, and the result is set only when the delete request
                        // succeeds.
                        rxLifeScope.launch({
                            submit("delete", submitHashMap)
                            ToastUtil.showShort("删除成功")
                            setResult(Activity.RESULT_OK)
                            finish()
                        }, {
                            ToastUtil.showShort(it.msgDesc)
                        }, {
                            showLoadingDialog(getStringXml(R.string.loading), false)
                        }, {
                            hideLoadingDialog()
                        })
                    }

                    override fun onNoListener() {}

                }).showDialog()
        }
        btn_submit.setOnClickListener {
            val submitHashMap = hashMapOf<String, Any?>()
            submitHashMap["transBillNo"] = wayBillH5.transBillNo

            // File fields are collected here and resolved inside the coroutine, because uploading
            // them needs network calls; all other fields are copied into the map right away.
            val filList = arrayListOf<Fields>()
            adapter.data.forEach {
                if (it is Fields) {
                    //校验字段数据
                    if (!checkData(it)) {
                        // The first field that fails checkData stops the whole submit, so no
                        // request is sent and any fields already copied are discarded.
                        return@setOnClickListener
                    }
                    if (it.fieldType == "image" || it.fieldType == "multipleImage") {
                        filList.add(it)
                    } else {
                        submitHashMap[it.fieldName!!] = it.submitValue
                    }
                }
            }

            rxLifeScope.launch({
                //有文件就传
                if (filList.isNotEmpty()) {
                    // Fetched once per submit and shared by every file field.
                    val uploadConfig = getFileUploadConfig()
                    for (fields in filList) {
                        //是文件类型
                        if (fields.fieldType == "image") {
                            if (!fields.submitValue.isNullOrEmpty() && fields.defaultValue == fields.submitValue) {
                                //有值且与默认值相同时先上传文件，上传结果作为提交值
                                val sta = uploadImg(fields.submitValue!!, uploadConfig.resourceUploadUrl)
                                submitHashMap[fields.fieldName!!] = sta
                            } else {
                                submitHashMap[fields.fieldName!!] = fields.submitValue
                            }
                        } else {
                            // Each entry of submitValueList becomes one comma-separated item: a
                            // local file that exists is uploaded and replaced by the returned
                            // value, while a path that is not a local file is kept unchanged.
                            var result = ""
                            for (i in fields.submitValueList) {
                                result = try {
                                    if (File(i).exists()) {
                                        val sta = uploadImg(i, uploadConfig.resourceUploadUrl)
                                        "$result$sta,"
                                    } else {
                                        // Thrown only to reach the catch below, which keeps the
                                        // entry as it is.
                                        throw IOException()
                                    }
                                } catch (e: IOException) {
                                    // A real upload failure on an existing file is rethrown, which
                                    // aborts the coroutine and shows the error toast without
                                    // submitting. For a missing file the original string is
                                    // appended instead. Example: a new local photo followed by an
                                    // earlier stored path gives "returned,storedPath,".
                                    if (File(i).exists()) throw e
                                    "$result$i,"
                                }
                            }
                            // Drops the trailing comma; an empty list leaves an empty string.
                            result = if (result.isNotEmpty()) {
                                result.substring(0, result.length - 1)
                            } else {
                                result
                            }
                            submitHashMap[fields.fieldName!!] = result
                        }
                    }
                }
                // Chooses between creating and editing. dataMap may have been set by the record
                // lookup in getData, in which case its id is sent with edit.
                if (dataMap == null) {
                    submit("save", submitHashMap)
                } else {
                    submitHashMap["id"] = dataMap!!["id"]?.toString() ?: ""
                    submit("edit", submitHashMap)
                }
                ToastUtil.showShort("保存成功")
                setResult(Activity.RESULT_OK)
                finish()
            }, {
                ToastUtil.showShort(it.msgDesc)
            }, {
                showLoadingDialog(getStringXml(R.string.loading), false)
            }, {
                hideLoadingDialog()
            })
        }
    }

    private fun getData() {
        rxLifeScope.launch({
            // The template arrives as a JSON string and is parsed below. An empty or null result
            // stops loading with a toast and leaves both buttons hidden.
            val data = getTemplate()
            if (dataMap == null) {
                // Only fetched when the caller passed no record. The query asks for page 1 with
                // size 1, so at most the first record for this transBillNo becomes the edit
                // target. A failed request ends loading with an error instead of falling back to
                // save mode.
                dataMap = getTemplateData()?.list?.let { if (it.isNotEmpty()) it[0] else null }
            }
            if (data.isNullOrEmpty()) {
                ToastUtil.showShort("暂无模版信息")
                return@launch
            }
            val list = Gson().fromJson<List<Template>>(data, object : TypeToken<List<Template>>() {}.type)
            // The upload config is needed only to build preview URLs from a stored record, so it
            // is not requested when there is no record or the record map is empty.
            val uploadConfig = if (dataMap.isNullOrEmpty()) null else getFileUploadConfig()
            list.forEach { item ->
                item.fields!!.forEach { fields ->
                    when {
                        fields.fieldType == "image" -> {
                            if (uploadConfig != null) {
                                val pathStr: String? = dataMap!![fields.fieldName] as String?
                                if (!pathStr.isNullOrEmpty()) {
                                    // The preview URL is the prefix plus the stored path with
                                    // "/beeFile" replaced. For example, "/beeFile/a.jpg" becomes
                                    // the prefix followed by "?lastPath=/a.jpg". The stored path
                                    // itself stays the submit value, so an unchanged image differs
                                    // from its default and is sent back as stored without a new
                                    // upload.
                                    fields.defaultValue =
                                        "${uploadConfig.resourceUrlPrefix}${pathStr.replace("/beeFile", "?lastPath=")}"
                                    fields.submitValue = pathStr
                                }
                            }
                        }
                        fields.fieldType == "multipleImage" -> {
                            if (uploadConfig != null) {
                                val pathStr: String? = dataMap!![fields.fieldName] as String?
                                pathStr?.split(",")?.dropWhile { it.isEmpty() }?.forEach {
                                    fields.defaultValueList.add("${uploadConfig.resourceUrlPrefix}${it.replace("/beeFile", "?lastPath=")}")
                                    fields.submitValueList.add(it)
                                }
                            }
                        }
                        else -> {
                            // Every field that is not an image type is filled by the base class's
                            // setDefaultValue; image fields get no value when there is no stored
                            // record.
                            setDefaultValue(fields)
                        }
                    }
                }
            }

            // The buttons are shown only after a template has loaded and its fields have been
            // filled.
            btn_submit.visibility = View.VISIBLE
            if (iShowDelete) {
                btn_delete.visibility = View.VISIBLE
                btn_delete.setChangeAlphaWhenPress(true)
            }
            adapter.setList(list)
        }, {
            ToastUtil.showShort(it.msgDesc)
        }, {
            showLoadingDialog(getStringXml(R.string.loading), false)
        }, {
            hideLoadingDialog()
        })
    }

    private suspend fun getTemplate(): String? {
        // Returns the template list as raw JSON text, looked up by the social credit code and the
        // form code.
        return RxBaseHttp.postJson("/api/customForm/loadTemplate")
            .add("socialCreditCode", wayBillH5.socialCreditCode)
            .add("formCode", wayBillH5.formCode)
            .toParser<String?>(object : BaseResponseParser<String?>() {})
            .await()
    }

    private suspend fun getTemplateData(): BaseList<HashMap<String, Any>>? {
        val param = hashMapOf<String, Any?>()
        param["formCode"] = wayBillH5.formCode
        val queryMap = hashMapOf<String, Any?>(
            "transBillNo" to wayBillH5.transBillNo
        )
        param["query"] = queryMap
        // Page 1 with size 1 asks for at most one record.
        param["page"] = BaseList.Page(1, 1)
        return RxBaseHttp.postJson("/api/wap/archives/customFormView")
            .add("clientId", wayBillH5.socialCreditCode)
            .add("innerTag", wayBillH5.innerTag)
            .add("param", param)
            .toParser<BaseList<HashMap<String, Any>>?>(object : BaseResponseParser<BaseList<HashMap<String, Any>>?>() {})
            .await()
    }

    /**
     * Supplies the upload URL used by uploadImg and the prefix used for preview URLs.
     */
    private suspend fun getFileUploadConfig(): UploadConfig {
        return RxBaseHttp.postForm("/api/v2/resource/dzConfig")
            .add("clientId", wayBillH5.socialCreditCode)
            .toParser<UploadConfig>(object : BaseResponseParser<UploadConfig>() {})
            .await()
    }

    private suspend fun uploadImg(filePath: String, url: String): String {
        // Sends the file as multipart field "file" to the full URL from the config, using RxHttp
        // instead of the RxBaseHttp used by the other requests. The parsed response string is what
        // gets stored as the field value.
        return RxHttp.postForm(url)
            .addFile("file", File(filePath))
            .toParser<String>(object : BaseResponseParser<String>() {})
            .await()
    }

    private suspend fun submit(
        changeType: String,
        submitHashMap: HashMap<String, Any?>
    ): String? {
        // changeType chooses save, edit or delete on the same endpoint; data carries the field
        // map, including the id for edit and delete.
        val param = hashMapOf<String, Any?>()
        param["formCode"] = wayBillH5.formCode
        param["changeType"] = changeType//save、edit、delete
        param["data"] = submitHashMap
        return RxBaseHttp.postJson("/api/wap/archives/customFormUpdate")
            .add("clientId", wayBillH5.socialCreditCode)
            .add("innerTag", wayBillH5.innerTag)
            .add("param", param)
            .toParser<String?>(object : BaseResponseParser<String?>() {})
            .await()
    }
}
