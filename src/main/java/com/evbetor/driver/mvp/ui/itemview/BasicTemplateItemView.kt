/*
 * Binds one row of a dynamic form to a Fields item whose fieldType is one of ten listed kinds,
 * using one layout with a title, an EditText and a right-hand icon. bindViewHolder first resets
 * the recycled view, then applies rule-based input filters, location or phone icons, the shown
 * value and edit locking, and finally a click handler or text watcher chosen by fieldType. Every
 * input path writes back into the same Fields object: defaultValue gets the shown text and
 * submitValue the value to send, which for select rows is a code rather than the label. Remote and
 * system selects fetch their options through addSubscribe, so the row's context must be a
 * BaseActivity. The cartype map carries the axle value picked in one row into the capacity request
 * made from another row of the same item view.
 */
package com.evbetor.driver.mvp.ui.itemview

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.inputmethodservice.KeyboardView
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.jakewharton.rxbinding2.widget.RxTextView
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.blankj.utilcode.util.PhoneUtils
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.base.BaseObserver
import com.evbetor.baselib.base.rv.BaseItemView
import com.evbetor.baselib.base.rv.BaseViewHolder
import com.evbetor.baselib.bean.BaseResult
import com.evbetor.baselib.bean.JsonBean
import com.evbetor.baselib.util.KeyboardUtil
import com.evbetor.baselib.util.PickerUtil
import com.evbetor.baselib.util.SoftKeyboardUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.baselib.widget.CashierInputFilter
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.mvp.model.api.Api
import com.evbetor.driver.mvp.model.api.ApiService
import com.evbetor.driver.mvp.model.entity.CarTypeBean
import com.evbetor.driver.mvp.model.entity.Dic
import com.evbetor.driver.mvp.model.entity.Fields
import com.evbetor.driver.mvp.ui.activity.MapActivity
import com.evbetor.driver.mvp.ui.dialog.THDialog

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * Renders form rows for every accepted fieldType. dataMap holds record-level values read by key:
 * coordinates, company names, contact phones, clientId, archivesType, and a prohibitInput key
 * whose presence alone locks every row. Click handlers read dataMap when they fire, not when the
 * row is bound, so a map passed later to setDataMap applies to rows already on screen.
 */
class BasicTemplateItemView(private var dataMap: Map<String, Any>?) : BaseItemView<Fields>() {
    /**
     * Holds only the "axle" value picked in showcayTypeDialog. A capacity_weight request sends it
     * as info, so if no axle was picked in this item view yet, info is sent as null.
     */
    private val cartype = HashMap<String, Any?>()
    override fun getItemLayoutId(): Int {
        return R.layout.item_basic_template
    }


    /**
     * Exact, case-sensitive match on fieldType; any other value, including null, returns false.
     * "carrier" and "boolean" are accepted but have no branch in the final when, so they only get
     * the shared title, value and locking steps.
     */
    override fun isForViewType(item: Fields, position: Int): Boolean {

        return item.fieldType == "text"
                || item.fieldType == "staticSelect"
                || item.fieldType == "systemSelect"
                || item.fieldType == "remoteSelect"
                || item.fieldType == "datetime"
                || item.fieldType == "number"
                || item.fieldType == "date"
                || item.fieldType == "address"
                || item.fieldType == "carrier"
                || item.fieldType == "boolean"

    }

    override fun bindViewHolder(holder: BaseViewHolder, itemData: Fields, position: Int) {
        val itemView = holder.itemView
        // Rebinding resets submitValue to defaultValue, which callers set to fill a row. The
        // pickers and text watchers keep both in step, but for select rows defaultValue holds the
        // shown label and submitValue the coded value, so a picked code is kept.
        if (itemData.submitValue == null || itemData.fieldType !in listOf("systemSelect", "remoteSelect", "staticSelect")) {
            itemData.submitValue = itemData.defaultValue
        }
        (itemView.getTag(R.id.et_content) as? Disposable)?.dispose()
        // The tag is cleared so a row type that sets no watcher leaves nothing stale behind for
        // the next bind to dispose.
        itemView.setTag(R.id.et_content, null)
        // A previous bind may have locked this EditText, made it unfocusable for a picker, added
        // filters or set a click handler; all of that is undone here before this item's own
        // settings are applied.
        itemView.findViewById<EditText>(R.id.et_content).isEnabled = true
        itemView.findViewById<EditText>(R.id.et_content).isFocusable = true
        itemView.findViewById<EditText>(R.id.et_content).isFocusableInTouchMode = true
        itemView.findViewById<EditText>(R.id.et_content).filters = arrayOf()
        itemView.findViewById<EditText>(R.id.et_content).setOnClickListener(null)
        val rules = itemData.rules
        if (rules != null && rules.isNotEmpty()) {

            // The red star before the title marks a required field; it is removed explicitly
            // because a recycled view may still carry it.
            if (rules.contains("required")) {
                itemView.findViewById<TextView>(R.id.tv_title)
                    .setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(itemView.context, R.mipmap.ic_red_star), null, null, null)
            } else {
                itemView.findViewById<TextView>(R.id.tv_title)
                    .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
        } else {
            itemView.findViewById<TextView>(R.id.tv_title)
                .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        }
        itemView.findViewById<TextView>(R.id.tv_title).text = itemData.fieldCustomTitle


        // carNo is left out because it is typed through the custom keyboard dialog, not through
        // filtered free text.
        if (!TextUtils.equals(itemData.fieldName, "carNo") &&
            (TextUtils.equals(itemData.fieldType, "text")
                    || TextUtils.equals(itemData.fieldType, "number")
                    )
        ) {
            if (rules != null && rules.isNotEmpty()) {
                // One filter collects the settings of all rules. For example
                // ["gtZeroltOneHundred", "afterPonitTwoNum"] gives maxValue 100 and pointerLength
                // 2 on the same filter, and isInpubutFilter becomes true.
                var cashierInputFilter = CashierInputFilter()
                var isInpubutFilter = false
                for (rule in rules) {
                    when (rule) {
                        "required" -> itemView.findViewById<TextView>(R.id.tv_title)
                            .setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(
                                    itemView.context,
                                    R.mipmap.ic_red_star
                                ), null, null, null
                            )
                        "checkNotSpace" -> cashierInputFilter.noSpaces = true
                        "gtZeroltOneHundred" -> {
                            cashierInputFilter.maxValue = 100L
                            isInpubutFilter = true
                        }
                        "gtZeroltOneThousand" -> {
                            cashierInputFilter.maxValue = 1000L
                            isInpubutFilter = true
                        }
                        "afterPonitTwoNum" -> {
                            cashierInputFilter.pointerLength = 2
                            isInpubutFilter = true
                        }
                    }
                }
                // Only the three numeric rules set isInpubutFilter. A list with just "required" or
                // "checkNotSpace" still gets the filter, after isText(true) is called on it; a row
                // with no rules at all keeps the empty filter array set above.
                if (isInpubutFilter) {
                    itemView.findViewById<EditText>(R.id.et_content).filters = arrayOf(cashierInputFilter)
                } else {
                    cashierInputFilter.isText(true)
                    itemView.findViewById<EditText>(R.id.et_content).filters = arrayOf(cashierInputFilter)
                }
            }
        }


        // Address rows show a location icon that opens the map screen at the coordinates for that
        // party taken from dataMap.
        if (TextUtils.equals(itemData.fieldName, "consignerAddress")
            || TextUtils.equals(itemData.fieldName, "recipientAddress")

        ) {
            itemView.findViewById<ImageView>(R.id.iv_right_img).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.iv_right_img).setImageResource(R.mipmap.ic_location)
            itemView.findViewById<ImageView>(R.id.iv_right_img).setOnClickListener {
                when (itemData.fieldName) {
                    "consignerAddress" -> {
                        // If dataMap or the company name is missing, toString() on the null result
                        // gives the text "null", which is passed as the title.
                        jumpActivity(
                            itemView.context,
                            dataMap?.get("consignerGeoLatitude") as Double?,
                            dataMap?.get("consignerGeoLongitude") as Double?,
                            dataMap?.get("consignerCompanyName").toString()
                        )
                    }
                    "recipientAddress" -> {
                        jumpActivity(
                            itemView.context,
                            dataMap?.get("recipientGeoLatitude") as Double?,
                            dataMap?.get("recipientGeoLongitude") as Double?,
                            dataMap?.get("recipientCompanyName").toString()
                        )
                    }
                }
            }


        }
        // Contact phone rows show a phone icon; the number shown and dialed is read from dataMap
        // under the same key as fieldName.
        if (TextUtils.equals(itemData.fieldName, "consignerContactTel")
            || TextUtils.equals(itemData.fieldName, "recipientContactTel")

        ) {
            itemView.findViewById<ImageView>(R.id.iv_right_img).visibility = View.VISIBLE
            itemView.findViewById<ImageView>(R.id.iv_right_img).setImageResource(R.mipmap.ic_phone_1)
            itemView.findViewById<ImageView>(R.id.iv_right_img).setOnClickListener {
                when (itemData.fieldName) {
                    "consignerContactTel" -> {
                        showPhoneDialog(itemView.context, dataMap?.get("consignerContactTel"))
                    }
                    "recipientContactTel" -> {
                        showPhoneDialog(itemView.context, dataMap?.get("recipientContactTel"))
                    }
                }
            }


        }

        // Boolean values are stored as the strings "true" and "false" and are shown as the two
        // characters set below. A null default clears the text; the literal text "null" is not
        // written into the field.
        if (itemData.defaultValue != null) {
            if (itemData.defaultValue != "null") {
                if (itemData.defaultValue == "true") {
                    itemView.findViewById<EditText>(R.id.et_content).setText("是")
                } else if (itemData.defaultValue == "false") {
                    itemView.findViewById<EditText>(R.id.et_content).setText("否")
                } else {
                    itemView.findViewById<EditText>(R.id.et_content).setText(itemData.defaultValue.toString())

                }


            }
        } else {
            itemView.findViewById<EditText>(R.id.et_content).setText("")
        }

        // prohibitInput locks every row just by being present as a key, whatever its value and
        // whatever enableEdit says. Without it, ALL_DISABLE always locks, and VALUE_DISABLE locks
        // only when a non-empty default already exists, so an empty field can still be filled
        // once.
        if (dataMap != null) {
            if (dataMap!!.containsKey("prohibitInput")) {
                itemView.findViewById<EditText>(R.id.et_content).isFocusable = false
                itemView.findViewById<EditText>(R.id.et_content).isEnabled = false
                itemView.findViewById<EditText>(R.id.et_content).isClickable = false
            } else {
                if (itemData.enableEdit == "ALL_DISABLE") {
                    itemView.findViewById<EditText>(R.id.et_content).isFocusable = false
                    itemView.findViewById<EditText>(R.id.et_content).isEnabled = false
                    itemView.findViewById<EditText>(R.id.et_content).isClickable = false
                } else if (itemData.enableEdit == "VALUE_DISABLE" && !itemData.defaultValue.isNullOrEmpty()) {
                    itemView.findViewById<EditText>(R.id.et_content).isFocusable = false
                    itemView.findViewById<EditText>(R.id.et_content).isEnabled = false
                    itemView.findViewById<EditText>(R.id.et_content).isClickable = false
                }
            }
        } else {

            // Same enableEdit rules as above, applied when no dataMap was given.
            if (itemData.enableEdit == "ALL_DISABLE") {
                itemView.findViewById<EditText>(R.id.et_content).isFocusable = false
                itemView.findViewById<EditText>(R.id.et_content).isEnabled = false
                itemView.findViewById<EditText>(R.id.et_content).isClickable = false
            } else if (itemData.enableEdit == "VALUE_DISABLE" && !itemData.defaultValue.isNullOrEmpty()) {
                itemView.findViewById<EditText>(R.id.et_content).isFocusable = false
                itemView.findViewById<EditText>(R.id.et_content).isEnabled = false
                itemView.findViewById<EditText>(R.id.et_content).isClickable = false
            }
        }

        // Only rows still editable get a hint. Rows that are not text or number become unfocusable
        // here, so a tap reaches the click listener and opens a picker instead of the soft
        // keyboard; the hint is an input prompt for text and number rows and a selection prompt
        // for the others, each followed by the title.
        if (itemView.findViewById<EditText>(R.id.et_content).isFocusable) {
            if (itemData.fieldType == "text" || itemData.fieldType == "number") {
                itemView.findViewById<EditText>(R.id.et_content).hint = "请输入" + itemData.fieldCustomTitle
            } else {

                itemView.findViewById<EditText>(R.id.et_content).isFocusable = false
                itemView.findViewById<EditText>(R.id.et_content).hint = "请选择" + itemData.fieldCustomTitle
            }

        }
        when (itemData.fieldType) {
            "address" -> {//地址选择
                // skipInitialValue keeps the subscription from writing the current text back on
                // subscribe. The address picker only calls setText, and this watcher is what
                // copies the picked text into defaultValue and submitValue.
                itemView.setTag(R.id.et_content, RxTextView.textChanges(itemView.findViewById<TextView>(R.id.et_content))
                    .skipInitialValue()
                    .subscribe {
                        itemData.defaultValue = it.toString()
                        itemData.submitValue = it.toString()
                    })
                itemView.findViewById<EditText>(R.id.et_content).setOnClickListener {
                    // The picker starts from the fixed code "100000"; the 0 passed as the type
                    // does not change which text is written.
                    selectAddress(
                        itemView.context,
                        0,
                        "100000",
                        itemView.findViewById<EditText>(R.id.et_content)
                    )
                }
            }
            "systemSelect" -> {
                itemView.findViewById<ImageView>(R.id.iv_right_img).setImageDrawable(itemView.context.getDrawable(R.mipmap.ic_gray_down))
                itemView.findViewById<EditText>(R.id.et_content).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        (itemView.context as BaseActivity<*, *>).showLoadingDialog(itemView.context.getString(R.string.loading), false)

                        var map = HashMap<String, Any?>()
                        // dicName chooses the enum requested; for example vehicleAxleNum asks for
                        // "axle". Only capacity_weight sends a non-empty info, the axle value
                        // stored in cartype. An unlisted dicName leaves the map empty, so enumKey
                        // becomes the text "null" later, matches no branch in showcayTypeDialog,
                        // and a pick then changes nothing.
                        if (TextUtils.equals(itemData.dicName, "vehicleDumpType")) {
                            map.put("enumKey", "dumpMethod")
                            map.put("info", "")
                        } else if (TextUtils.equals(itemData.dicName, "vehicleType")) {
                            map.put("enumKey", "vehicleType")
                            map.put("info", "")
                        } else if (TextUtils.equals(itemData.dicName, "vehicleLength")) {
                            map.put("enumKey", "vehicleLength")
                            map.put("info", "")
                        } else if (TextUtils.equals(itemData.dicName, "vehicleAxleNum")) {
                            map.put("enumKey", "axle")
                            map.put("info", "")
                        } else if (TextUtils.equals(itemData.dicName, "capacity_weight")) {
                            map.put("enumKey", "capacity")
                            map.put("info", cartype["axle"])
                        }

                        addSubscribe(
                            itemView.context, Api.getInstance().create(ApiService::class.java).getCarTypData(map),
                            object : BaseObserver<BaseResult<List<CarTypeBean>>>() {
                                override fun onSuccess(t: BaseResult<List<CarTypeBean>>?) {
                                    (itemView.context as BaseActivity<*, *>).hideLoadingDialog()
                                    // enumKey is passed on so showcayTypeDialog knows which list
                                    // was fetched and whether the pick must also be stored as the
                                    // axle.
                                    showcayTypeDialog(itemView.context, map.get("enumKey").toString(), t?.data, itemView.findViewById<EditText>(R.id.et_content), itemData)
                                }

                                override fun onError(vararg msg: String) {
                                    (itemView.context as BaseActivity<*, *>).hideLoadingDialog()
                                    ToastUtil.showShort(msg[0])
                                }

                            }

                        )

                    }

                })
            }
            "remoteSelect" -> {
                itemView.findViewById<ImageView>(R.id.iv_right_img).setImageDrawable(itemView.context.getDrawable(R.mipmap.ic_gray_down))
                itemView.findViewById<EditText>(R.id.et_content).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        (itemView.context as BaseActivity<*, *>).showLoadingDialog(itemView.context.getString(R.string.loading), false)

                        // Builds a body shaped like {"param": {"archivesType": …}, "clientId": …}
                        // from dataMap; either value is null when dataMap lacks it.
                        var map = HashMap<String, Any?>()
                        var param = HashMap<String, Any?>()
                        map.put("param", param)
                        map.put("clientId", dataMap?.get("clientId"))
                        param.put("archivesType", dataMap?.get("archivesType"))


                        addSubscribe(
                            itemView.context, Api.getInstance().create(ApiService::class.java).getRemoteData(map),
                            object : BaseObserver<BaseResult<List<Dic>>>() {
                                override fun onSuccess(t: BaseResult<List<Dic>>?) {
                                    (itemView.context as BaseActivity<*, *>).hideLoadingDialog()

                                    // A null data list becomes empty, so the sheet then shows only
                                    // its title and cancel button.
                                    showBottomDialog(itemView.context, t?.data.orEmpty(), itemView.findViewById<EditText>(R.id.et_content), itemData)

                                }

                                override fun onError(vararg msg: String) {
                                    (itemView.context as BaseActivity<*, *>).hideLoadingDialog()
                                    ToastUtil.showShort(msg[0])
                                }

                            }

                        )

                    }

                })
            }
            "staticSelect" -> {
                itemView.findViewById<ImageView>(R.id.iv_right_img).setImageDrawable(itemView.context.getDrawable(R.mipmap.ic_gray_down))
                itemView.findViewById<EditText>(R.id.et_content).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Static options come from the field's own dic list, which must be
                        // non-null when the row is tapped.
                        showBottomDialog(itemView.context, itemData?.dic!!, itemView.findViewById<EditText>(R.id.et_content), itemData)
                    }

                })


            }

            "datetime" -> {
                // The picked string is written to the text and to both values directly, since
                // datetime rows have no text watcher.
                itemView.findViewById<EditText>(R.id.et_content).setOnClickListener {
                    // The soft keyboard is hidden first so it does not stay over the picker.
                    SoftKeyboardUtil.hideSoftInput(itemView.context as BaseActivity<*, *>)
                    PickerUtil.showDateTimePicker(itemView.context, { date, v ->
                        itemView.findViewById<EditText>(R.id.et_content).setText(date)
                        itemData.defaultValue = date
                        itemData.submitValue = date
                    }, "yyyy-MM-dd HH:mm:ss", true, true, true, true, true, true).show()
                }
            }
            "date" -> {
                itemView.findViewById<EditText>(R.id.et_content).setOnClickListener {
                    SoftKeyboardUtil.hideSoftInput(itemView.context as BaseActivity<*, *>)
                    // Same as the datetime picker but with a date-only format and false for its
                    // last three flags.
                    PickerUtil.showDateTimePicker(itemView.context, { date, v ->
                        itemView.findViewById<EditText>(R.id.et_content).setText(date)
                        itemData.defaultValue = date
                        itemData.submitValue = date
                    }, "yyyy-MM-dd", true, true, true, false, false, false).show()
                }
            }
            "text" -> {
                // The row starts unfocusable so the first tap reaches this listener; the listener
                // then makes the field focusable and opens the custom plate keyboard, which types
                // into this EditText.
                if (TextUtils.equals(itemData?.fieldName, "carNo")) {

                    itemView.findViewById<EditText>(R.id.et_content).isFocusable = false
                    itemView.findViewById<EditText>(R.id.et_content).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            itemView.findViewById<EditText>(R.id.et_content).isFocusable = true
                            itemView.findViewById<EditText>(R.id.et_content).isFocusableInTouchMode = true
                            itemView.findViewById<EditText>(R.id.et_content).requestFocus()

                            showCarNoDialog(itemView.context, itemView.findViewById<EditText>(R.id.et_content), itemData)
                        }

                    })
                }
                // Text is written to the item only after 500 ms without a change; typing "ABC"
                // quickly gives one write of "ABC". Reading the item within 500 ms of the last
                // keystroke still sees the older text. debounce emits on RxJava's computation
                // scheduler, so results are moved back to the main thread.
                itemView.setTag(R.id.et_content, RxTextView.textChanges(itemView.findViewById<TextView>(R.id.et_content))
                    .debounce(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        itemData.defaultValue = it.toString()
                        itemData.submitValue = it.toString()
                    })
            }
            "number" -> {
                // Allows digits with a decimal point; limits on range or decimal places come only
                // from the rule filter set above.
                itemView.findViewById<EditText>(R.id.et_content).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                itemView.setTag(R.id.et_content, RxTextView.textChanges(itemView.findViewById<TextView>(R.id.et_content))
                    .debounce(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        itemData.defaultValue = it.toString()
                        itemData.submitValue = it.toString()
                    })
            }
        }


    }

    /**
     * Confirms before dialing. When CALL_PHONE is not granted, confirming just returns, without
     * asking for the permission; a null number shows and dials the text "null".
     */
    private fun showPhoneDialog(context: Context?, number: Any?) {
        THDialog(context)
            .setTitle("提示")
            .setMessage("是否拨打$number")
            .setCancel("取消")
            .setSubmit("拨打")
            .setOnMessageListener(object : OnMessageDialogListener {
                override fun onYesListenr() {
                    if (ActivityCompat.checkSelfPermission(
                            context!!,
                            Manifest.permission.CALL_PHONE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return
                    }
                    PhoneUtils.call(number.toString())
                }

                // Cancel only closes the dialog.
                override fun onNoListener() {
                }

            })
            .showDialog()
    }

    /**
     * A coordinate of exactly 0.0 on either axis is treated as a missing location and shows a
     * toast instead of opening the map.
     */
    private fun jumpActivity(context: Context?, latitude: Double?, longtiude: Double?, title: String?) {
        if (latitude == 0.0 || longtiude == 0.0) {
            ToastUtil.showLong("位置信息异常")
            return
        }

        var intent = Intent(context, MapActivity::class.java)
        intent.putExtra("latitude", latitude)
        intent.putExtra("longitude", longtiude)
        intent.putExtra("title", title)

        context?.startActivity(intent)
    }

    /**
     * Turns the picked region into space-separated names; for province P, city C and area A the
     * text is "P C A".
     */
    private fun selectAddress(context: Context, conProvinceType: Int, localAddressCode: String, etContent: EditText?) {
        var conAddSearchCode = "100000"
        var recAddSearchCode = "100000"

        PickerUtil.showAddressPicker(context, localAddressCode, object : PickerUtil.AddressPickerLinstener {
            override fun onAddress(address: String?, province: JsonBean, city: JsonBean.City, area: JsonBean.City.Area) {

                if (conProvinceType == conProvinceType) {
                    conAddSearchCode = area.code
                    // The special province entry shows its name alone; a city entry of "全部" shows
                    // only the province, and an area entry of "全部" shows province and city.
                    val s = if (TextUtils.equals(province.name, "全国")) {
                        province.name
                    } else {
                        if (TextUtils.equals(city.name, "全部")) {
                            province.name
                        } else if (TextUtils.equals(area.name, "全部")) {
                            province.name + " " + city.name
                        } else {
                            province.name + " " + city.name + " " + area.name
                        }

                    }
                    // setText here triggers the address row's watcher, which stores the text into
                    // defaultValue and submitValue.
                    etContent?.setText(s)


                } else {
                    recAddSearchCode = area.code
                    val s = if (TextUtils.equals(province.name, "全国")) {
                        province.name
                    } else {
                        if (TextUtils.equals(city.name, "全部")) {
                            province.name
                        } else if (TextUtils.equals(area.name, "全部")) {
                            province.name + " " + city.name
                        } else {
                            province.name + " " + city.name + " " + area.name
                        }

                    }
                    etContent?.setText(s)


                }


            }

            // Picks reported through this overload are ignored and write nothing.
            override fun onAddress(address: String?, area: JsonBean.City.Area) {

            }
        })
    }

    /**
     * data must be non-null; an empty list shows a toast and opens no picker. The picker shows
     * each item's info, and options is the index into data, so picking index 2 shows that label
     * and submits data[2].value.
     */
    fun showcayTypeDialog(context: Context, info: String, data: List<CarTypeBean>?, etContent: EditText?, itemData: Fields) {
        var list = ArrayList<String>(data!!.size)
        for (item in data) {
            list.add(item.info.toString())
        }
        if (data.isEmpty()) {
            ToastUtil.showLong("数据为空")
            return
        }
        PickerUtil.showOptionPicker(context, list, { tv, options ->
            if (TextUtils.equals(info, "dumpMethod")) {
                etContent?.setText(tv)
                itemData.defaultValue = tv
                itemData.submitValue = data.get(options).value
            }
            if (TextUtils.equals(info, "vehicleType")) {
                etContent?.setText(tv)
                itemData.defaultValue = tv
                itemData.submitValue = data.get(options).value
            }
            if (TextUtils.equals(info, "vehicleLength")) {
                etContent?.setText(tv)
                itemData.defaultValue = tv
                itemData.submitValue = data.get(options).value
            }
            if (TextUtils.equals(info, "axle")) {
                etContent?.setText(tv)
                itemData.defaultValue = tv
                itemData.submitValue = data.get(options).value
                // Only the axle pick is remembered, for the capacity_weight request sent from
                // another row.
                cartype["axle"] = data.get(options).value
            }
            if (TextUtils.equals(info, "capacity")) {
                etContent?.setText(tv)
                itemData.defaultValue = tv
                itemData.submitValue = data.get(options).value


            }

        }).show()

    }

    /**
     * Replaces the whole map; rows bound later use it for locking, and click handlers already set
     * read it when they fire.
     */
    fun setDataMap(dataMap: Map<String, Any>) {
        this.dataMap = dataMap
    }

    /**
     * Shows a borderless, undimmed dialog at the bottom at full screen width holding a custom
     * keyboard for plate input, and hides the system keyboard so only the custom one types into
     * etContent.
     */
    private fun showCarNoDialog(context: Context, etContent: EditText, itemData: Fields) {
        val carNoView = LayoutInflater.from(context).inflate(R.layout.dialog_carno, null)
        var carno = Dialog(context)
        val window = carno.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        carno.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog is shown before its window attributes and content are set, so the window
        // exists when they are changed.
        carno.show()
        // The context must be a BaseActivity; its window manager gives the display width for the
        // dialog.
        val windowManager = (context as BaseActivity<*, *>).windowManager
        val defaultDisplay = windowManager.defaultDisplay
        val attributes = window.attributes

        attributes.width = defaultDisplay.width

        attributes.gravity = Gravity.BOTTOM


        attributes.dimAmount = 0.0f
        window.attributes = attributes
        window.setContentView(carNoView)
        window.setBackgroundDrawableResource(R.color.transparent)
        val keyboardView = carNoView.findViewById<KeyboardView>(R.id.keyboardView)
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val v = context.getWindow().peekDecorView()
        imm.hideSoftInputFromWindow(v.windowToken, 0)
        // The dialog is dismissed if its keyboard view is hidden, but the code below still runs
        // and binds the keyboard to etContent.
        if (keyboardView.visibility == View.INVISIBLE || keyboardView.visibility == View.GONE) {
            carno.dismiss()
        }
        val keyboardUtil = KeyboardUtil(context as Activity, keyboardView, etContent)
        keyboardUtil.hideSoftInputMethod()
        keyboardUtil.showKeyboard()
        etContent.requestFocus()
    }

    /**
     * Items are added in list order, so position maps straight to dicList; picking position 1
     * shows dicList[1].label and submits dicList[1].value. The cancel button is added by the
     * builder and fires no item click.
     */
    fun showBottomDialog(context: Context, dicList: List<Dic>, editText: EditText, itemData: Fields) {
        var builder = QMUIBottomSheet.BottomListSheetBuilder(context)
        builder.setGravityCenter(true)
            .setSkinManager(QMUISkinManager.defaultInstance(context))
            .setTitle("请选择" + itemData.fieldCustomTitle)
            .setAddCancelBtn(true)
            .setOnSheetItemClickListener(object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                override fun onClick(dialog: QMUIBottomSheet, itemView: View?, position: Int, tag: String?) {
                    dialog.dismiss()
                    var str = dicList[position].label
                    var b = dicList[position].value
                    editText.setText(str)
                    itemData.defaultValue = str
                    itemData.submitValue = b

                }

            })
        for (item in dicList) {

            builder.addItem(item.label)
        }
        builder.build().show();
    }

    /**
     * Runs the request on the IO scheduler, delivers results on the main thread and ties the
     * subscription to the activity lifecycle through bindLifecycle, so the context must be a
     * BaseActivity. When either argument is null, nothing is subscribed.
     */
    fun <T> addSubscribe(context: Context, observable: Observable<T>?, observer: Observer<T>?) {
        if (observable != null && observer != null) {
            observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose((context as BaseActivity<*, *>).bindLifecycle())
                .subscribe(observer)
        }
    }
}
