/*
 * Shows a paged, pull-to-refresh list of messages in which each row can be deleted.
 * initViewAndData sets up the list and starts an automatic refresh. A refresh resets the page
 * counter to 1 and calls getData, which asks the presenter for a page. The fragment gives the
 * presenter the page number, page size, current items and chosen delete index through the
 * view-interface getters. A delete records the row index before calling the presenter, and
 * refreshPosition later removes that row from the adapter.
 */
package com.evbetor.driver.mvp.ui.fragment

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.evbetor.baselib.base.BaseFragment
import com.evbetor.baselib.base.rv.HorizontalDividerItemDecoration
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.RequestCallback
import com.evbetor.driver.mvp.contract.MessageContract
import com.evbetor.driver.mvp.model.MessageModel
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.Message
import com.evbetor.driver.mvp.presenter.MessagePresenter
import com.evbetor.driver.mvp.ui.activity.MessageSettingActivity
import com.evbetor.driver.mvp.ui.adapter.MessageAdapter
import kotlinx.android.synthetic.main.fragment_message.*

class MessageFragment : BaseFragment<MessageContract.IMessageView, MessagePresenter>(), MessageContract.IMessageView {

    // Next page number to request: it starts at 1, goes back to 1 on pull-to-refresh and rises
    // after each successful load.
    private var current = 1
    private var pageSize = 10
    // Null until a delete button is tapped; getDeletePosition unwraps it with !!, so reading it
    // before any tap throws.
    private var deletePosition: Int? = null

    private lateinit var adapter: MessageAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_message
    }

    override fun initViewAndData() {
        top_bar.setTitle("消息")
        top_bar.addRightImageButton(R.mipmap.ic_setting, 0).setOnClickListener {
            startActivity(Intent(getMActivity(), MessageSettingActivity::class.java))
        }

        rl_status_bar.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        rl_status_bar.layoutParams.height = QMUIStatusBarHelper.getStatusbarHeight(getMActivity())
        rv_message.layoutManager = LinearLayoutManager(getMActivity())
        rv_message.itemAnimator = DefaultItemAnimator()
        rv_message.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(getMActivity())
                .color(ContextCompat.getColor(getMActivity(), R.color.color_F3F3F3))
                .size(resources.getDimensionPixelSize(R.dimen.dp_14))
                .build()
        )
        adapter = MessageAdapter()
        rv_message.adapter = adapter
        // Load-more stays off until a first page comes back with items, so an empty list cannot be
        // paged.
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.autoRefresh()
    }

    override fun initClick() {
        refresh_layout.setOnRefreshListener {
            current = 1
            getData()
        }
        refresh_layout.setOnLoadMoreListener { getData() }
        adapter.addChildClickViewIds(R.id.tv_delete)
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_delete -> {
                    // deleteMessage takes no argument, so the index must be stored first for
                    // getDeletePosition to return it.
                    deletePosition = position
                    getMPresenter()?.deleteMessage()
                }
            }
        }
    }

    override fun createPresenter(): MessagePresenter {
        return MessagePresenter(MessageModel())
    }

    private fun getData() {
        getMPresenter()?.getMessageList(object : RequestCallback<BaseList<Message>> {
            override fun onSuccess(t: BaseList<Message>?) {
                // Both spinners are checked because the same callback serves refresh and
                // load-more.
                if (refresh_layout.isRefreshing) {
                    refresh_layout.finishRefresh(100)
                }
                if (refresh_layout.isLoading) {
                    refresh_layout.finishLoadMore(100)
                }
                // The first page replaces the list and toggles the empty-state text and load-more;
                // later pages only append.
                if (current == 1) {
                    adapter.setList(t?.list)
                    if (t?.list.isNullOrEmpty()) {
                        tv_no_data.visibility = View.VISIBLE
                        refresh_layout.setEnableLoadMore(false)
                    } else {
                        tv_no_data.visibility = View.GONE
                        refresh_layout.setEnableLoadMore(true)
                    }
                } else {
                    adapter.addData(t?.list.orEmpty())
                }
                // A short page ends paging. For example, 7 items with pageSize 10 sets
                // no-more-data. Exactly 10 items leaves load-more open, even if the next page
                // turns out empty.
                if ((t?.list?.size ?: 0) < pageSize) {
                    refresh_layout.setNoMoreData(true)
                } else {
                    refresh_layout.setNoMoreData(false)
                }
                // The counter advances even after an empty page, so the following request asks for
                // the page after it.
                current++
            }

            override fun onFail(msg: String?) {
                // Does nothing once the fragment is detached or its activity is finishing, so it
                // never touches views that are gone.
                if (!isAdded || requireActivity().isFinishing) {
                    return
                }
                if (refresh_layout.isRefreshing) {
                    refresh_layout.finishRefresh(100)
                }
                if (refresh_layout.isLoading) {
                    refresh_layout.finishLoadMore(100)
                }
            }
        })
    }

    override fun getCurrent(): Int {
        return current
    }

    override fun getPageSize(): Int {
        return pageSize
    }

    override fun getMessageList(): MutableList<Message> {
        // Returns the adapter's live list, so anything done to it acts on the displayed rows.
        return adapter.data
    }

    override fun getDeletePosition(): Int {
        return deletePosition!!
    }

    // Removes a single row and shows the empty-state text once none remain; paging state is left
    // as it was.
    override fun refreshPosition(position: Int) {
        adapter.removeAt(position)
        if (adapter.data.isNullOrEmpty()) {
            tv_no_data.visibility = View.VISIBLE
        }
    }
}
