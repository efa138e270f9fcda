/*
 * Shows the goods owners in a pull-to-refresh list and lets the user open or delete one. A refresh
 * calls the presenter, and the presenter answers through showGoodsOwnerSuccess or
 * showGoodsOwnerFail, which end the refresh animation. Tapping a row opens the detail screen with
 * that owner. Long-pressing a row stores its index in deletePosition and opens a one-item popup,
 * then a confirm dialog, then a presenter delete by social code. notifyPage then removes the row
 * at the stored index. The lateinit adapter is assigned in initViewAndData, so any member that
 * uses it before then throws.
 */
package com.evbetor.driver.mvp.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.qmuiteam.qmui.widget.QMUIWrapContentListView
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.base.rv.HorizontalDividerItemDecoration
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.mvp.contract.MoreGoodsContract
import com.evbetor.driver.mvp.model.MoreGoodsModel
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.GoodsOwner
import com.evbetor.driver.mvp.presenter.MoreGoodsPresenter
import com.evbetor.driver.mvp.ui.adapter.MoreGoodsAdapter
import com.evbetor.driver.mvp.ui.dialog.THDialog
import kotlinx.android.synthetic.main.activity_more_goods.*

class MoreGoodsActivity : BaseActivity<MoreGoodsContract.IMoreGoodsView, MoreGoodsPresenter>(), MoreGoodsContract.IMoreGoodsView {
    override fun getLayoutId(): Int {
        return R.layout.activity_more_goods
    }

    // No extras are read; the screen needs no input.
    override fun getBundleExtras(extras: Bundle?) {
    }

    override fun initViewAndData() {
        top_bar.setTitle("更多货主")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { finish() }
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(mActivity)
                .color(ContextCompat.getColor(mActivity, R.color.color_F4F5F7))
                .size(resources.getDimensionPixelSize(R.dimen.dp_14))
                .build()
        )
        adapter = MoreGoodsAdapter()
        recyclerView.adapter = adapter
        // Only pull-down refresh is used, so the whole list comes back in one call.
        refresh_layout.setEnableLoadMore(false)
        // Starts a refresh, which reaches the presenter through the listener set in initClick.
        refresh_layout.autoRefresh()
    }

    override fun initClick() {
        refresh_layout.setOnRefreshListener { mPresenter?.getGoodsOwnerList() }
        // The same row view takes both click and long click, so each gesture is routed to its own
        // listener below.
        adapter.addChildClickViewIds(R.id.clGoods)
        adapter.addChildLongClickViewIds(R.id.clGoods)
        adapter.setOnItemChildClickListener { _, _, position ->
            startActivity(Intent(mActivity, GoodsDetailActivity::class.java).apply {
                putExtra("goodsOwner", adapter.data[position])
            })
        }
        // The index is kept so notifyPage can remove this row once the delete succeeds.
        adapter.setOnItemChildLongClickListener { _, v, position ->
            deletePosition = position
            val goodsOwner = adapter.data[position]
            showDeletePop(goodsOwner.companySocialCode!!, v)
            // Returning true consumes the long press.
            return@setOnItemChildLongClickListener true
        }
    }

    //展示弹出框
    private fun showDeletePop(companySocialCode: String, view: View) {
        // Declared before it is built so the item listener can dismiss it; the listener only runs
        // after show has assigned it.
        var popup: QMUIPopup? = null
        val mDatas = ArrayList<String>()
        mDatas.add("删除货主")
        // This local adapter shadows the field. Inside listView.run, this.adapter is the
        // ListView's adapter and gets this ArrayAdapter.
        val adapter = ArrayAdapter(mActivity, R.layout.simple_list_item, mDatas)
        val listener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                //关闭弹出框
                popup?.dismiss()
                THDialog(mActivity).setTitle("提示").setMessage("是否删除货主").setCancel("取消").setSubmit("删除")
                    .setOnMessageListener(object : OnMessageDialogListener {
                        override fun onNoListener() {
                        }

                        override fun onYesListenr() {
                            // Deletion runs only on confirm and is keyed by social code, not by
                            // list position.
                            mPresenter?.deleteGoods(companySocialCode)
                        }
                    })
                    .showDialog()
            }
        }
        // The list wraps its content up to a height of dp_260.
        val listView = QMUIWrapContentListView(
            mActivity, resources.getDimensionPixelSize(R.dimen.dp_260)
        )
        listView.run {
            this.adapter = adapter
            overScrollMode = ListView.OVER_SCROLL_NEVER
            isVerticalScrollBarEnabled = false
            onItemClickListener = listener
            divider = ContextCompat.getDrawable(mActivity, R.drawable.shape_popup_divider)
        }
        // Popup is dp_140 wide and anchored below the long-pressed row view.
        popup = QMUIPopups.popup(mActivity, resources.getDimensionPixelSize(R.dimen.dp_140))
            .view(listView) // 代码设置 View
            .animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
            .preferredDirection(QMUIPopup.DIRECTION_BOTTOM)
            .edgeProtection(resources.getDimensionPixelSize(R.dimen.dp_16))
            .dimAmount(0.6f)
            .show(view)
    }

    // Overwritten on every long press, so a later long press before the delete result changes
    // which row notifyPage removes.
    private var deletePosition: Int = 0

    private lateinit var adapter: MoreGoodsAdapter
    override fun showGoodsOwnerSuccess(goodsOwnerList: BaseList<GoodsOwner>?) {
        if (refresh_layout.isRefreshing) {
            // Ends the refresh animation 100 ms later; skipped when no refresh is running.
            refresh_layout.finishRefresh(100)
        }
        // Replaces all rows; a null response or list is passed on as null.
        adapter.setList(goodsOwnerList?.list)
    }

    // On failure the rows already shown stay as they are.
    override fun showGoodsOwnerFail() {
        if (refresh_layout.isRefreshing) {
            refresh_layout.finishRefresh(100)
        }
    }

    override fun notifyPage() {
        // Removes by stored index, with no check that the row still holds the deleted owner.
        adapter.removeAt(deletePosition)
    }

    override fun createPresenter(): MoreGoodsPresenter {
        return MoreGoodsPresenter(MoreGoodsModel())
    }
}
