/*
 * Plain ViewHolder wrapping an inflated row, used by the adapters and item views.
 */
package com.evbetor.baselib.base.rv

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
