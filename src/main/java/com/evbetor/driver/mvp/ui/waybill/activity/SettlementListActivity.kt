/*
 * Shows the settlement records tied to one waybill and lets the user select, preview, edit, add or
 * delete them. The waybill and its H5 descriptor come from the launching bundle, and every request
 * is keyed by the descriptor's formCode, transBillNo, socialCreditCode and innerTag.
 * getSettlementList posts to customFormView and fills the adapter with raw row maps. submit posts
 * a "select" or "delete" change to customFormUpdate. Add, edit and preview open
 * UploadMultipleImageActivity under ADD_BANK_CARD, and a RESULT_OK for that code reloads the list;
 * initViewAndData must run before initClick, which reads the lateinit adapter.
 */
package com.evbetor.driver.mvp.ui.waybill.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evbetor.baselib.base.BaseActivity1
import com.evbetor.baselib.base.rv.HorizontalDividerItemDecoration
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.WayBillH5
import com.evbetor.driver.mvp.model.entity.Waybill
import com.evbetor.driver.mvp.ui.activity.UploadMultipleImageActivity
import com.evbetor.driver.mvp.ui.dialog.THDialog
import com.evbetor.driver.mvp.ui.waybill.adapter.SettlementListAdapter
import com.qmuiteam.qmui.layout.QMUIRelativeLayout
import com.qmuiteam.qmui.widget.QMUITopBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.io.Serializable
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

/**
 * 结算单列表
 */
class SettlementListActivity : BaseActivity1() {

    /**
     * ADD_BANK_CARD is the request code shared by the add, edit and preview launches, so
     * onActivityResult treats a result from any of them the same way.
     */
    companion object {
        //添加银行卡
        private const val ADD_BANK_CARD = 1000
    }

    private lateinit var wayBill: Waybill
    lateinit var wayBillH5: WayBillH5

    override fun getLayoutId(): Int {
        return R.layout.activity_settlement_list
    }

    override fun getBundleExtras(extras: Bundle?) {
        // Both extras are required, so a missing bundle or key throws here. The next line can call
        // extras directly only because this !! has already proven it non-null.
        wayBill = extras?.getParcelable("wayBill")!!
        wayBillH5 = extras.getParcelable("wayBillH5")!!
    }

    override fun initViewAndData() {
        findViewById<QMUITopBar>(R.id.top_bar).setTitle("选择结算信息")
        //设置返回按钮
        findViewById<QMUITopBar>(R.id.top_bar).addLeftImageButton(R.mipmap.ic_back_black, 0)
            .setOnClickListener {
                finish()
            }

        findViewById<RecyclerView>(R.id.recyclerview).layoutManager =
            LinearLayoutManager(mActivity)
        // The divider uses the 15dp dimension as its thickness, drawn in the page background
        // colour.
        findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(
            HorizontalDividerItemDecoration.Builder(mActivity)
                .color(ContextCompat.getColor(mActivity, R.color.color_F4F5F7))
                .size(resources.getDimensionPixelSize(R.dimen.dp_15)).build()
        )

        adapter = SettlementListAdapter()

        // headerView is a getter that inflates a fresh view each time it is read, so it is read
        // once, here, before the adapter is attached.
        adapter.addHeaderView(headerView)
        findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter

        // Load-more is off because the list loads a single fixed page and never asks for more.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)

        getSettlementList()
    }

    lateinit var adapter: SettlementListAdapter

    override fun initClick() {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            getSettlementList()
        }

        // Only these four child views forward taps to the listener below.
        adapter.addChildClickViewIds(
            R.id.tv_select,
            R.id.tv_preview,
            R.id.iv_edit,
            R.id.tv_delete
        )
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_select -> {
                    // The loading dialog is not cancelable. If submit throws, the error lambda
                    // shows the message and the screen stays open, so the success toast and finish
                    // run only when the update succeeds.
                    rxLifeScope.launch({
                        // Rows come from the parser as HashMap<String, Any?>, so this cast matches
                        // what setList received.
                        val value = adapter.data[position] as HashMap<String, Any?>
                        // submit writes transBillNo into this map, so the adapter's own row object
                        // also gains that key.
                        submit("select", value)
                        ToastUtil.showShort("选择成功")
                        finish()
                    }, {
                        //失败
                        ToastUtil.showShort(it.getMsgDesc())
                    }, {
                        //开始
                        showLoadingDialog(getStringXml(R.string.loading), false)
                    }, {
                        //结束
                        hideLoadingDialog()
                    })
                }

                // Preview differs from edit only by the iShowDelete flag. Both reuse
                // ADD_BANK_CARD, so any change made there triggers a reload.
                R.id.tv_preview -> {
                    val intent = Intent(mActivity, UploadMultipleImageActivity::class.java)
                    intent.putExtra("wayBill", wayBill)
                    intent.putExtra("wayBillH5", wayBillH5)
                    // The row is sent as the whole map, which a HashMap satisfies as Serializable.
                    intent.putExtra("dataMap", adapter.data[position] as Serializable)
                    intent.putExtra("iShowDelete", true)
                    startActivityForResult(intent, ADD_BANK_CARD)
                }
                R.id.iv_edit -> {
                    val intent = Intent(mActivity, UploadMultipleImageActivity::class.java)
                    intent.putExtra("wayBill", wayBill)
                    intent.putExtra("wayBillH5", wayBillH5)
                    intent.putExtra("dataMap", adapter.data[position] as Serializable)
                    startActivityForResult(intent, ADD_BANK_CARD)
                }
                R.id.tv_delete -> {
                    // The delete request is sent only when the user confirms in this dialog.
                    THDialog(mActivity).setTitle("提示")
                        .setMessage("是否删除当前银行卡？")
                        .setCancel("取消")
                        .setSubmit("删除")
                        .setOnMessageListener(object : OnMessageDialogListener {
                            override fun onYesListenr() {
                                val submitMap = HashMap<String, Any?>()
                                // Only the row's id is sent, as a string. A missing id becomes an
                                // empty string, and submit adds transBillNo.
                                submitMap["id"] = (adapter.data[position] as HashMap<String, Any?>)["id"]?.toString() ?: ""
                                rxLifeScope.launch({
                                    submit("delete", submitMap)
                                    ToastUtil.showShort("删除成功")
                                    // After a delete the list is fetched again, not trimmed
                                    // locally, so it shows exactly what the server now holds.
                                    getSettlementList()
                                }, {
                                    //失败
                                    ToastUtil.showShort(it.getMsgDesc())
                                }, {
                                    //开始
                                    showLoadingDialog(getStringXml(R.string.loading), false)
                                }, {
                                    //结束
                                    hideLoadingDialog()
                                })
                            }

                            // Cancelling leaves the list untouched.
                            override fun onNoListener() {

                            }
                        })
                        .showDialog()

                }
            }
        }

    }

    /**
     * 获取结算单
     */
    fun getSettlementList() {
        // The start and end callbacks drive the pull-to-refresh animation, so programmatic reloads
        // after select, delete or a result look the same as a manual pull.
        rxLifeScope.launch({
            val param = HashMap<String, Any?>()
            param["formCode"] = wayBillH5.formCode
            param["query"] = HashMap<String, Any?>().apply {
                put("transBillNo", wayBillH5.transBillNo)
            }
            // This single request uses BaseList.Page(1, 100), and no other page is ever requested.
            param["page"] = BaseList.Page(1, 100)

            // clientId, innerTag and param form the JSON body. The parser returns a BaseList whose
            // list holds each row as a string-keyed map.
            val resultList =
                RxBaseHttp.postJson("/api/wap/archives/customFormView")
                    .add("clientId", wayBillH5.socialCreditCode)
                    .add("innerTag", wayBillH5.innerTag)
                    .add("param", param)
                    .toParser(object : BaseResponseParser<BaseList<HashMap<String, Any?>>>() {}).await()
            // setList replaces every row, so a reload drops stale entries as well as adding new
            // ones.
            adapter.setList(resultList.list)
        }, {
            //失败
            ToastUtil.showShort(it.getMsgDesc())
        }, {
            //开始
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefreshAnimationOnly()
        }, {
            //结束
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(100)
        })
    }

    /**
     * 操作
     */
    suspend fun submit(changeType: String, submitHashMap: HashMap<String, Any?>): String {
        // The caller's map is changed in place. The "data" payload is that same map plus
        // transBillNo, keyed to this waybill.
        submitHashMap["transBillNo"] = wayBillH5.transBillNo
        val param = HashMap<String, Any?>().apply {
            put("formCode", wayBillH5.formCode)
            put("changeType", changeType)
            put("data", submitHashMap)
        }

        // The parsed string result is returned, but both callers in this class ignore it and rely
        // only on whether the call throws.
        return RxBaseHttp.postJson("/api/wap/archives/customFormUpdate")
            .add("clientId", wayBillH5.socialCreditCode)
            .add("innerTag", wayBillH5.innerTag)
            .add("param", param)
            .toParser(object : BaseResponseParser<String>() {})
            .await()
    }

    private val headerView: View
        get() {
            val headView: View = layoutInflater.inflate(
                R.layout.view_header_vehicle,
                findViewById<RecyclerView>(R.id.recyclerview), false
            )
            // The add button gets rounded corners using the 5dp dimension as its radius.
            headView.findViewById<QMUIRelativeLayout>(R.id.rl_add)
                .setRadius(resources.getDimensionPixelSize(R.dimen.dp_5))
            headView.findViewById<TextView>(R.id.tv_title)
                .text = "点击新增结算信息"
            headView.findViewById<QMUIRelativeLayout>(R.id.rl_add)
                .setOnClickListener {
                    // Unlike edit and preview, no dataMap is passed, so the upload screen opens
                    // without an existing record.
                    val intent = Intent(mActivity, UploadMultipleImageActivity::class.java)
                    intent.putExtra("wayBill", wayBill)
                    intent.putExtra("wayBillH5", wayBillH5)
                    startActivityForResult(intent, ADD_BANK_CARD)
                }
            return headView
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //结算信息变更后刷新列表
        if (resultCode == Activity.RESULT_OK && requestCode == ADD_BANK_CARD) {
            getSettlementList()
        }
    }
}
