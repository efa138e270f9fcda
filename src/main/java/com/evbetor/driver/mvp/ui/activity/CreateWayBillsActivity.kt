/*
 * Screen where a driver claims a goods supply by filling in a template-driven form and then
 * creates a waybill through the presenter. showWaybillDetailView must run before
 * getTemplateInformation, because the latter reads the supply map it stores and uses it to prefill
 * each field, together with saved preferences and the logged-in user. Tapping create checks every
 * field and copies it into params, then opens SecondCommitActivity. Only request 1 coming back
 * with result code 2 runs submit. submit adds carrier, supply and driver data, sends the request
 * and writes params and paramdef back to the "config" preferences, so the next order starts from
 * them.
 */
package com.evbetor.driver.mvp.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.base.rv.HorizontalDividerItemDecoration
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.PickerUtil
import com.evbetor.baselib.util.RegxUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.mvp.contract.CreateWayBillContract
import com.evbetor.driver.mvp.model.CreateWayBillModel
import com.evbetor.driver.mvp.model.entity.Fields
import com.evbetor.driver.mvp.model.entity.Template
import com.evbetor.driver.mvp.presenter.CreateWayBillPresenter
import com.evbetor.driver.mvp.ui.adapter.FromAdapter
import kotlinx.android.synthetic.main.activity_create_way_bills.*
import org.greenrobot.eventbus.EventBus
import java.io.Serializable
import java.util.regex.Matcher
import java.util.regex.Pattern

class CreateWayBillsActivity : BaseActivity<CreateWayBillContract.ICreateWayBillView, CreateWayBillPresenter>(),
    CreateWayBillContract.ICreateWayBillView {

    //公司社会信用代码
    private var companySocialCreditCode: String? = null
    /**
     * The four extras are read in getBundleExtras. The getters below pass them to the presenter
     * with toString(), so a missing extra reaches it as the text "null" (innerTag is the exception
     * and stays nullable).
     */
    private var noticeType: String? = null
    private var goodSupplyNo: String? = null
    private var innerTag: String? = null

    /**
     * Supply data from showWaybillDetailView. Carrier entries, saved defaults and driver fields
     * are merged into it, and it is later passed whole to SecondCommitActivity, so it must be
     * assigned before getTemplateInformation or the create click run.
     */
    private lateinit var goodsDatamap: HashMap<String, Any?>

    private lateinit var createWayBillsadapter: FromAdapter
    /**
     * Submitted values keyed by field name, with "c" or "r" in front of "tkey" names. It is loaded
     * from the saved "json" preference, filled on the create click, completed in submit and saved
     * again afterwards.
     */
    var params: HashMap<String, Any?> = HashMap()

    /**
     * Each field's defaultValue under its plain field name, saved as "defaultjson" and used to
     * prefill the next order.
     */
    var paramdef: HashMap<String, Any?> = HashMap()

    override fun getTemplateList(): MutableList<Template> {
        return createWayBillsadapter.dataList
    }

    override fun createPresenter(): CreateWayBillPresenter {
        return CreateWayBillPresenter(CreateWayBillModel())
    }

    override fun getCompanySocialCreditCode(): String {
        return companySocialCreditCode.toString()
    }

    override fun getGoodSupplyNo(): String {
        return goodSupplyNo.toString()
    }

    override fun getInnerTag(): String? {
        return innerTag
    }

    override fun getNoticeType(): String {
        return noticeType.toString()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_create_way_bills
    }

    override fun getBundleExtras(extras: Bundle?) {
        companySocialCreditCode = intent.getStringExtra("companySocialCreditCode")
        noticeType = intent.getStringExtra("noticeType")
        goodSupplyNo = intent.getStringExtra("goodSupplyNo")
        innerTag = intent.getStringExtra("innerTag")
    }

    override fun initViewAndData() {
        top_bar.setTitle("立即抢单")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener {
            finish()
        }
        val context = mActivity
        // Each row gets full width and wrap-content height, so form rows stretch across the list.
        val manager: LinearLayoutManager = object : LinearLayoutManager(context) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
            }
        }
        rv_goods.setHasFixedSize(true)
        rv_goods.isNestedScrollingEnabled = false
        // A large view cache keeps the bound form rows alive while scrolling, so entered values
        // stay in their views instead of being rebound.
        rv_goods.setItemViewCacheSize(200)
        rv_goods.setRecycledViewPool(RecyclerView.RecycledViewPool())
        manager.orientation = RecyclerView.VERTICAL
        rv_goods.layoutManager = manager
        rv_goods.itemAnimator = DefaultItemAnimator()
        rv_goods.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(mActivity)
                .color(ContextCompat.getColor(mActivity, R.color.color_F4F5F7))
                .size(resources.getDimensionPixelSize(R.dimen.dp_15))
                .build()
        )

        // The adapter starts empty and receives the templates only in getTemplateInformation.
        createWayBillsadapter = FromAdapter(null)
        rv_goods.adapter = createWayBillsadapter
        // This starts loading. The view is then filled through showWaybillDetailView and
        // getTemplateInformation.
        mPresenter?.getAllGoodsMap()
    }


    override fun showWaybillDetailView(data: HashMap<String, Any>) {
        // The map is stored with nullable values because later code writes nullable user fields
        // into it.
        goodsDatamap = data as HashMap<String, Any?>
    }


    /**
     * Prefills every template field, then fills the carrier list and shows the templates. Sources
     * are applied in this order: the supply's own values, merged carrier entries, saved defaults
     * for keys that are still missing, and the logged-in driver, whose three fields always
     * overwrite.
     */
    override fun getTemplateInformation(list: MutableList<Template>) {

        //承运商信息解析
        var gson = Gson()
        // carrierJsonInfo holds a JSON array of carrier objects. Each object's keys are put into
        // goodsDatamap in array order, so with two carriers the second one's values win. submit
        // falls back to these values when no carrier was picked.
        carrierJsonInfoMap =
            gson.fromJson(goodsDatamap["carrierJsonInfo"].toString(), object : TypeToken<List<HashMap<String, Any?>>>() {}.type)
        for (i in carrierJsonInfoMap?.indices!!) {
            goodsDatamap.putAll(carrierJsonInfoMap!![i])
        }


        var json: String?
        var jsonDef: String?

        val shared = getSharedPreferences("config", Context.MODE_PRIVATE)
        // Both keys are written by saveCarInfo after a previous submit. An empty string means
        // nothing has been saved yet.
        jsonDef = shared.getString("defaultjson", "")
        json = shared.getString("json", "")
        //从本地预设中取车牌号，司机信息，预装载
        if (json != "" && json != null) {
            // Gson reads untyped JSON numbers as Double, so a saved 5 comes back as 5.0.
            params = Gson().fromJson(json, object : TypeToken<HashMap<String, Any?>>() {}.type)
        }
        if (jsonDef != "" && jsonDef != null) {
            paramdef = Gson().fromJson(jsonDef, object : TypeToken<HashMap<String, Any?>>() {}.type)
        }

        //默认重载信息
        if (jsonDef != "" && jsonDef != null) {
            // Saved defaults fill, as strings, the keys this supply's data lacks (the driver's own
            // entries); keys containing "tkey" and the supply's own values are never taken from them.
            var map: HashMap<String, Any?> = Gson().fromJson(jsonDef, object : TypeToken<HashMap<String, Any?>>() {}.type)
            for (mapKey in map.keys) {
                // Values are stored with toString(), so a saved number 5 becomes the text "5.0" in
                // goodsDatamap.
                val mapValue = map[mapKey]!!
                if (!mapKey.contains("tkey") && goodsDatamap[mapKey] == null) {
                    goodsDatamap[mapKey] = mapValue.toString()
                }
            }
        }

        //司机信息
        goodsDatamap["driverName"] = UserManager.getInstance().user.user_name?.realName
        goodsDatamap["driverTel"] = UserManager.getInstance().user.user_name?.username
        goodsDatamap["driverIdCard"] = UserManager.getInstance().user.user_name?.idCard


        list.forEachIndexed { index, template ->
            val fields = template.fields
            if (!fields.isNullOrEmpty()) {
                fields.forEachIndexed() { index: Int, field: Fields ->
                    if (field.fieldCustomTitle == "司机姓名") field.enableEdit = "ALL_DISABLE"
                    if (field.fieldCustomTitle == "手机号") field.enableEdit = "ALL_DISABLE"
                    //预装载重量不带入默认值
                    if (field.fieldName.equals("preLoadWeight", ignoreCase = false)) {
                        field.defaultValue = ""
                    } else {
                        // A field whose name is absent from goodsDatamap gets the text "null". The
                        // "required" check on the create click treats that text as empty.
                        field.defaultValue = goodsDatamap[field.fieldName].toString()
                    }
                }
            }
        }

        //遍历承运商信息，取出其公司名显示
        for (i in carrierJsonInfoMap!!) {
            // The carrier names feed tv_cys and its picker. Their positions match
            // carrierJsonInfoMap, which the picker relies on.
            data.add(i["carrierName"].toString())
        }

        // With several carriers the row is shown with a red star and tv_cys stays empty until one
        // is picked, which the create click then demands. With one carrier its name is filled in
        // directly and carrierInfoMap stays null.
        if (data.size > 1) {
            ll_cys.visibility = View.VISIBLE
            tv_title.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(mActivity, R.mipmap.ic_red_star),
                null,
                null,
                null
            )
        } else {
            tv_cys.text = data[0]
        }

        createWayBillsadapter.addDataList(list)
    }


    /**
     * The carrier picked in the dialog. If it is null, submit uses the carrier values merged into
     * goodsDatamap.
     */
    var carrierInfoMap: HashMap<String, Any?>? = null

    override fun initClick() {

        //选择承运商事件
        tv_cys.setOnClickListener {
            // The picked index i selects both the shown name and the matching carrier map.
            PickerUtil.showOptionPicker(mActivity, data) { s, i ->
                tv_cys.text = data[i]
                carrierInfoMap = carrierJsonInfoMap!![i]


            }.show()
        }

        // Fields are checked one by one in list order. The first failed rule shows a toast and
        // stops the click, but fields before it have already been written into params and
        // paramdef.
        tv_create_waybill.setOnClickListener {

            //承运商选择判空
            if (tv_cys.text.toString().isEmpty()) {
                ToastUtil.showShort("承运商不能为空")
                return@setOnClickListener
            }


            createWayBillsadapter.dataList.forEachIndexed { _, template ->
                val fields = template.fields
                if (!fields.isNullOrEmpty()) {
                    fields.forEachIndexed { _, field ->

                        //车牌号，司机姓名，身份证号，手机号都和原来预设匹配，就不是自定义
                        if (params != null) {
                            // An unchanged system-select field takes its value from the previous
                            // submission. Example: with noticeType "SELL", a field named "tkey1"
                            // whose submitValue still equals its defaultValue gets
                            // params["ctkey1"], if that entry exists.
                            if (field.fieldType == "systemSelect") {
                                if (field.defaultValue.toString() == field.submitValue.toString()
                                ) {
                                    val savedKey = if (field.fieldName!!.contains("tkey")) {
                                        (if (noticeType == "SELL") "c" else "r") + field.fieldName!!
                                    } else {
                                        field.fieldName!!
                                    }
                                    val saved = params[savedKey]
                                    if (saved != null) {
                                        field.submitValue = saved.toString()
                                    }
                                }
                            }
                        }
                        //判空正则
                        if (!field.rules.isNullOrEmpty()) {
                            field.rules!!.onEach {
                                when (it) {
                                    //车牌号码校验
                                    "checkPlateNumber" -> {
                                        // Rules run in the order listed in field.rules, and each
                                        // one validates submitValue, not defaultValue.
                                        if (!RegxUtil.isPlateNum(field.submitValue)) {
                                            ToastUtil.showShort("请输入正确车牌号码")
                                            return@setOnClickListener
                                        }
                                    }
                                    "required" -> {
                                        // The literal "null" counts as empty because defaults
                                        // built from missing keys carry that text.
                                        if (field.submitValue.isNullOrEmpty() || field.submitValue.equals("null", ignoreCase = false)) {
                                            ToastUtil.showShort("${field.fieldCustomTitle}不能为空")
                                            return@setOnClickListener
                                        }
                                    }
                                    //身份证号校验
                                    "checkIdCard" -> {
                                        if (!RegxUtil.isIdNum(field.submitValue)) {
                                            ToastUtil.showShort("请输入正确的身份证号码")
                                            return@setOnClickListener
                                        }
                                    }
                                    //手机号校验
                                    "checkMobile" -> {
                                        if (!RegxUtil.isPhone(field.submitValue)) {
                                            ToastUtil.showShort("请输入正确的手机号")
                                            return@setOnClickListener
                                        }
                                    }
                                }
                            }
                        }
                        //选填的正则校验
                        if (field.regExpTextArray?.isNotEmpty() == true && !field.submitValue.isNullOrEmpty()) {
                            field.regExpTextArray?.onEach {
                                val p: Pattern = Pattern.compile(it.value)
                                val m: Matcher = p.matcher(field.submitValue)
                                if (m.matches() == false) {
                                    ToastUtil.showShort(it.label)
                                    return@setOnClickListener
                                }
                            }
                        }


                        // Example: field "tkey2" is stored as "ctkey2" for SELL and as "rtkey2"
                        // for every other noticeType. Other names are stored unchanged.
                        if (field.fieldName!!.contains("tkey")) {
                            if (noticeType == "SELL") {
                                params["c" + field.fieldName!!] = field.submitValue        //销售类型传"c"
                            } else {
                                params["r" + field.fieldName!!] = field.submitValue         //其他类型传"r"
                            }

                        } else {
                            params[field.fieldName!!] = field.submitValue
                        }

                        // Defaults are kept under the plain name without a prefix, which matches
                        // how saved defaults are read back in getTemplateInformation.
                        paramdef[field.fieldName!!] = field.defaultValue
                    }
                }
            }

            // The confirmation screen gets the supply data, the carrier text, and carNo and
            // preLoadWeight from params (the weight under the key "perloadWeight"). A missing
            // entry is sent as the text "null".
            val intent = Intent(mActivity, SecondCommitActivity::class.java)
            intent.putExtra("goodsData", goodsDatamap as Serializable)
            intent.putExtra("cys", tv_cys.text)
            intent.putExtra("carNo", params["carNo"].toString())
            intent.putExtra("perloadWeight", params["preLoadWeight"].toString())
            mActivity.startActivityForResult(intent, 1)

        }
    }

    /**
     * clear() removes every other entry in "config" before the two JSON strings are written.
     * commit() writes them right away, before the method returns.
     */
    private fun saveCarInfo(params: HashMap<String, Any?>, paramdef: HashMap<String, Any?>) {
        val shared = mActivity.getSharedPreferences("config", Context.MODE_PRIVATE)
        val editor = shared.edit()
        editor.clear()
        editor.putString("defaultjson", Gson().toJson(paramdef))
        editor.putString("json", Gson().toJson(params))
        editor.commit()
    }

    /**
     * Only request 1 (the confirmation screen) with result code 2 triggers the submit. Any other
     * result leaves the form as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == 1) && (resultCode == 2)) {
            submit()
        }
    }

    /**
     * Builds the request {innerTag, clientId, param}. clientId is the company credit code, and
     * param is the params map after carrier, supply and driver data have been added.
     */
    fun submit() {


        var jsonArray: HashMap<String, Any?> = HashMap()

        jsonArray["innerTag"] = innerTag
        jsonArray["clientId"] = companySocialCreditCode

        // The four carrier values come either all from the picked carrier or all from
        // goodsDatamap, never a mix of the two.
        if (carrierInfoMap == null) {
            params["carrierCreditCode"] = goodsDatamap["carrierCreditCode"]
            params["carrierName"] = goodsDatamap["carrierName"]
            params["carrierContactName"] = goodsDatamap["carrierContactName"]
            params["carrierContactTel"] = goodsDatamap["carrierContactTel"]
        } else {
            params["carrierCreditCode"] = carrierInfoMap!!["carrierCreditCode"]
            params["carrierName"] = carrierInfoMap!!["carrierName"]
            params["carrierContactName"] = carrierInfoMap!!["carrierContactName"]
            params["carrierContactTel"] = carrierInfoMap!!["carrierContactTel"]
        }

        params["goodsSupplyNo"] = goodSupplyNo
        params["businessType"] = noticeType


        //未填写的司机信息取当前登录用户
        if (!params.keys.contains("driverName")) {
            // These only apply when the form had no such field. The !! throws if the logged-in
            // user lacks that value.
            params["driverName"] = UserManager.getInstance().user.user_name?.realName!!
        }
        if (!params.keys.contains("driverTel")) {
            params["driverTel"] = UserManager.getInstance().user.user_name?.username!!

        }
        if (!params.keys.contains("driverIdCard")) {
            params["driverIdCard"] = UserManager.getInstance().user.user_name?.idCard!!
        }




        jsonArray["param"] = params
        Log.e("json33", Gson().toJson(jsonArray))
        mPresenter?.createWayBill(jsonArray)
        // Params and defaults are saved right after the request is handed to the presenter,
        // without waiting for the result.
        saveCarInfo(params, paramdef)
    }


    /**
     * The success path: notify the waybill home screen over EventBus, open MainActivity and close
     * this screen.
     */
    override fun closePage() {
        ToastUtil.showLong("抢单成功,请进入运单页面开始执行该运单")
        EventBus.getDefault().post("refreshAndShowWaybillHome")          //通知运单首页刷新数据
        startActivity(Intent(mActivity, MainActivity::class.java))
        finish()
    }


    /**
     * Carrier names shown in tv_cys and its picker, in the same order as carrierJsonInfoMap.
     */
    val data = mutableListOf<String>()
    /**
     * Carrier entries parsed from carrierJsonInfo. It is null until getTemplateInformation runs,
     * and both the picker and submit index into it.
     */
    var carrierJsonInfoMap: MutableList<HashMap<String, Any?>>? = null


}
