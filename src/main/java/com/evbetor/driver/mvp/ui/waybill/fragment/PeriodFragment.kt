/*
 * Lists reservation time periods and books one when its status view is tapped. The periods come
 * from the fragment arguments. The bill number, client code, tag and already-reserved flag are
 * read from the host activity's intent in initViewAndData, which also creates the adapter that
 * initClick relies on. A tap is refused with a notice if a reservation exists or the period has no
 * free slots. Otherwise an appointment request is posted, and on success the success screen opens
 * while the date-selection screen is finished.
 */
package com.evbetor.driver.mvp.ui.waybill.fragment

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.evbetor.baselib.base.BaseFragment1
import com.evbetor.baselib.base.rv.HorizontalDividerItemDecoration
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.common.manager.AppManager
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.mvp.model.entity.Period
import com.evbetor.driver.mvp.ui.dialog.THDialog
import com.evbetor.driver.mvp.ui.waybill.activity.ReserveSuccessActivity
import com.evbetor.driver.mvp.ui.waybill.activity.SelectReserveDateActivity
import com.evbetor.driver.mvp.ui.waybill.adapter.PeriodAdapter
import kotlinx.android.synthetic.main.fragment_period.*
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class PeriodFragment() : BaseFragment1() {

    // The list travels in the arguments, so a fragment the system rebuilds (no-argument
    // constructor) gets its periods back.
    constructor(periodList: List<Period>) : this() {
        // putParcelableArrayList takes an ArrayList, so the list is copied into one, and Period
        // must be Parcelable.
        arguments = Bundle().apply { putParcelableArrayList("periodList", ArrayList(periodList)) }
    }

    /**
     * Read from the arguments on every access; requireArguments throws if the fragment was built
     * without arguments.
     */
    private val periodList: List<Period>
        get() = requireArguments().getParcelableArrayList<Period>("periodList")!!

    private lateinit var adapter: PeriodAdapter

    // 转运单号
    var transBillNo: String? = null

    /**
     * Sent as clientId in the appointment request and passed on to the success screen.
     */
    var socialCreditCode: String? = null

    /**
     * Sent with the appointment request and forwarded to the success screen.
     */
    var innerTag: String? = null

    //是否已预约
    private var isReserve: Boolean = false

    //地址信息
    private var addressMap: HashMap<String, Any?>? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_period
    }

    override fun initViewAndData() {
        transBillNo = requireActivity().intent.getStringExtra("transBillNo")
        innerTag = requireActivity().intent.getStringExtra("innerTag")
        socialCreditCode = requireActivity().intent.getStringExtra("socialCreditCode")
        // The unchecked cast needs the intent to carry a serializable HashMap under addressMap; a
        // missing extra yields null, and the cast to a non-null type then fails.
        addressMap =
            requireActivity().intent.getSerializableExtra("addressMap") as HashMap<String, Any?>
        // Defaults to false when the extra is absent; it is read once and not changed by a booking
        // made here.
        isReserve = requireActivity().intent.getBooleanExtra("isReserve", false)

        recyclerview.layoutManager = LinearLayoutManager(getMActivity())
        recyclerview.itemAnimator = DefaultItemAnimator()
        // Adds a 14dp divider in colour F4F5F7 between rows.
        recyclerview.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(getMActivity())
                .color(ContextCompat.getColor(getMActivity(), R.color.color_F4F5F7))
                .size(resources.getDimensionPixelSize(R.dimen.dp_14))
                .build()
        )
        adapter = PeriodAdapter()
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
        recyclerview.adapter = adapter
        adapter.setList(periodList)
    }

    override fun initClick() {
        // Only taps on tv_status inside a row reach the child-click listener below.
        adapter.addChildClickViewIds(R.id.tv_status)
        adapter.setOnItemChildClickListener { _, _, position ->
            val period = adapter.data[position]
            if (isReserve) {
                THDialog(getMActivity()).setTitle("提示").setMessage("您已预约").setCancel(null)
                    .setOnMessageListener(object : OnMessageDialogListener {
                        override fun onYesListenr() {

                        }

                        override fun onNoListener() {
                        }
                    }).showDialog()
                return@setOnItemChildClickListener
            }
            // canAppointmentNum is a string, so null, "" and "0" all mean no free slots; any other
            // text, "00" included, is allowed through.
            if (period.canAppointmentNum.isNullOrEmpty() || period.canAppointmentNum == "0") {
                THDialog(getMActivity()).setTitle("提示").setMessage("则提示当前可预约车数为0")
                    .setCancel(null).setOnMessageListener(object : OnMessageDialogListener {
                    override fun onYesListenr() {

                    }

                    override fun onNoListener() {
                    }
                }).showDialog()
                return@setOnItemChildClickListener
            }
            // arguments: request block, error handler, on start, finally
            rxLifeScope.launch(
                {
                    // The body carries clientId, innerTag and a param map naming the bill, the
                    // chosen period's canAppointmentId and type APPOINTMENT. await suspends until
                    // the parsed reply arrives, and anything thrown by the request or parser goes
                    // to the error block.
                    RxBaseHttp
                        .postJson("/api/wap/driver/transbill/appointmentOrCancel")
                        .add("clientId", socialCreditCode)
                        .add("innerTag", innerTag)
                        .add(
                            "param", hashMapOf(
                                "transBillNo" to transBillNo,
                                "appointmentTimeId" to period.canAppointmentId,
                                "appointmentType" to "APPOINTMENT"
                            )
                        )
                        .toParser<String>(object : BaseResponseParser<String>() {})
                        .await()
                    // Reached only when await returned without throwing; the same three
                    // identifiers go to the success screen.
                    val intent = Intent(getMActivity(), ReserveSuccessActivity::class.java)
                    intent.putExtra("transBillNo", transBillNo)
                    intent.putExtra("innerTag", innerTag)
                    intent.putExtra("socialCreditCode", socialCreditCode)
                    startActivity(intent)
                    // The date-selection screen is finished after the success screen is started,
                    // so it is not left in the back stack.
                    AppManager.finishActivity(SelectReserveDateActivity::class.java)
                },
                {
                    // The failure's message is shown as a short toast, and the user stays on this
                    // list to retry.
                    ToastUtil.showShort(it.getMsgDesc())
                },
                {
                    // Runs before the request starts, so the loading dialog covers the whole call.
                    showLoadingDialog(getStringXml(R.string.loading), false)
                },
                {
                    // The finally block runs on success and failure alike, so the loading dialog
                    // is always hidden.
                    hideLoadingDialog()
                })
        }
    }
}
