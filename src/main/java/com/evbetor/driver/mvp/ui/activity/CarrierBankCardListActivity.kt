/*
 * Shows a carrier's bank cards in a pull-to-refresh list, lets the user unbind a card after a
 * confirmation dialog, and opens an add-card screen from the list header. The carrier comes in as
 * a parcelable extra and must be set in getBundleExtras before the unbind request or the add
 * screen reads it. Every load goes through getVehicleList, which runs on start, on pull-to-refresh
 * and after the add screen returns RESULT_OK for ADD_BANK_CARD. Each load replaces the whole
 * adapter list.
 */
package com.evbetor.driver.mvp.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.layout.QMUIRelativeLayout
import com.qmuiteam.qmui.widget.QMUITopBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.baselib.base.rv.HorizontalDividerItemDecoration
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.mvp.model.entity.BankCard
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.Carrier
import com.evbetor.driver.mvp.ui.adapter.CarrierBankCardListAdapter
import com.evbetor.driver.mvp.ui.dialog.THDialog
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class CarrierBankCardListActivity : BaseActivity1() {
    override fun initViewAndData() {
        findViewById<QMUITopBar>(R.id.top_bar).setTitle("我的银行卡")
        findViewById<QMUITopBar>(R.id.top_bar).addLeftImageButton(R.mipmap.ic_back_black, 0)
            .setOnClickListener{finish()}
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(mActivity)
        findViewById<RecyclerView>(R.id.recyclerview).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(
            HorizontalDividerItemDecoration.Builder(mActivity)
                .color(ContextCompat.getColor(mActivity, R.color.color_F4F5F7))
                .size(resources.getDimensionPixelSize(R.dimen.dp_15))
                .build()
        )
        // The header is added before the adapter is attached, so the add-card row shows above the
        // cards from the first layout.
        adapter = CarrierBankCardListAdapter()
        adapter.addHeaderView(getHeaderView())
        findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
        // Load-more is off because one request with BaseList.Page(1, 100) fetches the whole list.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
        getVehicleList()
    }

    override fun initClick() {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener{
            getVehicleList()
        }
        adapter.addChildClickViewIds(R.id.item_three_text_iv_close)
        adapter.setOnItemChildClickListener { _, _, position ->
            var card = adapter.data[position] as BankCard
            THDialog(mActivity).setTitle("提示")
                    .setMessage("是否解绑该银行卡?")
                    .setCancel("取消")
                    .setSubmit("解绑")
                    .setOnMessageListener(object : OnMessageDialogListener {
                        override fun onYesListenr() {
                            // The four lambdas are the body, the error handler, the start step and
                            // the final step. The loading dialog is shown at start and hidden at
                            // the end, whether the request succeeds or fails.
                            rxLifeScope.launch({
                                // The card is identified by holder mobile, card number and ID
                                // number, plus the carrier's systemFlag and socialCreditCode. The
                                // String result is not used; the list is only changed if await
                                // returns.
                                RxBaseHttp.postJson("/app/v2/bankCardArchive/unbindBankCard")
                                    .add("cardHolderMobile", card.cardHolderMobile)
                                    .add("bankCardNumber", card.bankCardNumber)
                                    .add("idCardNo", card.idCardNo)
                                    .add("systemFlag", carrier.systemFlag)
                                    .add("socialCreditCode", carrier.socialCreditCode)
                                    .toParser(object : BaseResponseParser<String>() {}).await()

                                ToastUtil.showShort("删除成功")
                                // The row is removed locally by the position captured at click
                                // time instead of reloading the list. notifyDataSetChanged then
                                // redraws the header and all cards.
                                adapter.data.removeAt(position)
                                adapter.notifyDataSetChanged()
                            }, {
                                ToastUtil.showShort(it.getMsgDesc())
                            }, {
                                showLoadingDialog(getStringXml(R.string.loading), false)
                            }, {
                                hideLoadingDialog()
                            })
                        }
                        override fun onNoListener() {}
                    })
                    .showDialog()
        }

    }


    private fun getVehicleList() {
        // The list is keyed by the idCard of the logged-in user's user_name. A successful load
        // replaces the adapter data, and an error shows its message.
        rxLifeScope.launch({
            val list = RxBaseHttp.postJson("/app/v2/bankCardArchive/listBankCardArchive")
                .add("code", UserManager.getInstance().getUser().user_name?.idCard)
                .add("page", BaseList.Page(1, 100))
                .toParser(object : BaseResponseParser<List<BankCard>>() {}).await()
            adapter.setList(list)
        }, {
            ToastUtil.showShort(it.getMsgDesc())
        }, {
            // This plays only the refresh animation and does not fire the refresh listener, so a
            // load started here does not start another load.
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefreshAnimationOnly()
        }, {
            // The refresh indicator closes after 100 ms on both success and failure.
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(100)
        })
    }

    private fun getHeaderView(): View {
        // The vehicle header layout is reused here and given its own label and click target.
        val view = layoutInflater.inflate(R.layout.view_header_vehicle, findViewById<RecyclerView>(R.id.recyclerview), false)
        (view.findViewById<View>(R.id.rl_add) as QMUIRelativeLayout).setRadius(resources.getDimensionPixelSize(R.dimen.dp_5))
        (view.findViewById<View>(R.id.tv_title) as TextView).text = "点击新增银行卡"
        view.findViewById<View>(R.id.rl_add).setOnClickListener{
            val intent = Intent(mActivity, CarrierAddBankCardActivity::class.java)
            intent.putExtra("carrier", carrier)
            // The carrier is passed on so the add screen can use it. The result comes back in
            // onActivityResult under ADD_BANK_CARD.
            startActivityForResult(intent, ADD_BANK_CARD)
        }
        return view
    }

    lateinit var adapter: CarrierBankCardListAdapter
    override fun getLayoutId(): Int {
        return R.layout.activity_carrier_bank_card_list
    }

    lateinit var carrier : Carrier
    override fun getBundleExtras(extras: Bundle?) {
        // The !! throws if the extras or the "carrier" parcelable are missing, so this screen must
        // always be started with one.
        carrier = extras?.getParcelable("carrier")!!
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful add reloads the list. A cancelled add leaves the list as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == ADD_BANK_CARD) {
            getVehicleList()
        }
    }
    companion object {
        private const val ADD_BANK_CARD = 1000
    }
}
