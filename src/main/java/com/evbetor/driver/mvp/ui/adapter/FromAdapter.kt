/*
 * Shows each Template as a card with an optional title header above a nested vertical list of its
 * fields. The fields are bound by BasicTemplateAdapter. Each inner adapter gets the outer dataMap
 * and a row position when it is first created. All nested lists share one recycled-view pool: it
 * is taken from the first nested list bound and then given to every later one. Each bind also
 * resets the nested list's scrolling, layout manager and animator, and adds a divider only once.
 */
package com.evbetor.driver.mvp.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evbetor.baselib.base.rv.BaseViewHolder
import com.evbetor.baselib.base.rv.HorizontalDividerItemDecoration
import com.evbetor.baselib.base.rv.RvBaseAdapter
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.Template
import kotlinx.android.synthetic.main.item_from.view.*

/**
 * 动态表单的RecyclerViewAdapter类
 */
class FromAdapter(private val dataMap: HashMap<String, Any>?) : RvBaseAdapter<Template>() {

    // Null until the first bind; after that it holds the first nested list's pool, so every row's
    // inner RecyclerView draws item views from one cache.
    private var recyclerviewPool: RecyclerView.RecycledViewPool ?= null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // With a null root, the layout_ attributes on item_from's root view are not applied at
        // inflation time.
        val itemView = LayoutInflater.from(parent.context).inflate(getItemLayoutId(), null, false)
        return BaseViewHolder(itemView)
    }

    /**
     * 当前的item项内嵌有recyclerView，各个内嵌的recyclerView共用同一个缓存池
     */
    override fun bindViewHolder(holder: BaseViewHolder, itemData: Template, position: Int) {
        val itemView = holder.itemView
        // The header shows only for a non-empty title that does not contain "请输入". Both other
        // cases set GONE, so a recycled card never keeps a header from an earlier item.
        if (!itemData.title.isNullOrEmpty()) {
            if (!itemData.title!!.contains("请输入")) {
                itemView.tv_title.text = itemData.title
                itemView.cl_title.visibility = View.VISIBLE
            }else{
                itemView.cl_title.visibility = View.GONE
            }
        }else{
            itemView.cl_title.visibility = View.GONE
        }
        // The first nested list's own pool is adopted rather than a new one created. Later rows
        // are switched onto that same pool.
        if (recyclerviewPool == null){
            recyclerviewPool = itemView.rv_template.recycledViewPool
        }else{
            itemView.rv_template.setRecycledViewPool(recyclerviewPool)
        }

        // The adapter is created only when this nested view has none. On a recycled holder it
        // keeps the position it was built with, and only its data list is replaced below.
        var adapter = itemView.rv_template.adapter as BasicTemplateAdapter?
        if (adapter == null){
            adapter = BasicTemplateAdapter(position, dataMap)
            itemView.rv_template.adapter = adapter
        }
        itemView.rv_template.isFocusable = false
        itemView.rv_template.isVerticalScrollBarEnabled = false
        itemView.rv_template.isHorizontalScrollBarEnabled = false
        itemView.rv_template.setHasFixedSize(true)
        itemView.rv_template.isNestedScrollingEnabled = false //也就是说 其父控件再滑动的时候 他是一直跟随父控件滑动的 他的滑动事件 他自己是没有机会去获得的。 这个就是相当于去关闭了 他自身的滑动事件的。
        // A fresh LinearLayoutManager and DefaultItemAnimator are assigned on every bind,
        // replacing the ones set before.
        itemView.rv_template.layoutManager = LinearLayoutManager(itemView.context)
        itemView.rv_template.itemAnimator = DefaultItemAnimator()
        // 复用item时不重复添加分割线
        if (itemView.rv_template.itemDecorationCount == 0) {
            itemView.rv_template.addItemDecoration(
                HorizontalDividerItemDecoration.Builder(itemView.context)
                    .color(ContextCompat.getColor(itemView.context, R.color.color_F4F5F7))
                    .size(itemView.resources.getDimensionPixelSize(R.dimen.dp_0_8))
                    .margin(itemView.resources.getDimensionPixelSize(R.dimen.dp_14))
                    .build()
            )
        }
        // The fields of a Template must be non-null; a Template whose fields are null throws
        // NullPointerException here.
        val fields = itemData.fields!!
        adapter.setDataList(fields)
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_from
    }

}
