/*
 * Shows a driver-facing form for a waybill and prefills it from the waybill's detail data. Two
 * parcelables come in through the extras, a vertical list is set up, and the presenter is asked
 * for the detail map, which it returns through showWaybillDetailView. showFormView then parses the
 * form template JSON, fills each field's default from that map and hands the templates to the
 * adapter. On submit the presenter can read the waybill objects and the adapter's template list
 * back through the getters, and closePage posts a refresh event before finishing.
 */
package com.evbetor.driver.mvp.ui.activity

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxbinding2.view.RxView
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.base.rv.HorizontalDividerItemDecoration
import com.evbetor.driver.R
import com.evbetor.driver.mvp.contract.CustomInfoContract
import com.evbetor.driver.mvp.model.CustomInfoModel
import com.evbetor.driver.mvp.model.entity.FromData
import com.evbetor.driver.mvp.model.entity.Template
import com.evbetor.driver.mvp.model.entity.WayBillH5
import com.evbetor.driver.mvp.model.entity.Waybill
import com.evbetor.driver.mvp.presenter.CustomInfoPresenter
import com.evbetor.driver.mvp.ui.adapter.FromAdapter
import kotlinx.android.synthetic.main.activity_custom_info.*
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

class CustomInfoActivity : BaseActivity<CustomInfoContract.ICustomInfoView, CustomInfoPresenter>(),
    CustomInfoContract.ICustomInfoView {

    private lateinit var wayBill: Waybill
    private lateinit var wayBillH5: WayBillH5
    private lateinit var waybillDetailMap: HashMap<String, Any>
    private lateinit var adapter: FromAdapter

    override fun getBundleExtras(extras: Bundle?) {
        // Both keys must be present: a null bundle or a missing parcelable fails the non-null
        // assertion and throws while the activity starts.
        wayBill = extras?.getParcelable("wayBill")!!
        wayBillH5 = extras.getParcelable("wayBillH5")!!
    }

    override fun initViewAndData() {
        top_bar.setTitle("司机录入信息")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0)
            .setOnClickListener { finish() }
        btn_submit.setChangeAlphaWhenPress(true)
        // Rows whose views lack layout params get full width and wrapped height.
        val layoutManager = object : LinearLayoutManager(mActivity) {
            override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                return RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
            }
        }
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rv_custom_info.layoutManager = layoutManager
        rv_custom_info.itemAnimator = DefaultItemAnimator()
        rv_custom_info.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(mActivity)
                .color(ContextCompat.getColor(mActivity, R.color.color_F4F5F7))
                .size(resources.getDimensionPixelSize(R.dimen.dp_15))
                .build()
        )
        // The adapter starts with no data, so rows appear only after showFormView adds the parsed
        // templates.
        adapter = FromAdapter(null)
        rv_custom_info.adapter = adapter
        // The response arrives through showWaybillDetailView, which must run before showFormView
        // reads the lateinit map.
        mPresenter?.getWaybillDetailMap()
    }

    override fun initClick() {
        // Only the first tap in each 1500 ms window is handled, so taps at 0 ms and 1200 ms give
        // one upload, while a tap at 1600 ms gives a second one.
        RxView.clicks(btn_submit).throttleFirst(1500, TimeUnit.MILLISECONDS)
            .subscribe {
                mPresenter?.uploadCustomInfo()
            }
    }

    override fun createPresenter(): CustomInfoPresenter = CustomInfoPresenter(CustomInfoModel())

    override fun getLayoutId(): Int = R.layout.activity_custom_info

    override fun getWayBill(): Waybill = wayBill

    override fun getWayBillH5(): WayBillH5 = wayBillH5

    /**
     * Returns the adapter's live list, so the default and submit values set in showFormView are
     * included.
     */
    override fun getTemplateList(): MutableList<Template> = adapter.getDataList()

    override fun showWaybillDetailView(waybillDetailMap: HashMap<String, Any>) {
        this.waybillDetailMap = waybillDetailMap
    }

    override fun showFormView(fromData: FromData) {
        val newList: List<Template> = Gson().fromJson(
            fromData.modelString,
            object : TypeToken<List<Template>>() {}.type
        )
        // Flatten the nested detail sections so form fields can be looked up by name
        waybillDetailMap.putAll(waybillDetailMap["driverInfoVo"] as Map<String, Any>)
        // Each section must be present as a map, or the cast throws; a missing key yields null and
        // fails here too.
        waybillDetailMap.putAll(waybillDetailMap["carInfoVo"] as Map<String, Any>)
        waybillDetailMap.putAll(waybillDetailMap["carrierVO"] as Map<String, Any>)
        waybillDetailMap.putAll(waybillDetailMap["consignerComnpanyVo"] as Map<String, Any>)
        waybillDetailMap.putAll(waybillDetailMap["recipientCompanyVo"] as Map<String, Any>)
        waybillDetailMap.putAll(waybillDetailMap["transBillExtendVo"] as Map<String, Any>)
        // Sections are merged in this order, so a key in a later section overwrites the same key
        // from an earlier one.
        waybillDetailMap.putAll(waybillDetailMap["transBillSettleVo"] as Map<String, Any>)
        for (template in newList) {
            val fields = template.fields
            // Templates with null or empty field lists are skipped but still added to the adapter.
            if (fields?.isNotEmpty() == true) {
                for (field in fields) {
                    // "tkey" fields are stored with a prefix depending on the notice type
                    if (field.fieldName!!.contains("tkey")) {
                        if (wayBillH5.noticeType == "con") {
                            field.defaultValue = waybillDetailMap["c${field.fieldName}"] as String?
                        } else {
                            field.defaultValue = waybillDetailMap["r${field.fieldName}"] as String?
                        }
                    } else {
                        // A missing key gives a null default, and a non-string value makes the
                        // cast throw.
                        field.defaultValue = waybillDetailMap[field.fieldName!!] as String?
                    }
                    if (field.fieldType == "staticSelect") {
                        // When several dictionary labels match the default, the last one sets
                        // submitValue; when none match, submitValue is left unchanged.
                        for (item in field.dic!!) {
                            if (item.label == field.defaultValue) {
                                field.submitValue = item.value
                            }
                        }
                    }
                }
            }
        }
        adapter.addDataList(newList)
    }

    override fun closePage() {
        // Any subscriber to String events receives this before the page closes.
        EventBus.getDefault().post("refreshWaybillDetail")
        finish()
    }
}
