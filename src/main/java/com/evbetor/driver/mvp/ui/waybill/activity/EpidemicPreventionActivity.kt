/*
 * Shows a form for the goods owner's company: it loads a form template from the server, prefills
 * the driver fields from the logged-in user and lists the fields in the adapter, then on submit
 * checks each field, uploads some image fields and posts all values. goodsOwner is set in
 * getBundleExtras and used by every request, so it must be set before initViewAndData calls
 * getTemplate. The adapter's data is the shared state: list items edit each Fields' submitValue,
 * and the submit click reads those values back.
 */
package com.evbetor.driver.mvp.ui.waybill.activity

import android.os.Bundle
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.msgDesc
import com.evbetor.driver.mvp.model.entity.Fields
import com.evbetor.driver.mvp.model.entity.GoodsOwner
import com.evbetor.driver.mvp.model.entity.Template
import com.evbetor.driver.mvp.model.entity.UploadConfig
import com.evbetor.driver.mvp.ui.activity.BaseTemplateActivity
import com.evbetor.driver.mvp.ui.dialog.THDialog
import java.io.File
import kotlinx.android.synthetic.main.activity_epidemic_prevention.*
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp
import rxhttp.wrapper.param.RxHttp

/*
* 疫情防控申报
* */
class EpidemicPreventionActivity : BaseTemplateActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_epidemic_prevention
    }

    private lateinit var goodsOwner: GoodsOwner

    override fun getBundleExtras(extras: Bundle?) {
        // The double-bang throws if there are no extras or no "goodsOwner" parcelable, so the
        // screen can't open without one.
        goodsOwner = extras?.getParcelable("goodsOwner")!!
    }

    override fun initViewAndData() {
        super.initViewAndData()
        top_bar.setTitle("防疫申报")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0)
            .setOnClickListener { finish() }
        recyclerview.layoutManager = LinearLayoutManager(mActivity)
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
        recyclerview.adapter = adapter
        getTemplate()
    }

    override fun initClick() {
        super.initClick()
        btn_submit.setOnClickListener {
            // Fields are checked in list order, and the first one failing checkData ends the whole
            // click before any request starts. Image and accredit fields are kept apart because
            // they may need an upload first.
            var submitHashMap = HashMap<String, Any?>()
            var imgList = mutableListOf<Fields>()
            adapter.data.forEach {
                // Adapter items that aren't Fields are skipped without being checked or sent.
                var fields = it as? Fields ?: return@forEach
                if (!checkData(fields)) {
                    return@setOnClickListener
                }
                if (fields.fieldType == "image" || fields.fieldType == "accredit") {
                    imgList.add(fields)
                } else {
                    // A Fields with a null fieldName throws here.
                    submitHashMap[fields.fieldName!!] = fields.submitValue
                }
            }
            // The loading dialog opens in the start block and closes in the finally block whether
            // or not the work succeeds. Any failed request goes to the error toast and the screen
            // stays open.
            rxLifeScope.launch({
                if (imgList.isNotEmpty()) {
                    // The upload config is fetched once per submit, and only when there is at
                    // least one image field.
                    val uploadConfig = getFileUploadConfig()
                    for (template in imgList) {
                        // Non-empty values equal to the default are uploaded; everything else is sent as is
                        if (!template.submitValue.isNullOrEmpty() && template.defaultValue == template.submitValue) {
                            // The string the upload returns replaces the local path in the map.
                            // For example, if both submitValue and defaultValue are "/x/a.jpg",
                            // the file is uploaded and the server's reply is stored under the
                            // field name.
                            submitHashMap[template.fieldName!!] = uploadImg(
                                template.submitValue!!,
                                uploadConfig.resourceUploadUrl
                            )
                        } else {
                            submitHashMap[template.fieldName!!] = template.submitValue
                        }
                    }
                }
                // The submit is awaited, so the success toast and finish only happen once the save
                // succeeds.
                submit(submitHashMap)
                ToastUtil.showShort("保存成功")
                finish()
            }, {
                ToastUtil.showShort(it.msgDesc)
            }, { showLoadingDialog(getStringXml(R.string.loading), false) }, {
                hideLoadingDialog()
            })
        }
    }

    override fun getSocialCreditCode(): String? = null

    override fun getDataMap(): HashMap<String, Any>? = null

    private fun getTemplate() {
        rxLifeScope.launch({
            var resDatas: List<Template>
            var result = RxBaseHttp.postJson("/api/customForm/loadTemplate")
                .add("socialCreditCode", goodsOwner.companySocialCode)
                .add("formCode", "fysb")
                .toParser<String>(object : BaseResponseParser<String>() {})
                .await()
            // A reply containing both "code" and "msgKey" is taken as the form being unavailable
            // for this company. Both dialog buttons close the screen, and the list is never
            // filled.
            if (result.contains("code") && result.contains("msgKey")) {
                THDialog(mActivity)
                    .setTitle("提示")
                    .setMessage("该企业暂未开通此功能!")
                    .setCancel(null)
                    .setOnMessageListener(object : OnMessageDialogListener {
                        override fun onYesListenr() {
                            finish()
                        }

                        override fun onNoListener() {
                            finish()
                        }
                    })
                    .showDialog()
                return@launch
            }
            // The raw reply string is parsed with Gson into templates.
            resDatas = Gson().fromJson(result, object : TypeToken<List<Template>>() {}.type)
            for (template in resDatas) {
                // Templates without fields and fields without a name are skipped.
                val fields = template.fields ?: continue
                for (field in fields) {
                    val fieldName = field.fieldName ?: continue
                    when (fieldName) {
                        "driverName" -> {
                            // Setting submitValue equal to defaultValue means these prefilled
                            // values are sent unchanged unless the user edits them. If user_name
                            // is null, both become null.
                            field.defaultValue = UserManager.instance.user.user_name?.realName
                            field.submitValue = field.defaultValue
                        }
                        "driverTel" -> {
                            field.defaultValue = UserManager.instance.user.user_name?.username
                            field.submitValue = field.defaultValue
                        }
                        "driverIdCard" -> {
                            field.defaultValue = UserManager.instance.user.user_name?.idCard
                            field.submitValue = field.defaultValue
                        }
                    }
                }
            }
            adapter.setList(resDatas)
        }, {
            ToastUtil.showShort(it.msgDesc)
        }, { showLoadingDialog(getStringXml(R.string.loading), false) }, {
            hideLoadingDialog()
        })
    }

    suspend fun getFileUploadConfig(): UploadConfig {
        // The returned resourceUploadUrl is used as the full upload address for each image.
        return RxBaseHttp.postForm("/api/v2/resource/dzConfig")
            .add("clientId", goodsOwner.companySocialCode)
            .toParser<UploadConfig>(object : BaseResponseParser<UploadConfig>() {})
            .await()
    }

    suspend fun uploadImg(filePath: String, url: String): String {
        // The file is sent as the multipart part "file" through RxHttp, not RxBaseHttp, because
        // the target is the full URL from the config.
        return RxHttp.postForm(url).addFile("file", File(filePath))
            .toParser<String>(object : BaseResponseParser<String>() {})
            .await()
    }

    suspend fun submit(submitHashMap: HashMap<String, Any?>): String {
        // The field values are nested under "data", next to the fixed form code and the "save"
        // change type. The caller ignores the returned string.
        val json = hashMapOf<String, Any?>()
        json["formCode"] = "fysb"
        json["changeType"] = "save"
        json["data"] = submitHashMap
        return RxBaseHttp.postJson("/api/wap/archives/customFormUpdate")
            .add("clientId", goodsOwner.companySocialCode)
            .add("color", tripCard?.color)
            .add("time", tripCard?.time)
            .add("phone", tripCard?.phone)
            .add("param", json)
            .toParser<String>(object : BaseResponseParser<String>() {})
            .await()
    }

}
