/*
 * One row type for RvMultipleBaseAdapter: it says which items it handles, inflates its layout into
 * a BaseViewHolder without attaching it to the parent, and binds item data.
 */
package com.evbetor.baselib.base.rv

import android.view.LayoutInflater
import android.view.ViewGroup

abstract class BaseItemView<T> {

        abstract fun getItemLayoutId(): Int

        abstract fun isForViewType(item: T, position: Int): Boolean

        fun onCreateViewHolder(parent: ViewGroup): BaseViewHolder {
                val view = LayoutInflater.from(parent.context)
                        .inflate(getItemLayoutId(), parent, false)
                return BaseViewHolder(view)
        }

        abstract fun bindViewHolder(holder: BaseViewHolder, itemData: T, position: Int)

}
