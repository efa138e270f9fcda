/*
 * Single-layout RecyclerView adapter over a mutable list. Subclasses give the layout id and bind
 * each item, while the base class inflates rows, forwards row clicks and keeps the list in step
 * with change notifications. setDataList replaces the list object itself, whereas addDataList,
 * removeItem and clear change the current list in place. Both click listeners are stored here, but
 * only the item listener is wired by this class.
 */
package com.evbetor.baselib.base.rv

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class RvBaseAdapter<T> : RecyclerView.Adapter<BaseViewHolder>() {

    private var mItemClickListener: OnItemClickListener? = null

    var childClickListener: OnChildClickListener? = null
        private set

    @get:JvmName("dataList")
    var dataList: MutableList<T> = mutableListOf()
        private set

    /** Callers read the list in both forms: `dataList` and `getDataList()`. */
    fun getDataList(): MutableList<T> = dataList

    abstract fun getItemLayoutId(): Int

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(getItemLayoutId(), parent, false)
        return BaseViewHolder(view)
    }

    @Suppress("LeakingThis")
    abstract fun bindViewHolder(holder: BaseViewHolder, itemData: T, position: Int)

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The listener is set again on each bind, and reading layoutPosition at click time gives
        // the row's current place rather than the position at bind time.
        holder.itemView.setOnClickListener {
            val layoutPosition = holder.layoutPosition
            mItemClickListener?.onItemClick(holder, it, layoutPosition)
        }
        bindViewHolder(holder, dataList[position], position)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun removeItem(position: Int){
        dataList.removeAt(position)
        notifyItemRemoved(position)
        // Rows after the removed one shift up; e.g. removing position 2 from 5 items leaves 4, so
        // rows 2 and 3 are refreshed.
        notifyItemRangeChanged(position, dataList.size - position)
    }

    fun setDataList(dataList: MutableList<T>) {
        // The caller's list object is kept as is, so later changes made through it reach this
        // adapter without any notification.
        this.dataList = dataList
        notifyDataSetChanged()
    }

    fun addDataList(dataList: List<T>?) {
        addDataList(dataList, true)
    }

    @Suppress("RedundantNullableReturnType")
    fun addDataList(list: List<T>?, isRefresh: Boolean) {
        if (list == null) return
        // A refresh empties the list first and redraws everything; a null list leaves the data
        // untouched.
        if (isRefresh) dataList.clear()
        dataList.addAll(list)
        if (isRefresh) {
            notifyDataSetChanged()
        } else {
            // E.g. appending 3 items to 10 gives size 13, so inserts are reported at positions 10
            // to 12.
            notifyItemRangeInserted(dataList.size - list.size, list.size)
        }
    }

    fun clear(){
        dataList.clear()
        notifyDataSetChanged()
    }

    fun setOnChildClickListener(onChildClickListener: OnChildClickListener) {
        childClickListener = onChildClickListener
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.mItemClickListener = onItemClickListener
    }


}
