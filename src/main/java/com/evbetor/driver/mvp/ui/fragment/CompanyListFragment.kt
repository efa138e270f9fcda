/*
 * Shows a paged, pull-to-refresh list of goods companies. Every fetch first initializes the OSS
 * client through OssManager, then asks the presenter for the page described by current and size,
 * which this view exposes through getCurrent and getSize. A refresh resets current to 1 and
 * replaces the list, while load-more reuses current and appends. The success handler advances
 * current after any non-empty first page or any later page. It also toggles the empty view and
 * sets load-more and the no-more-data state from the page length.
 */
package com.evbetor.driver.mvp.ui.fragment

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.widget.QMUITopBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.evbetor.baselib.base.BaseFragment
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.RequestCallback
import com.evbetor.driver.common.manager.OssManager
import com.evbetor.driver.mvp.contract.CompanyListContract
import com.evbetor.driver.mvp.model.CompanyListModel
import com.evbetor.driver.mvp.presenter.CompanyListPresenter
import com.evbetor.driver.mvp.ui.adapter.CompanyAdapter
import com.evbetor.driver.mvp.model.entity.BaseList
import com.evbetor.driver.mvp.model.entity.GoodsCompany

import android.widget.TextView

class CompanyListFragment : BaseFragment<CompanyListContract.ICListView, CompanyListPresenter?>(),
    CompanyListContract.ICListView {

    private lateinit var gcadapter: CompanyAdapter
    /**
     * Next page to request, starting at 1; only a refresh and a successful fetch change it.
     */
    private var current = 1
    /**
     * Page length; a page shorter than this marks the end of the data.
     */
    private var size = 10

    override fun initViewAndData() {
        requireView().findViewById<QMUITopBar>(R.id.top_bar).setTitle("货主专区")
        requireView().findViewById<QMUITopBar>(R.id.top_bar)
            .addLeftImageButton(R.mipmap.ic_back_black, 0)
            .setOnClickListener {
                getMActivity().finish()
            }
        requireView().findViewById<RecyclerView>(R.id.rv_normal).layoutManager = LinearLayoutManager(getMActivity())
        gcadapter = CompanyAdapter()
        requireView().findViewById<RecyclerView >(R.id.rv_normal).adapter = gcadapter
        // Load-more stays off until a page with data arrives.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun initClick() {
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // A refresh always restarts from page 1, so its result replaces the adapter contents.
            current = 1
            getAllGoodsCompany()
        }
        // Load-more keeps current, which the last success has already advanced to the next page.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener { getAllGoodsCompany() }
    }

    private fun getAllGoodsCompany() {
        // The OSS client is set up before every request; if that setup fails, the request is not
        // sent.
        OssManager.getInstance()
            .initOssClient(getMActivity(), object : OssManager.OssInitCallback {
                override fun onSuccess() {
                    mPresenter?.getAllGoodsCompany(object :
                        RequestCallback<BaseList<GoodsCompany>> {
                        public override fun onSuccess(t: BaseList<GoodsCompany>?) {
                            // Stops whichever indicator started this fetch, after a 100 ms delay.
                            if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    .finishRefresh(100)
                            }
                            // An empty first page means there is no data at all: the list is
                            // cleared, the empty text is shown, load-more is disabled and current
                            // stays at 1.
                            if (current == 1 && t?.list.isNullOrEmpty()) {
                                current = 1
                                gcadapter.clear()
                                requireView().findViewById<TextView>(R.id.tv_no_data).setVisibility(View.VISIBLE)
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    .setEnableLoadMore(false)
                                return
                            }
                            if (requireView().findViewById<TextView>(R.id.tv_no_data).getVisibility() == View.VISIBLE) {
                                requireView().findViewById<TextView>(R.id.tv_no_data).setVisibility(View.GONE)
                            }
                            // Any non-empty first page, and any later page, re-enables load-more.
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                            // true replaces the adapter data on page 1; later pages are appended.
                            if (current == 1) {
                                gcadapter.addDataList(t?.list, true)
                            } else {
                                gcadapter.addDataList(t?.list, false)
                            }
                            if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isLoading) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    .finishLoadMore(100)
                            }
                            // Fewer than size items marks the end. For example, 7 items on page 1
                            // sets no more data, while 10 items leave load-more open for page 2.
                            // An empty later page counts as 0 items and also ends loading.
                            if (t?.list.orEmpty().size < size) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    .setNoMoreData(true)
                            } else {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    .setNoMoreData(false)
                            }
                            // Advances even after an empty later page, so current always points
                            // one past the last fetched page.
                            current++
                        }

                        override fun onFail(msg: String?) {
                            // Skips all view work once the fragment is detached or its activity is
                            // closing.
                            if (!isAdded || requireActivity().isFinishing) {
                                return
                            }
                            // Failure leaves current unchanged, so the next refresh or load-more
                            // asks for the same page; no message is shown here.
                            if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    .finishRefresh(100)
                            }
                            if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isLoading) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                                    .finishLoadMore(100)
                            }
                        }
                    })
                }

                override fun onFail(msg: String) {
                    if (!isAdded || requireActivity().isFinishing) {
                        return
                    }
                    // Only OSS setup failures show a toast; the request failure above just stops
                    // the indicators.
                    ToastUtil.showShort(msg)
                    if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isRefreshing) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .finishRefresh(100)
                    }
                    if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).isLoading) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                            .finishLoadMore(100)
                    }
                }
            })
    }

    override fun createPresenter(): CompanyListPresenter? {
        return CompanyListPresenter(CompanyListModel())
    }


    /**
     * getCurrent and getSize implement the contract's view methods, supplying the page number and
     * page length for each request.
     */
    override fun getCurrent(): Int {
        return current
    }

    override fun getSize(): Int {
        return size
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_companylist
    }
}
