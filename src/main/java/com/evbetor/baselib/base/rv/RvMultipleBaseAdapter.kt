/*
 * Multi-type adapter that hands each row to a registered BaseItemView, keyed by that item view's
 * hashCode. A position's view type is the key of the first item view whose isForViewType accepts
 * the item. onCreateViewHolder looks that key up to inflate the row, and binding repeats the same
 * search. The search runs in the SparseArray's ascending key order, not in registration order.
 */
package com.evbetor.baselib.base.rv

import android.util.SparseArray
import android.view.ViewGroup

open class RvMultipleBaseAdapter<T> : RvBaseAdapter<T>() {

    var itemViewSparseArray: SparseArray<BaseItemView<T>> = SparseArray()

    override fun getItemLayoutId(): Int {
        // Inflation goes through the item views instead, so no single layout id is given.
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return itemViewSparseArray[viewType].onCreateViewHolder(parent)
    }

    override fun getItemViewType(position: Int): Int {
        val itemViewDelegateCount = itemViewSparseArray.size()
        if (itemViewDelegateCount > 0) {
            for (i in 0 until itemViewDelegateCount) {
                val itemViewDelegate = itemViewSparseArray.valueAt(i)
                if (itemViewDelegate.isForViewType(dataList[position], position)) {
                    return itemViewSparseArray.keyAt(i)
                }
            }
        }
        // Reached when no item view is registered or none of them accepts the item.
        throw IllegalArgumentException(
                "No ItemView added that matches position=$position in data source")
    }

    /**
     * If no item view matches, the row is left unbound.
     */
    override fun bindViewHolder(holder: BaseViewHolder, itemData: T, position: Int) {
        val itemViewDelegateCount = itemViewSparseArray.size()
        if (itemViewDelegateCount > 0){
            for (i in 0 until itemViewDelegateCount){
                val itemViewDelegate = itemViewSparseArray.valueAt(i)
                if (itemViewDelegate.isForViewType(itemData, position)){
                    itemViewDelegate.bindViewHolder(holder, itemData, position)
                    return
                }
            }
        }
    }

    fun addItemView(baseItemView: BaseItemView<T>){
        // Adding the same instance again just replaces its entry under the same key.
        itemViewSparseArray.put(baseItemView.hashCode(),baseItemView)
    }

    fun removeItemView(baseItemView: BaseItemView<T>){
        itemViewSparseArray.remove(baseItemView.hashCode())
    }

}
