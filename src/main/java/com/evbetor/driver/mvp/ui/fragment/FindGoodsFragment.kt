/*
 * Shows a paged, pull-to-refresh list of goods-supply records, and lets the driver start an order
 * from one of them. The presenter reads the request parameters back through the getters at the end
 * (page, size, address codes, filter), and hands over the field configuration through
 * showSuppltInformationSuccess. getAllGoods uses that configuration to mask or collect fields
 * before each raw map becomes a GoodsData. An EventBus event from the list starts the grab-order
 * flow: getSignConfig, then location permission, a GPS check, one location fix and a checkpoint
 * range test, which opens CreateWayBillsActivity or offers CheckPointActivity. The subscriber is
 * registered in initViewAndData and unregistered in onDestroyView, so events reach it only while
 * its view exists.
 */
package com.evbetor.driver.mvp.ui.fragment

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.evbetor.baselib.base.BaseFragment
import com.evbetor.baselib.bean.JsonBean
import com.evbetor.baselib.util.PickerUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.common.callback.RequestCallback
import com.evbetor.driver.common.helper.BusinessHelper
import com.evbetor.driver.mvp.contract.FindGoodsContract
import com.evbetor.driver.mvp.model.FindGoodsModel
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.CheckPoint
import com.evbetor.driver.mvp.model.entity.Fields
import com.evbetor.driver.mvp.model.entity.GoodsData
import com.evbetor.driver.mvp.presenter.FindGoodsPresenter
import com.evbetor.driver.mvp.ui.activity.CheckPointActivity
import com.evbetor.driver.mvp.ui.activity.CreateWayBillsActivity
import com.evbetor.driver.mvp.ui.adapter.FindGoodsAdapter
import com.evbetor.driver.mvp.ui.dialog.THDialog
import kotlinx.android.synthetic.main.fragment_find_goods.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own contract view, so the presenter pulls paging and search values from this
 * instance rather than receiving them as arguments.
 */
class FindGoodsFragment : BaseFragment<FindGoodsContract.FGListView, FindGoodsPresenter>(), FindGoodsContract.FGListView {
    /**
     * Created in initViewAndData; click and event handlers rely on it being set before they run.
     */
    private lateinit var goodadapter: FindGoodsAdapter
    /**
     * One-based page index sent with the next request; a refresh resets it to 1 and each
     * successful page adds 1.
     */
    private var current = 1
    /**
     * Page size, also compared with the returned row count to decide whether more pages exist.
     */
    private var size = 10
    /**
     * Both search codes start at the same value and are replaced by the picker's area code for the
     * consigner or recipient side.
     */
    private var conAddSearchCode = "100000"
    private var recAddSearchCode = "100000"
    private var localAddressCode = "100000"//地址
    /**
     * Taken from the arguments; it selects which EventBus events this instance answers and which
     * material code is checked.
     */
    private var noticeType: String? = null
    private var companySocialCreditCode: String? = null
    private var mapLocation: AMapLocation? = null
    /**
     * Field configuration from the presenter; while null or empty, getAllGoods converts no rows.
     */
    private var fieldsList: MutableList<Fields>? = null
    /**
     * Extra search conditions set by filter and passed to the presenter through getFilterData.
     */
    private var filterData: HashMap<String, Any>? = null
    /**
     * Field names left out of the generated otherFields text; filled once by initData.
     */
    private var flist: MutableList<String> = ArrayList()


    override fun getLayoutId(): Int {
        return R.layout.fragment_find_goods
    }

    override fun initViewAndData() {
        // Registered here and unregistered in onDestroyView, matching the view's lifetime.
        EventBus.getDefault().register(this)
        noticeType = arguments?.getString("noticeType")
        companySocialCreditCode =
            arguments?.getString("companySocialCreditCode")
        // The stored location is kept, but the grab-order check takes a fresh fix instead of using
        // it.
        mapLocation = arguments?.getParcelable("mapLocation")
        rv_goods.layoutManager = LinearLayoutManager(mActivity)
        // The adapter gets the same credit code and notice type that are put into the intents it
        // leads to.
        goodadapter = FindGoodsAdapter(companySocialCreditCode, noticeType)
        rv_goods.adapter = goodadapter
        initData()
        // Load-more stays off until a page with rows arrives, so an empty first load cannot
        // trigger paging.
        refreshLayout_companyList.setEnableLoadMore(false)
        // Triggers the refresh listener set in initClick, which loads the first page.
        refreshLayout_companyList.autoRefresh()
    }

    override fun initClick() {
        // Refresh clears the list and restarts at page 1; load-more reuses the already advanced
        // current, so pages follow in order.
        refreshLayout_companyList.setOnRefreshListener {
            goodadapter.clear()
            current = 1
            getAllGoods()
        }
        refreshLayout_companyList.setOnLoadMoreListener {
            getAllGoods()
        }
        // Both pickers open at localAddressCode; the index argument selects which side, 0 for
        // consigner and 1 for recipient, is updated.
        tv_con_province.setOnClickListener {
            selectAddress(0, localAddressCode)
        }
        tv_rec_province.setOnClickListener {
            selectAddress(1, localAddressCode)
        }
    }

    /**
     * These names stay out of otherFields; getAllGoods only checks flist for visible fields, so
     * hidden ones are masked whether listed or not.
     */
    private fun initData() {
        flist.add("goodsSupplyNo")
        flist.add("gmtCreate")
        flist.add("consignerMaterialLabel")
        flist.add("consignerMaterialCode")
        flist.add("recipientCompanyName")
        flist.add("recipientMaterialLabel")
        flist.add("recipientMaterialCode")
        flist.add("consignerCompanyName")
        flist.add("consignerAddressCode")
        flist.add("recipientAddressCode")
        flist.add("carrierNames")
        flist.add("expirationDate")
        flist.add("effectiveDate")
        flist.add("restMainAmount")
        flist.add("restCarAmount")

    }

    /**
     * 监听抢单信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(hashMap: HashMap<String, Any>) {
        // The event name carries the notice type, so several instances of this fragment with
        // different types each react only to their own event.
        if (hashMap["event"] == "event_find_goods_snatching_orders_${noticeType}") {
            // parentPosition must be an Int index into the adapter's current data list.
            val goodsData = goodadapter.dataList[hashMap["parentPosition"] as Int]
            // A sign configuration with checkpoints requires the location test; without
            // checkpoints the waybill screen opens directly below.
            mPresenter?.getSignConfig(goodsData, object : RequestCallback<CheckPoint> {
                override fun onSuccess(checkPoint: CheckPoint?) {
                    if (checkPoint != null && !checkPoint.list.isNullOrEmpty()) {
                        // Both coarse and fine location are requested; only a full grant
                        // continues.
                        XXPermissions.with(mActivity)
                            .permission(com.hjq.permissions.Permission.ACCESS_COARSE_LOCATION)
                            .permission(com.hjq.permissions.Permission.ACCESS_FINE_LOCATION)
                            .request(object : OnPermissionCallback {
                                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                                    // With only part of the permissions granted, nothing else
                                    // happens in this callback.
                                    if (all) {
                                        val locationManager =
                                            requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
                                        // The system GPS provider must be on before a fix is
                                        // requested; otherwise the user is offered the location
                                        // settings screen.
                                        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                            com.evbetor.driver.common.manager.LocationManager.startOneLocation(object :
                                                com.evbetor.driver.common.manager.LocationManager.MapLocationListener {
                                                override fun onLocationChanged(location: AMapLocation) {
                                                    // The fix is compared with each checkpoint's
                                                    // coordinates by straight-line distance.
                                                    val l = LatLng(location.latitude, location.longitude)
                                                    var b = false
                                                    // The first checkpoint whose radius contains the fix
                                                    // decides the outcome; later ones are not tried,
                                                    // even if its material test fails.
                                                    for (i in checkPoint.list?.indices!!) {
                                                        val d = checkPoint.list?.get(i)
                                                        val l1 = LatLng(d?.latitude!!, d.longitude)
                                                        val calculateLineDistance = AMapUtils.calculateLineDistance(l, l1)
                                                        // Example: a distance of 350 with a radius of 500
                                                        // counts as in range, while 500 against 500 does
                                                        // not, because the comparison is strict.
                                                        if (calculateLineDistance < d.radius) {
                                                            // Purchase notices check the recipient material,
                                                            // every other type the consigner material.
                                                            val materialCode =
                                                                if (noticeType == "PURCHASE") goodsData.recipientMaterialCode else goodsData.consignerMaterialCode
                                                            // The material passes when the checkpoint lists no
                                                            // materials, lists this one, or lists "ALL".
                                                            if (d.materialCodeList.isNullOrEmpty() || d.materialCodeList!!.contains(materialCode) || d.materialCodeList!!.contains(
                                                                    "ALL"
                                                                )
                                                            ) {
                                                                hideLoadingDialog()
                                                                val intent = Intent(
                                                                    context,
                                                                    CreateWayBillsActivity::class.java
                                                                )
                                                                intent.putExtra(
                                                                    "goodSupplyNo",
                                                                    goodsData.goodsSupplyNo
                                                                )
                                                                intent.putExtra(
                                                                    "noticeType",
                                                                    noticeType
                                                                )
                                                                intent.putExtra(
                                                                    "companySocialCreditCode",
                                                                    companySocialCreditCode
                                                                )
                                                                intent.putExtra("innerTag", "0")
                                                                startActivity(intent)
                                                            } else {
                                                                ToastUtil.showShort("物料校验错误")
                                                            }
                                                            // Marks that a checkpoint was in range, so the
                                                            // out-of-range dialog is skipped even after a
                                                            // material error.
                                                            b = true
                                                            break
                                                        }
                                                    }
                                                    // Reached only when no checkpoint radius contains
                                                    // the fix.
                                                    if (!b) {
                                                        hideLoadingDialog()
                                                        val dialog = THDialog(mActivity)
                                                            .setTitle("提示")
                                                            .setCancel("取消")
                                                            .setSubmit("查看范围")
                                                            .setMessage("不在抢单范围内！")
                                                        // Confirming opens CheckPointActivity, so the driver
                                                        // can see the allowed checkpoints for this company
                                                        // and type.
                                                        dialog.setOnMessageListener(object :
                                                            OnMessageDialogListener {
                                                            override fun onYesListenr() {
                                                                val intent1 = Intent(mActivity, CheckPointActivity::class.java)
                                                                intent1.putExtra("socialCreditCode", companySocialCreditCode)
                                                                intent1.putExtra("businessType", noticeType)
                                                                // Purchase sends the recipient material with
                                                                // signTypes 4; sell and allocate send the consigner
                                                                // material with 5; other types send neither extra.
                                                                if (BusinessHelper.isPurchase(noticeType)) {
                                                                    intent1.putExtra("materialCode", goodsData.recipientMaterialCode)
                                                                    intent1.putExtra("signTypes", 4)
                                                                } else if (BusinessHelper.isSell(noticeType) || BusinessHelper.isAllocate(
                                                                        noticeType
                                                                    )
                                                                ) {
                                                                    intent1.putExtra("materialCode", goodsData.consignerMaterialCode)
                                                                    intent1.putExtra("signTypes", 5)
                                                                }
                                                                startActivity(intent1)
                                                            }

                                                            override fun onNoListener() {
                                                            }
                                                        })
                                                        dialog.showDialog()
                                                        ToastUtil.showShort("")
                                                    }

                                                }

                                                // A failed fix closes the loading dialog and shows
                                                // the message from the location manager.
                                                override fun onLocationError(msg: String) {
                                                    hideLoadingDialog()
                                                    ToastUtil.showShort("定位失败$msg")
                                                }
                                            })
                                        } else {
                                            // GPS is off: the loading dialog closes before the
                                            // settings prompt, and declining only shows a toast.
                                            hideLoadingDialog()
                                            THDialog(mActivity).setTitle("提示").setMessage("GPS未开启，是否马上去设置？")
                                                .setOnMessageListener(object : OnMessageDialogListener {
                                                    override fun onYesListenr() {
                                                        val intent = Intent()
                                                        intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                                                        startActivity(intent)
                                                    }

                                                    override fun onNoListener() {
                                                        ToastUtil.showShort("请打开PGS后，再进行签到!")
                                                    }
                                                }).showDialog()
                                        }
                                    }
                                }

                                // Denial closes the loading dialog like the other end paths, so
                                // none of them leaves it showing.
                                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                                    ToastUtil.showShort("定位权限未获取")
                                    hideLoadingDialog()
                                }
                            })
                        return
                    }
                    // No checkpoints configured: the order proceeds without a location check, with
                    // the same extras as the in-range path.
                    hideLoadingDialog()
                    val intent = Intent(context, CreateWayBillsActivity::class.java)
                    intent.putExtra("goodSupplyNo", goodsData.goodsSupplyNo)
                    intent.putExtra("noticeType", noticeType)
                    intent.putExtra("companySocialCreditCode", companySocialCreditCode)
                    intent.putExtra("innerTag", "0")
                    startActivity(intent)
                }

                override fun onFail(msg: String?) {

                }
            })
        }

    }

    /**
     * 搜索数据
     */
    fun filter(filtermaps: HashMap<String, Any>?) {
        // Stores the conditions, then autoRefresh runs the refresh listener, which resets to page
        // 1 before the request reads getFilterData.
        this.filterData = filtermaps
        refreshLayout_companyList.autoRefresh()
    }

    /**
     * 获取供应信息列表
     */
    private fun getAllGoods() {
        // Request parameters come from this fragment's getters at call time, so current must
        // already hold the page to load.
        mPresenter?.getSuppltInformation(object : RequestCallback<BaseList<HashMap<String, Any>>> {
            override fun onSuccess(baseList: BaseList<HashMap<String, Any>>?) {
                // The reply can arrive after the view is gone; returning early avoids touching the
                // synthetic views then.
                if (!isAdded || view == null) {
                    return
                }
                if (refreshLayout_companyList.isRefreshing) {
                    refreshLayout_companyList.finishRefresh(100)
                }
                // An empty first page shows the no-data view, turns off load-more and returns
                // without advancing current.
                if (current == 1) {
                    if (baseList?.list.isNullOrEmpty()) {
                        current = 1
                        goodadapter.clear()
                        tv_no_data.visibility = View.VISIBLE
                        refreshLayout_companyList.setEnableLoadMore(false)
                        return
                    }
                }
                val list = ArrayList<GoodsData>()
                // Each row is a raw map; its hidden fields are overwritten in place and a summary
                // of the extra visible fields is built.
                for (i in baseList?.list!!.indices) {
                    val map = baseList.list!![i]
                    var otherFields = ""
                    // Without field configuration no rows are converted
                    if (fieldsList.isNullOrEmpty()) {
                        break
                    }
                    // Every configured field is examined for every row, so the cost grows with
                    // rows times fields.
                    for (j in fieldsList!!.indices) {
                        val fields = fieldsList!![j]
                        // A visible field whose name is in flist is skipped; any other visible
                        // field is appended to otherFields.
                        if (fields.miniAndMobileVisible) {
                            var b = false
                            for (s in flist) {
                                if (fields.fieldName == s) {
                                    b = true
                                }
                            }
                            // Example: a visible field with title "A", not in flist, whose row
                            // value is 5 adds "A：5;" to otherFields; a missing value appears as
                            // "null".
                            if (!b) {
                                otherFields += (fields.fieldCustomTitle + "：" + map[fields.fieldName] + ";")
                            }
                        } else {
                            // Hidden fields are masked with asterisks, but goodsSupplyNo is always
                            // left intact because it is sent to the waybill screen.
                            if (fields.fieldName != "goodsSupplyNo") {
                                map[fields.fieldName!!] = "******"
                            }
                        }
                    }
                    // The summary is stored as a key in the map, so it goes through the JSON round
                    // trip into GoodsData with the other keys.
                    map["otherFields"] = otherFields
                    // The map goes to JSON and back to turn loosely typed values into GoodsData
                    // fields; keys with no matching property are dropped.
                    val goodsData = Gson().fromJson(Gson().toJson(map), GoodsData::class.java)
                    list.add(goodsData)
                }
                // The flag tells the adapter whether this is the first page or a later page being
                // appended.
                if (current == 1) {
                    goodadapter.addDataList(list, true)
                } else {
                    goodadapter.addDataList(list, false)
                }
                // Any page with rows hides the no-data view that an earlier empty first load may
                // have shown.
                if (tv_no_data.visibility == View.VISIBLE) {
                    tv_no_data.visibility = View.GONE
                }
                // Load-more is enabled only after rows have arrived, and finishLoadMore ends an
                // in-progress load-more spinner.
                refreshLayout_companyList.setEnableLoadMore(true)
                if (refreshLayout_companyList.isLoading) {
                    refreshLayout_companyList.finishLoadMore(100)
                }
                // The count comes from the raw rows, not the converted list, so paging still
                // advances when no field configuration exists.
                val count = baseList.list?.size!!
                if (count < size) {
                    refreshLayout_companyList.setNoMoreData(true)
                } else {
                    refreshLayout_companyList.setNoMoreData(false)
                }
                // Advanced only after a page succeeds, so a failed load-more retries the same
                // page.
                current++
            }

            override fun onFail(msg: String?) {
                // The reply may arrive after the fragment is detached, so views are touched only
                // while it is added, has its view and its activity is not finishing.
                if (isAdded && view != null && !requireActivity().isFinishing) {
                    if (refreshLayout_companyList.isRefreshing) {
                        refreshLayout_companyList.finishRefresh(100)
                    }
                    if (refreshLayout_companyList.isLoading) {
                        refreshLayout_companyList.finishLoadMore(100)
                    }
                }
            }

        })
    }

    /**
     * 选择地区
     */
    private fun selectAddress(i: Int, localAddressCode: String) {
        // The picker result updates the side chosen by i, shows its label and then reloads from
        // page 1.
        PickerUtil.showAddressPicker(mActivity,
            localAddressCode,
            object : PickerUtil.AddressPickerLinstener {
                override fun onAddress(
                    address: String?,
                    province: JsonBean,
                    city: JsonBean.City,
                    area: JsonBean.City.Area
                ) {
                    val s: String
                    // Index 0 is the consigner side; any other value updates the recipient side.
                    if (i == 0) {//发货地
                        conAddSearchCode = area.code
                        // The label stops at the first level that is a catch-all choice: province
                        // "全国" or city "全部" shows only the province name, and area "全部" shows
                        // province and city.
                        s = if (TextUtils.equals(province.name, "全国")) {
                           province.name
                        } else if (TextUtils.equals(city.name, "全部")) {
                            province.name
                        } else if (TextUtils.equals(area.name, "全部")) {
                            province.name + " " + city.name
                        } else {
                            province.name + " " + city.name + " " + area.name
                        }
                        tv_con_province.text = s
                    } else {
                        // The recipient branch uses the same label rules as the consigner branch
                        // but writes its own code and text view.
                        recAddSearchCode = area.code
                        s = if (TextUtils.equals(province.name, "全国")) {
                            province.name
                        } else if (TextUtils.equals(city.name, "全部")) {
                            province.name
                        } else if (TextUtils.equals(area.name, "全部")) {
                            province.name + " " + city.name
                        } else {
                            province.name + " " + city.name + " " + area.name
                        }
                        tv_rec_province.text = s
                    }
                    // Reloads through the refresh listener, so the new code is sent with page 1.
                    refreshLayout_companyList.autoRefresh()
                }

                // This shorter picker callback is part of the listener but has no effect on the
                // list here.
                override fun onAddress(
                    address: String?,
                    area: JsonBean.City.Area?
                ) {
                }
            })
    }

    /**
     * A new presenter with its own model is created for each fragment instance.
     */
    override fun createPresenter(): FindGoodsPresenter {
        return FindGoodsPresenter(FindGoodsModel())
    }

    /**
     * These getters are what the presenter reads for each request, so changing a field here
     * changes the next query.
     */
    override fun getCurrent() = current
    override fun getSize() = size
    override fun getConAddSearchCode() = conAddSearchCode
    override fun getRecAddSearchCode() = recAddSearchCode
    /**
     * Kotlin turns a null notice type or credit code into the text "null" here rather than an
     * empty value.
     */
    override fun getNoticeType() = noticeType + ""
    override fun getCompanySocialCreditCode() = companySocialCreditCode + ""
    override fun getFilterData() = filterData
    /**
     * Supplies the field configuration used to mask and summarize rows in getAllGoods.
     */
    override fun showSuppltInformationSuccess(list: MutableList<Fields>?) {
        fieldsList = list
    }

    /**
     * Unregisters before the view is torn down, so no grab-order event reaches the adapter or
     * views after this point.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
