package com.evbetor.driver.mvp.ui.fragment

import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.evbetor.baselib.base.BaseFragment
import com.evbetor.driver.R
import com.evbetor.driver.mvp.contract.HomeNewContract
import com.evbetor.driver.mvp.model.HomeNewModel
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.CommonFunctions
import com.evbetor.driver.mvp.model.entity.GoodsOwner
import com.evbetor.driver.mvp.model.entity.HomeData
import com.evbetor.driver.mvp.model.entity.Message
import com.evbetor.driver.mvp.presenter.HomeNewPresenter
import com.evbetor.driver.mvp.ui.activity.MainActivity
import com.evbetor.driver.mvp.ui.adapter.HomeAdapter
import kotlinx.android.synthetic.main.fragment_home.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页: the latest unread message, the common function tiles and the goods owners.
 */
class HomeFragment : BaseFragment<HomeNewContract.IHomeNewView, HomeNewPresenter>(), HomeNewContract.IHomeNewView {

    private lateinit var adapter: HomeAdapter
    private var message: String? = null
    private var goodsOwnerList: List<GoodsOwner>? = null

    /**
     * The names must match the branches of HomeCommonFunctionsProvider, which dispatches on them.
     */
    private val commonFunctions = listOf(
        CommonFunctions(android.R.drawable.ic_menu_search, "货源广场"),
        CommonFunctions(android.R.drawable.ic_menu_directions, "我的车辆"),
        CommonFunctions(android.R.drawable.ic_menu_myplaces, "实名认证"),
        CommonFunctions(android.R.drawable.ic_menu_camera, "扫一扫"),
        CommonFunctions(android.R.drawable.ic_menu_call, "电话叫号")
    )

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initViewAndData() {
        EventBus.getDefault().register(this)
        top_bar.setTitle("首页")
        rl_status_bar.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        rl_status_bar.layoutParams.height = QMUIStatusBarHelper.getStatusbarHeight(mActivity)
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        recyclerView.itemAnimator = DefaultItemAnimator()
        showData()
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.autoRefresh()
    }

    override fun initClick() {
        refresh_layout.setOnRefreshListener { getData() }
    }

    override fun createPresenter(): HomeNewPresenter {
        return HomeNewPresenter(HomeNewModel())
    }

    private fun getData() {
        // MainActivity keeps the certification state (read back by the 实名认证 tile) and shows
        // the daily certification and vehicle prompts.
        (mActivity as MainActivity).mPresenter?.getCertification()
        mPresenter?.getMessageList()
        mPresenter?.getGoodsOwnerList()
    }

    override fun showMessageSuccess(messageList: BaseList<Message>?) {
        // No unread message leaves null, and the marquee shows its greeting.
        message = messageList?.list?.firstOrNull()?.content
        showData()
    }

    override fun showGoodsOwnerSuccess(goodsOwnerList: BaseList<GoodsOwner>?) {
        if (refresh_layout.isRefreshing) {
            refresh_layout.finishRefresh(100)
        }
        // Two rows of three: at most five owners and the 更多货主 tile. An empty list stays empty,
        // so the provider shows its no-company image.
        val list = goodsOwnerList?.list
        this.goodsOwnerList =
            if (list.isNullOrEmpty()) list else list.take(5) + GoodsOwner(companyName = "更多货主")
        showData()
    }

    override fun showGoodsOwnerFail() {
        if (refresh_layout.isRefreshing) {
            refresh_layout.finishRefresh(100)
        }
    }

    private fun showData() {
        // The tiles take the certification state when the adapter is built, so a new adapter
        // carries the one MainActivity holds now.
        adapter = HomeAdapter((mActivity as MainActivity).isDriverAuth())
        recyclerView.adapter = adapter
        adapter.setList(
            listOf(
                HomeData(message = message, type = HomeData.MESSAGE),
                HomeData(commonFunctions = commonFunctions, type = HomeData.COMMON_FUNCTIONS),
                HomeData(goodsOwner = goodsOwnerList, type = HomeData.GOODS_OWNER)
            )
        )
    }

    /**
     * A push or a new waybill reloads the home data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: String) {
        when (data) {
            "refreshWaybillHome", "refreshAndShowWaybillHome" -> refresh_layout.autoRefresh()
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
