/*
 * Shows a paged, pull-to-refresh list of supply entries, filtered by a consignor area code and a
 * recipient area code picked from an address picker. The presenter reads the page number, page
 * size and both area codes through the getter overrides. It reports back through
 * showSupplySquareSuccess or showSupplySquareFail, which stop the refresh indicators, fill the
 * list and move the page counter. Tapping an item's declare view opens a detail screen chosen by
 * the item's showTags. Tapping its number view first asks the presenter for certification;
 * showCertificationSuccess then checks participation over HTTP before opening a query or grab
 * screen. The tapped item is kept in supplySquare so the certification callback knows which entry
 * to act on.
 */
package com.evbetor.driver.mvp.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button

import androidx.core.content.ContextCompat
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.base.rv.HorizontalDividerItemDecoration
import com.evbetor.baselib.bean.JsonBean
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.PickerUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.msgDesc
import com.evbetor.driver.mvp.contract.SupplySquareContract
import com.evbetor.driver.mvp.model.SupplySquareModel
import com.evbetor.driver.mvp.model.entity.Certification
import com.evbetor.driver.mvp.model.entity.SupplySquare
import com.evbetor.driver.mvp.presenter.SupplySquarePresenter
import com.evbetor.driver.mvp.ui.adapter.SupplySquareAdapter
import com.evbetor.driver.mvp.ui.dialog.THDialog
import com.evbetor.driver.mvp.ui.source_square.activity.BiddingGrabActivity
import com.evbetor.driver.mvp.ui.source_square.activity.BiddingQueryActivity
import com.evbetor.driver.mvp.ui.source_square.activity.BiddingSupplyDetailActivity
import com.evbetor.driver.mvp.ui.source_square.activity.DBiddingGrabActivity
import com.evbetor.driver.mvp.ui.source_square.activity.DBiddingSupplyDetailActivity
import com.evbetor.driver.mvp.ui.source_square.activity.MineParticipateActivity

import kotlinx.android.synthetic.main.activity_supply_square_list.*

import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class SupplySquareListActivity : BaseActivity<SupplySquareContract.ISupplySquareView, SupplySquarePresenter>(),
    SupplySquareContract.ISupplySquareView {

    private lateinit var adapter: SupplySquareAdapter
    /**
     * Item last tapped in the list. It is set before any navigation or certification request and
     * read later by showCertificationSuccess, so a second tap before that callback arrives
     * replaces it.
     */
    private var supplySquare: SupplySquare? = null
    /**
     * One-based page number sent to the presenter. Pull-to-refresh resets it to 1 and each
     * successful load adds one, so after the first page arrives it holds 2 for the next load-more.
     */
    private var current: Int = 1
    /**
     * Sent with each request, and compared with the returned count to decide whether more pages
     * exist.
     */
    private var pageSize: Int = 10
    /**
     * Area codes for the consignor filter (position 0) and the recipient filter (any other
     * position). Each stays empty until a pick and is handed to the presenter as it is.
     */
    var conAddSearchCode = ""
    var recAddSearchCode = ""
    /**
     * Starting selection given to the address picker for both filters.
     */
    private var localAddressCode: String = "100000"

    override fun getBundleExtras(extras: Bundle?) {

    }

    /**
     * Load-more starts disabled and stays off until a first page with data arrives.
     */
    override fun initViewAndData() {
        top_bar.setTitle("货源广场")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener {
            finish()
        }

        addRightView()

        recyclerview.layoutManager = LinearLayoutManager(mActivity)
        recyclerview.itemAnimator = DefaultItemAnimator()
        recyclerview.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(mActivity)
                .color(ContextCompat.getColor(mActivity, R.color.color_F4F5F7)).size(
                    resources.getDimensionPixelSize(
                        R.dimen.dp_14
                    )
                ).build()
        )
        adapter = SupplySquareAdapter()
        recyclerview.adapter = adapter
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.autoRefresh()
    }

    override fun initClick() {
        // Resetting to page 1 makes showSupplySquareSuccess replace the list instead of appending
        // to it.
        refresh_layout.setOnRefreshListener {
            current = 1
            mPresenter?.getSupplySquare()
        }
        refresh_layout.setOnLoadMoreListener {
            // Keeps current as the last success left it, so the presenter asks for the following
            // page.
            mPresenter?.getSupplySquare()
        }
        rl_consignor_address.setOnClickListener {
            selectAddress(0, localAddressCode)
        }
        rl_recipient_address.setOnClickListener {
            selectAddress(1, localAddressCode)
        }

        // Child clicks fire only for views registered here, so both ids must be listed for the
        // when below to see them.
        adapter.addChildClickViewIds(R.id.tv_number_of_people, R.id.tv_declare)
        adapter.setOnItemChildClickListener { _, view, i ->
            supplySquare = adapter.data[i]
            when (view.id) {
                R.id.tv_declare -> {
                    // GRAB and BIDDING open DBiddingSupplyDetailActivity, GOODS_BIDDING and
                    // GOODS_GRAB open BiddingSupplyDetailActivity, and any other value, null
                    // included, opens SupplyDetailActivity. Each screen gets the item under the
                    // key SupplySquare.
                    when (supplySquare?.showTags) {
                        "GRAB", "BIDDING" -> {
                            var intent = Intent(mActivity, DBiddingSupplyDetailActivity::class.java)
                            intent.putExtra("SupplySquare", supplySquare)
                            startActivity(intent)
                        }
                        "GOODS_BIDDING", "GOODS_GRAB" -> {
                            var intent = Intent(mActivity, BiddingSupplyDetailActivity::class.java)
                            intent.putExtra("SupplySquare", supplySquare)
                            startActivity(intent)
                        }
                        else -> {
                            var intent = Intent(mActivity, SupplyDetailActivity::class.java)
                            intent.putExtra("SupplySquare", adapter.data[i])
                            startActivity(intent)
                        }
                    }
                }
                R.id.tv_number_of_people -> {
                    // Opens nothing itself; the result arrives in showCertificationSuccess, which
                    // chooses between a grab screen and a prompt.
                    mPresenter?.iCertification()
                }
            }
        }
    }

    /**
     * Builds a plain text button for the right side of the title bar that opens
     * MineParticipateActivity.
     */
    private fun addRightView() {
        val mPublishBtn = Button(mActivity)
        // The bar's height is known only after layout, so the minimum height is set in a posted
        // runnable to match it.
        top_bar.post {
            mPublishBtn.minHeight = top_bar.height
        }
        // The background and minimum sizes are cleared so the button shrinks to its text instead
        // of keeping the default button size.
        mPublishBtn.setBackgroundResource(0)
        mPublishBtn.minWidth = 0
        mPublishBtn.minimumWidth = 0
        mPublishBtn.minimumHeight = 0
        mPublishBtn.gravity = Gravity.CENTER
        mPublishBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
        mPublishBtn.setTextColor(ContextCompat.getColor(mActivity, R.color.color_333333))
        mPublishBtn.gravity = Gravity.CENTER
        mPublishBtn.text = "我参与的"
        mPublishBtn.setOnClickListener {
            startActivity(Intent(mActivity, MineParticipateActivity::class.java))
        }
        top_bar.addRightView(mPublishBtn, 0)
    }

    override fun createPresenter() = SupplySquarePresenter(SupplySquareModel())

    override fun getLayoutId() = R.layout.activity_supply_square_list

    override fun getSupplySquare() = null

    override fun getCurrent(): Int {
        return current
    }

    override fun getPageSize(): Int {
        return pageSize
    }

    override fun getConsignorAddressCode(): String {
        return conAddSearchCode
    }

    override fun getRecipientAddressCode(): String {
        return recAddSearchCode
    }

    /**
     * Stops whichever indicator is running, then replaces the list on page 1 or appends to it on
     * later pages.
     */
    override fun showSupplySquareSuccess(list: List<SupplySquare>?) {
        if (refresh_layout.isRefreshing) {
            refresh_layout.finishRefresh(100)
        }
        if (refresh_layout.isLoading) {
            refresh_layout.finishLoadMore(100)
        }
        if (current == 1) {
            adapter.setList(list)
            // An empty or null first page shows tv_no_data and turns load-more off.
            if (list == null || list.isEmpty()) {
                tv_no_data.visibility = View.VISIBLE
                refresh_layout.setEnableLoadMore(false)
            } else {
                tv_no_data.visibility = View.GONE
                refresh_layout.setEnableLoadMore(true)
            }
        } else {
            adapter.addData(list.orEmpty())
        }
        // A page shorter than pageSize marks the end; a null list counts as 0 items. With pageSize
        // 10, receiving 7 items sets no-more-data, while exactly 10 leaves loading open.
        if (list.orEmpty().size < pageSize) {
            refresh_layout.setNoMoreData(true)
        } else {
            refresh_layout.setNoMoreData(false)
        }
        // Moves forward only on success, so a failed load-more retries the same page.
        current++
    }

    /**
     * Only stops the indicators; current and the list stay as they were.
     */
    override fun showSupplySquareFail() {
        if (refresh_layout.isRefreshing) {
            refresh_layout.finishRefresh(100)
        }
        if (refresh_layout.isLoading) {
            refresh_layout.finishLoadMore(100)
        }
    }

    override fun showSupplyDetailSuccess(supplySquare: SupplySquare) {
        //不做处理
    }

    override fun showCertificationSuccess(certification: Certification?) {
        // The participation check runs only when both driverAuth and carAuth are true. Each
        // missing flag gets its own dialog below, so both dialogs are shown when both flags are
        // false. A null certification does nothing.
        if ((certification != null && certification.driverAuth) && certification.carAuth) {
            rxLifeScope.launch({
                //判断是否已参与
                val map = HashMap<String, Any?>()
                // The request carries the stored entry's businessNo, the logged-in user's name and
                // the entry's showTags.
                map["openGoodsSupplyNo"] = supplySquare?.businessNo
                map["driverTel"] = UserManager.instance.user.user_name?.username
                map["applyType"] = supplySquare?.showTags
                // Suspends until the parsed Boolean arrives. A failure goes to onError, which
                // toasts its message, and the loading dialog opened in onStart is closed in
                // onFinally either way.
                val isParticipate =
                    RxBaseHttp.postJson("/api/v2/grabBidding/apply/checkIsParticipate").add("param", map)
                        .toParser(object :
                            BaseResponseParser<Boolean>() {}).await()
                // A driver who already joined goes to BiddingQueryActivity. Otherwise showTags
                // picks the grab screen, using the same tag grouping as the detail branch in
                // initClick.
                if (isParticipate) {
                    var intent = Intent(mActivity, BiddingQueryActivity::class.java)
                    intent.putExtra("SupplySquare", supplySquare)
                    startActivity(intent)
                } else {
                    when (supplySquare?.showTags) {
                        "GRAB", "BIDDING" -> {
                            var intent = Intent(mActivity, DBiddingGrabActivity::class.java)
                            intent.putExtra("SupplySquare", supplySquare)
                            startActivity(intent)
                        }
                        "GOODS_BIDDING", "GOODS_GRAB" -> {
                            var intent = Intent(mActivity, BiddingGrabActivity::class.java)
                            intent.putExtra("SupplySquare", supplySquare)
                            startActivity(intent)
                        }
                        else -> {
                            var intent = Intent(mActivity, SupplyGrabActivity::class.java)
                            intent.putExtra("SupplySquare", supplySquare)
                            startActivity(intent)
                        }
                    }

                }
            }, onError = {
                ToastUtil.showShort(it.msgDesc)
            }, onStart = {
                showLoadingDialog(getStringXml(R.string.loading), false)
            }, onFinally = {
                hideLoadingDialog()
            })
        }
        // Confirming opens RealNameCertificationActivity with isCertification set to false;
        // cancelling does nothing.
        if (certification != null && !certification.driverAuth) {
            THDialog(mActivity).setTitle("提示").setMessage("系统检测到您还未通过实名认证,请先进行实名认证后,再进行抢单")
                .setCancel("稍后再说")
                .setSubmit("马上认证").setOnMessageListener(object : OnMessageDialogListener {
                    override fun onYesListenr() {
                        val intent = Intent(mActivity, RealNameCertificationActivity::class.java)
                        intent.putExtra("isCertification", false)
                        startActivity(intent)
                    }

                    override fun onNoListener() {

                    }
                }).showDialog()
        }
        // Confirming opens AddVehicleActivity with isCertification set to false; cancelling does
        // nothing.
        if (certification != null && !certification.carAuth) {
            THDialog(mActivity).setTitle("提示").setMessage("系统检测到您还未添加常用车辆,请先添加车辆认证后,再进行抢单")
                .setCancel("稍后再说").setSubmit("马上添加")
                .setOnMessageListener(object : OnMessageDialogListener {
                    override fun onYesListenr() {
                        val intent = Intent(mActivity, AddVehicleActivity::class.java)
                        intent.putExtra("isCertification", false)
                        startActivity(intent)
                    }

                    override fun onNoListener() {

                    }
                }).showDialog()
        }
    }

    /**
     * On a pick, stores the area code in the filter chosen by position, writes a label into the
     * matching text view and refreshes the list.
     */
    private fun selectAddress(position: Int, code: String) {
        PickerUtil.showAddressPicker(mActivity, code, object : PickerUtil.AddressPickerLinstener {
            override fun onAddress(address: String?, province: JsonBean, city: JsonBean.City, area: JsonBean.City.Area) {
                if (position == 0) {
                    // The area code is stored even when the label stops at a higher level.
                    conAddSearchCode = area.code
                    var con: String
                    // The label stops at the first level that stands for a whole. A province of 全国
                    // or a city of 全部 shows only the province name, and an area of 全部 shows
                    // province and city. Otherwise all three names are joined by spaces: province
                    // A, city B and area C give "A B C".
                    con = if (TextUtils.equals(province.name, "全国")) {
                        province.name
                    } else if (TextUtils.equals(city.name, "全部")) {
                        province.name
                    } else if (TextUtils.equals(area.name, "全部")) {
                        province.name + " " + city.name
                    } else {
                        province.name + " " + city.name + " " + area.name
                    }
                    tv_consignor_address.text = con
                } else {
                    // Same labelling rules as the consignor branch, but written to the recipient
                    // filter and text view.
                    recAddSearchCode = area.code
                    var con: String
                    con = if (TextUtils.equals(province.name, "全国")) {
                        province.name
                    } else if (TextUtils.equals(city.name, "全部")) {
                        province.name
                    } else if (TextUtils.equals(area.name, "全部")) {
                        province.name + " " + city.name
                    } else {
                        province.name + " " + city.name + " " + area.name
                    }
                    tv_recipient_address.text = con
                }

                // The list is refreshed after either filter changes, so results always match both
                // current codes.
                refresh_layout.autoRefresh()
            }

            // This overload, without province and city, is left empty, so picks reported through
            // it change nothing.
            override fun onAddress(address: String?, area: JsonBean.City.Area) {
            }
        }
        )
    }

}
