/*
 * Shows a pull-to-refresh list of address entries for one transport bill and opens a
 * reservation-date screen for any entry whose date view is tapped. The bill number, innerTag and
 * socialCreditCode come from the launch extras; they are sent with the list request and passed on
 * to the next screen. isReserve starts false and changes only through EventBus string events, and
 * its value at the moment of the click goes with the intent. The activity registers on EventBus
 * while setting up its views and unregisters in onDestroy.
 */
package com.evbetor.driver.mvp.ui.waybill.activity

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.baselib.base.rv.HorizontalDividerItemDecoration
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.mvp.ui.waybill.adapter.UnloadPointAdapter
import kotlinx.android.synthetic.main.activity_unload_point.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp
import java.io.Serializable

/**
 * @className:    UnloadPointActivity
 *
 * @description:  装卸货点
 *
 */
class UnloadPointActivity : BaseActivity1() {
    override fun getLayoutId() =R.layout.activity_unload_point
    private lateinit var adapter: UnloadPointAdapter
    private var transBillNo: String? = null
    private var innerTag: String? = null
    private var socialCreditCode: String? = null
    private var isReserve = false

    override fun getBundleExtras(extras: Bundle?) {
        // If extras is null, all three fields stay null, and the request and the forwarded intent
        // then carry nulls.
        transBillNo = extras?.getString("transBillNo")
        innerTag = extras?.getString("innerTag")
        socialCreditCode = extras?.getString("socialCreditCode")
    }

    override fun initViewAndData() {
        top_bar.setTitle("装卸货点")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black,0)
            .setOnClickListener {
                finish()
            }

        // Registration here is paired with the unregister in onDestroy, so events after the
        // activity is destroyed are not delivered to it.
        EventBus.getDefault().register(this)
        recyclerview.layoutManager = LinearLayoutManager(mActivity)
        recyclerview.itemAnimator = DefaultItemAnimator()
        recyclerview.addItemDecoration(HorizontalDividerItemDecoration.Builder(mActivity)
            .color(ContextCompat.getColor(mActivity,R.color.color_F4F5F7))
            .size(resources.getDimensionPixelSize(R.dimen.dp_15))
            .build()
        )
        // The adapter is lateinit and must be created here before initClick adds click handlers to
        // it.
        adapter = UnloadPointAdapter()
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
        recyclerview.adapter = adapter
        // Load-more is turned off because the request returns the whole list at once, so only
        // pull-to-refresh reloads it.
        refreshlayout.setEnableLoadMore(false)
        getData()
    }

    override fun initClick() {
        refreshlayout.setOnRefreshListener {
            getData()
        }
        adapter.addChildClickViewIds(R.id.tv_date_of_reservation)
        adapter.setOnItemChildClickListener { _, _, position ->
            val addressMap = adapter.data[position] as HashMap<String,Any>
            val intent = Intent(mActivity, SelectReserveDateActivity::class.java)
            intent.putExtra("transBillNo", transBillNo)
            intent.putExtra("innerTag", innerTag)
            intent.putExtra("socialCreditCode", socialCreditCode)
            // HashMap is Serializable, so the whole entry can travel in the intent extras.
            intent.putExtra("addressMap",addressMap as Serializable)
            intent.putExtra("isReserve", isReserve)
            startActivity(intent)
        }
    }

    private fun getData() {
        // The four blocks are the request body, the error handler, an empty start block, and a
        // final block that runs whether the request succeeds or fails.
        rxLifeScope.launch({
            // socialCreditCode is sent as clientId, and transBillNo is wrapped in a one-key map
            // under param.
            val resp = RxBaseHttp.postJson("/api/wap/driver/transbill/signAppointmentAddress")
                .add("clientId", socialCreditCode)
                .add("innerTag", innerTag)
                .add("param", hashMapOf("transBillNo" to transBillNo))
                .toParser(object : BaseResponseParser<List<HashMap<String,Any?>>>() {})
                .await()
            // setList replaces the shown items with the new response instead of appending to them.
            adapter.setList(resp)
        },{
            ToastUtil.showShort(it.getMsgDesc())
        },{

        },{
            // The refresh indicator closes after a 100 ms delay on both success and failure.
            refreshlayout.finishRefresh(100)
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        // Only these two exact strings change the flag; any other String event is ignored.
        if(event=="reserveSuccess") {
            isReserve = true
        }else if(event=="cancelReserve"){
            isReserve = false
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


}
