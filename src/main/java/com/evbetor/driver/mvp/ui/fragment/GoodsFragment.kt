/*
 * Shows the waybills and top notices for one goods owner, taken from the host activity's intent,
 * plus a header row of shortcuts to feedback, source area, online service, epidemic prevention and
 * historical waybills. Pull-to-refresh and load-more both call getData, which fetches a waybill
 * page and then the top messages in one lifecycle-bound coroutine. The page counter current is
 * shared between the list request and showWaybillList, which moves it forward after each page.
 * initViewAndData must run before initClick, onResume and onPause, because those read headerView,
 * which only addHeaderView assigns.
 */
package com.evbetor.driver.mvp.ui.fragment

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.QMUITopBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.superluo.textbannerlibrary.TextBannerView
import com.evbetor.baselib.base.BaseFragment1
import com.evbetor.baselib.base.rv.HorizontalDividerItemDecoration
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.SpUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.parser.BaseResponseParser
import com.evbetor.driver.common.parser.getMsgDesc
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.Feedback
import com.evbetor.driver.mvp.model.entity.GoodsOwner
import com.evbetor.driver.mvp.model.entity.Message
import com.evbetor.driver.mvp.model.entity.Url
import com.evbetor.driver.mvp.model.entity.Waybill
import com.evbetor.driver.mvp.ui.activity.AddFeedbackActivity
import com.evbetor.driver.mvp.ui.activity.FindGoodsActivity
import com.evbetor.driver.mvp.ui.activity.OnlineServiceActivity
import com.evbetor.driver.mvp.ui.activity.WebFullActivity
import com.evbetor.driver.mvp.ui.adapter.WaybillAdapter
import com.evbetor.driver.mvp.ui.dialog.CompanyNoticeDialog
import com.evbetor.driver.mvp.ui.waybill.activity.EpidemicPreventionActivity
import com.evbetor.driver.mvp.ui.waybill.activity.HistoricalWaybillActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class GoodsFragment : BaseFragment1() {

    /**
     * Read from the activity intent's "goodsOwner" extra; its companySocialCode scopes every
     * request and SharedPreferences key below.
     */
    lateinit var goodsOwner: GoodsOwner
    /**
     * 1-based number of the next waybill page to request; a refresh resets it to 1 and
     * showWaybillList increments it after each page arrives.
     */
    private var current = 1
    private var pageSize = 10
    /**
     * Holds only the top messages that have a non-empty question, in banner order, so a banner
     * click position indexes straight into it.
     */
    private var messageList: MutableList<Message> = mutableListOf()
    private lateinit var adapter: WaybillAdapter
    private lateinit var headerView: View

    override fun initViewAndData() {
        // The !! throws if the hosting activity was started without a "goodsOwner" extra.
        goodsOwner = mActivity.intent.getParcelableExtra<GoodsOwner>("goodsOwner")!!
        view!!.findViewById<QMUITopBar>(R.id.top_bar).setTitle(goodsOwner.companyName)
        view!!.findViewById<QMUITopBar>(R.id.top_bar)
            .addLeftImageButton(R.mipmap.ic_back_black, 0)
            .setOnClickListener {
                mActivity.finish()
            }

        view!!.findViewById<RecyclerView>(R.id.recyclerview).apply {
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(mActivity)
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(
                HorizontalDividerItemDecoration.Builder(mActivity)
                    .color(ContextCompat.getColor(mActivity, R.color.color_F4F5F7))
                    .size(this@GoodsFragment.resources.getDimensionPixelSize(R.dimen.dp_14))
                    .build()
            )
        }

        // The adapter must exist before addHeaderView runs, since that method attaches the header
        // to it.
        adapter = WaybillAdapter()
        view!!.findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter

        addHeaderView()

        // Load-more starts off and is switched on only once a non-empty first page arrives in
        // showWaybillList.
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
        // Starts the refresh animation, which fires the refresh listener set in initClick and so
        // loads page one.
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
    }

    /**
     * Inflates the header without attaching it to the RecyclerView, rounds the corners of the five
     * shortcut tiles, and registers it with the adapter so it scrolls above the waybill rows.
     */
    private fun addHeaderView() {
        headerView = layoutInflater.inflate(
            R.layout.view_header_waybill,
            view?.findViewById<ViewGroup>(R.id.recyclerview),
            false
        )
        headerView.findViewById<QMUILinearLayout>(R.id.ll_announcement)
            .radius = resources.getDimensionPixelSize(R.dimen.dp_15)
        headerView.findViewById<QMUILinearLayout>(R.id.ll_feedback)
            .radius = resources.getDimensionPixelSize(R.dimen.dp_15)
        headerView.findViewById<QMUILinearLayout>(R.id.ll_source_area)
            .radius = resources.getDimensionPixelSize(R.dimen.dp_15)
        headerView.findViewById<QMUILinearLayout>(R.id.ll_online_service)
            .radius = resources.getDimensionPixelSize(R.dimen.dp_15)
        headerView.findViewById<QMUILinearLayout>(R.id.ll_epidemic_prevention)
            .radius = resources.getDimensionPixelSize(R.dimen.dp_15)
        adapter.addHeaderView(headerView)
    }

    override fun initClick() {
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            // Resets paging so showWaybillList replaces the list instead of appending.
            current = 1
            getData()
        }
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener {
            getData()
        }
        headerView.findViewById<TextBannerView>(R.id.tv_banner).setItemOnClickListener { v, position ->
            val intent = Intent(context, WebFullActivity::class.java)
            // The link carries the clicked message's id and keyword and the user's bearer token as
            // query parameters.
            val url = String.format(
                "%sdriver/question/resolve/%s?token=Bearer %s&keyword=%s",
                Url.H5_URL,
                messageList[position].id,
                UserManager.getInstance().user.access_token,
                messageList[position].keyword
            )
            intent.putExtra("title", "通知公告")
            intent.putExtra("url", url)
            startActivity(intent)
        }
        headerView.findViewById<QMUILinearLayout>(R.id.ll_announcement).setOnClickListener {
            val intent = Intent(context, WebFullActivity::class.java)
            val url = String.format(
                "%sdriver/question/online?token=Bearer %s&socialCreditCode=%s",
                Url.H5_URL,
                UserManager.getInstance().user.access_token,
                goodsOwner.companySocialCode
            )
            intent.putExtra("title", "通知公告")
            intent.putExtra("url", url)
            startActivity(intent)
        }

        headerView.findViewById<QMUILinearLayout>(R.id.ll_feedback).setOnClickListener {
            // The four lambdas are the body, the error handler, the start hook and the finally
            // hook, so the loading dialog wraps the request and is hidden on success or failure.
            rxLifeScope.launch({
                val feedback = RxBaseHttp.get("/app/v2/feedback/queryFeedbackConfiguration")
                    .add("corpSocialCreditCode", goodsOwner.companySocialCode)
                    .toParser(object : BaseResponseParser<Feedback>() {})
                    .await()
                // When the company has not enabled driver feedback, only a short toast is shown
                // and no screen opens.
                if (!feedback.feedbackInDriver) {
                    ToastUtil.showShort("该企业暂未开通此功能")
                    return@launch
                }
                val intent = Intent(mActivity, AddFeedbackActivity::class.java)
                intent.putExtra("goodsOwner", goodsOwner)
                // Passes on whether the company allows anonymous feedback from drivers.
                intent.putExtra("iAnonymous", feedback.anonymousInDriver)
                startActivity(intent)
            }, {
                ToastUtil.showShort(it.getMsgDesc())
            }, {
                showLoadingDialog(getStringXml(R.string.loading), false)
            }, {
                hideLoadingDialog()
            })
        }

        headerView.findViewById<QMUILinearLayout>(R.id.ll_source_area).setOnClickListener {
            rxLifeScope.launch({
                // The social credit code goes in the query string of a JSON POST; a false answer
                // means the company has not enabled this feature.
                val response = RxBaseHttp.postJson(
                    "/api/wap/driver/goodsupply/companyCanSnatch?socialCreditCode=${goodsOwner.companySocialCode}"
                )
                    .toParser(object : BaseResponseParser<Boolean>() {})
                    .await()
                if (!response) {
                    ToastUtil.showShort("该企业暂未开通此功能")
                    return@launch
                }
                val intent = Intent(mActivity, FindGoodsActivity::class.java)
                intent.putExtra("companyName", goodsOwner.companyName)
                intent.putExtra("companySocialCreditCode", goodsOwner.companySocialCode)
                startActivity(intent)
            }, {
                ToastUtil.showShort(it.getMsgDesc())
            }, {
                showLoadingDialog(getStringXml(R.string.loading), false)
            }, {
                hideLoadingDialog()
            })
        }

        headerView.findViewById<QMUILinearLayout>(R.id.ll_online_service).setOnClickListener {
            val user = UserManager.getInstance().user
            val intent = Intent(context, OnlineServiceActivity::class.java)
            // Each of the five %s placeholders is filled in order below: uid, customInfo,
            // customClientInfo, the auth account value and customSource.
            val url =
                "https://www.bangwo8.com/osp2016/im/h5/index.php?vendorID=VENDOR_ID&uid=u2_VENDOR_ID_%s&customInfo=%s&customClientInfo=%s&field_key=authAccount&field_value=%s&customSource=%s"
            val uid = user.user_name?.username
            // For example, a company named A with code C gives customInfo "A_C".
            val customInfo = "${goodsOwner.companyName}_${goodsOwner.companySocialCode}"
            val customClientInfo = goodsOwner.companyName.toString()
            val authAccount = user.user_name?.username
            val customSource = "${user.user_name?.realName}_${user.user_name?.username}_${goodsOwner.companyName}"
            intent.putExtra(
                "title",
                "在线客服"
            )
            intent.putExtra(
                "url", String.format(
                    url,
                    uid?.let { Uri.encode(it) },
                    Uri.encode(customInfo),
                    Uri.encode(customClientInfo),
                    authAccount?.let { Uri.encode(it) },
                    Uri.encode(customSource)
                )
            )
            startActivity(intent)
        }

        headerView.findViewById<QMUILinearLayout>(R.id.ll_epidemic_prevention).setOnClickListener {
            val intent = Intent(mActivity, EpidemicPreventionActivity::class.java)
            intent.putExtra("goodsOwner", goodsOwner)
            startActivity(intent)
        }

        headerView.findViewById<TextView>(R.id.tv_historical_waybill).setOnClickListener {
            val intent = Intent(context, HistoricalWaybillActivity::class.java)
            intent.putExtra("goodsOwner", goodsOwner)
            startActivity(intent)
        }
    }

    /**
     * Runs the waybill request first and the top-message request second, so if the waybill call
     * fails the banner is not refreshed and only the error toast appears. Both refresh and
     * load-more come here, so the top messages are fetched again on every page.
     */
    private fun getData() {
        rxLifeScope.launch({
            showWaybillList(getWaybillList())
            showTopMessageList(getTopMessage())
        }, {
            ToastUtil.showShort(it.getMsgDesc())
        }, {

        }, {
            // The finally hook can run after the fragment is detached or its activity is closing,
            // so the refresh layout is only touched while both are still alive. Each finish call
            // runs only if that animation is active and ends it after 100 ms.
            if (isAdded && !requireActivity().isFinishing) {
                if (view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).isRefreshing) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh(100)
                }
                if (view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).isLoading) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore(100)
                }
            }
        })
    }

    /**
     * On page one it replaces the adapter data and switches the empty view and load-more together;
     * on later pages it appends. A null response or list counts as empty.
     */
    private fun showWaybillList(baseList: BaseList<Waybill>?) {
        if (current == 1) {
            adapter.setList(baseList?.list)
            if (baseList?.list.isNullOrEmpty()) {
                view!!.findViewById<LinearLayout>(R.id.ll_no_waybill).visibility = View.VISIBLE
                view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)
            } else {
                view!!.findViewById<LinearLayout>(R.id.ll_no_waybill).visibility = View.GONE
                view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(true)
            }
        } else {
            adapter.addData(baseList?.list.orEmpty())
        }
        // A short page marks the end; with pageSize 10, a page of 7 rows sets no-more-data, while
        // a full page of 10 leaves loading open.
        if (baseList?.list.orEmpty().size < pageSize) {
            view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(true)
        } else {
            view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(false)
        }
        // Advances after every response, including a short one, so the next load-more asks for the
        // following page.
        current++
    }

    /**
     * Hides the message bar when there are no top messages; otherwise it fills the banner and may
     * show a notice dialog for a DIALOG-style message.
     */
    private suspend fun showTopMessageList(baseList: BaseList<Message>?) {
        if (baseList?.list.isNullOrEmpty()) {
            headerView.findViewById<RelativeLayout>(R.id.rl_message).visibility = View.GONE
            return
        }
        headerView.findViewById<RelativeLayout>(R.id.rl_message).visibility = View.VISIBLE
        val questionList = mutableListOf<String>()
        var show = false
        var id: Long? = null
        // Cleared and rebuilt together with questionList so the two lists stay index-aligned for
        // banner clicks.
        messageList.clear()
        baseList?.list!!.forEach {
            if (!it.question.isNullOrEmpty()) {
                questionList.add(it.question!!)
                messageList.add(it)
            }
            // If several messages use DIALOG, the last one's id wins because each match overwrites
            // id.
            if (it.showMethod == "DIALOG") {
                show = true
                id = it.id
            }
        }
        headerView.findViewById<TextBannerView>(R.id.tv_banner)
            .setDatas(questionList)
        if (!show) {
            return
        }
        // Fetches the full announcement for the chosen id before deciding whether to show the
        // dialog.
        val message = getAnnouncement(id)

        if (goodsOwner.companySocialCode.isNullOrEmpty() || message == null) {
            return
        }
        val socialCode = goodsOwner.companySocialCode
        //查询是否要展示
        val str = SpUtil.get("sp_$socialCode", "") as String?
        //构造格式化对象
        val simpleDate = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val currDate = simpleDate.format(Date(System.currentTimeMillis()))
        var is_show = false
        // The stored value has the form "gmtModified,date,true"; the dialog is skipped only when
        // the date is today and gmtModified matches this message's.
        if (!str.isNullOrEmpty()) {
            val split = str.split(",")
            if (split?.get(1) == currDate && message.gmtModified == split?.get(0) && split?.get(2) == "true") {
                is_show = true
            }
        }
        // Written on every pass, so a notice is shown at most once per day per modification time,
        // and an edited notice shows again the same day.
        SpUtil.put("sp_$socialCode", message.gmtModified + "," + currDate + ",true")
        if (!is_show) {
            CompanyNoticeDialog(
                requireActivity(),
                message
            ).show()
        }
    }

    /**
     * Always asks for the first 10 top-flagged messages; the company is identified by a header
     * rather than a query parameter.
     */
    private suspend fun getTopMessage(): BaseList<Message> {
        return RxBaseHttp.get("/wap/answer")
            .addHeader("socialCreditCode", goodsOwner.companySocialCode)
            .add("current", 1)
            .add("pageSize", 10)
            .add("top", true)
            .toParser(object : BaseResponseParser<BaseList<Message>>() {})
            .await()
    }

    /**
     * Limits results to the two listed main states for this goods owner, paged by current and
     * pageSize.
     */
    private suspend fun getWaybillList(): BaseList<Waybill> {
        return RxBaseHttp.postJson("/api/wap/driver/transbill/page")
            .add("mainStates", arrayOf("IN_EXECUTION", "TO_PERFORM"))
            .add("sourceSocialCode", goodsOwner.companySocialCode)
            .add("page", BaseList.Page(current, pageSize))
            .toParser(object : BaseResponseParser<BaseList<Waybill>>() {})
            .await()
    }

    /**
     * Loads a single message by id for the notice dialog.
     */
    private suspend fun getAnnouncement(id: Long?): Message? {
        return RxBaseHttp.get("/wap/answer/$id")
            .toParser(object : BaseResponseParser<Message>() {})
            .await()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_goods
    }

    override fun onResume() {
        super.onResume()
        // The banner only animates while the message bar is visible, and is started here and
        // stopped in onPause so it does not run while the fragment is paused.
        if (headerView.findViewById<RelativeLayout>(R.id.rl_message).visibility == View.VISIBLE) {
            headerView.findViewById<TextBannerView>(R.id.tv_banner).startViewAnimator()
        }
    }

    override fun onPause() {
        super.onPause()
        if (headerView.findViewById<RelativeLayout>(R.id.rl_message).visibility == View.VISIBLE) {
            headerView.findViewById<TextBannerView>(R.id.tv_banner).stopViewAnimator()
        }
    }
}
