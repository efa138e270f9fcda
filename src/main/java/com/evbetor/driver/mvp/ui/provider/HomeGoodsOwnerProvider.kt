/*
 * Binds the home list's goods-owner section (view type 1002), a three-column grid of company tiles
 * with an empty-state image. Unlike the common-functions row, convert builds a new
 * GoodsOwnerAdapter on every bind and reuses only the item decoration. It shows iv_no_company when
 * the owner list is null or empty. Each tile loads its logo with Glide from Url.OSS_URL plus the
 * logo path. A tile whose companyName is the 更多货主 string acts as a "more" entry and opens
 * MoreGoodsActivity instead of GoodsDetailActivity.
 */
package com.evbetor.driver.mvp.ui.provider

import android.content.Intent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evbetor.baselib.base.rv.HorizontalDividerItemDecoration
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.GoodsOwner
import com.evbetor.driver.mvp.model.entity.HomeData
import com.evbetor.driver.mvp.model.entity.Url
import com.evbetor.driver.mvp.ui.activity.GoodsDetailActivity
import com.evbetor.driver.mvp.ui.activity.MoreGoodsActivity

import kotlinx.android.synthetic.main.item_home_goods_owner.view.cl_root
import kotlinx.android.synthetic.main.item_home_goods_owner.view.iv_img
import kotlinx.android.synthetic.main.item_home_goods_owner.view.tv_name
import kotlinx.android.synthetic.main.item_home_rv_goods_owner.view.iv_no_company
import kotlinx.android.synthetic.main.item_home_rv_goods_owner.view.recyclerView

/**
 * 货主
 */
class HomeGoodsOwnerProvider : BaseItemProvider<HomeData>() {

    override val layoutId: Int get() {
        return R.layout.item_home_rv_goods_owner
    }

    override val itemViewType: Int get() {
        return 1002
    }

    override fun convert(helper: BaseViewHolder, item: HomeData) {
        helper.itemView.apply {
            LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }

            // Three tiles per row; for example, five owners fill one full row and a second row of
            // two.
            recyclerView.layoutManager = GridLayoutManager(context, 3)
            recyclerView.itemAnimator = DefaultItemAnimator()
            // The view is recycled across binds, so the divider is added only when none exists;
            // otherwise each bind would stack another decoration and widen the gaps.
            if (recyclerView.itemDecorationCount == 0) {
                recyclerView.addItemDecoration(
                    HorizontalDividerItemDecoration.Builder(context)
                        .color(ContextCompat.getColor(context, R.color.color_white))
                        .size(resources.getDimensionPixelSize(R.dimen.dp_14))
                        .build()
                )
            }
            // A fresh adapter on each bind, so no adapter state carries over from the previous
            // HomeData.
            val adapter = GoodsOwnerAdapter()
            recyclerView.adapter = adapter
            adapter.setList(item.goodsOwner)
            // The empty state is driven by the same list the adapter received, and both null and
            // empty count as having no companies.
            if (item.goodsOwner.isNullOrEmpty()) {
                iv_no_company.visibility = View.VISIBLE
            } else {
                iv_no_company.visibility = View.GONE
            }
        }
    }

    class GoodsOwnerAdapter :
        BaseQuickAdapter<GoodsOwner, BaseViewHolder>(R.layout.item_home_goods_owner) {

        override fun convert(holder: BaseViewHolder, item: GoodsOwner) {
            holder.itemView.apply {
                cl_root.setRadius(resources.getDimensionPixelSize(R.dimen.dp_10))

                tv_name.text = item.companyName
                // This sentinel name marks the "more" tile and must match the string checked again
                // in the click handler.
                if (item.companyName == "更多货主") {
                    // Clearing the Glide target first stops an earlier logo load for this recycled
                    // view from overwriting the fixed icon.
                    Glide.with(context).clear(iv_img)
                    iv_img.setImageResource(R.mipmap.ic_home_more)
                } else {
                    // With no logo path, the placeholder is loaded through Glide, which also
                    // replaces any earlier request on this view.
                    if (item.logo.isNullOrEmpty()) {
                        Glide
                            .with(context)
                            .load(R.mipmap.ic_comapny_placeholder)
                            .into(iv_img)
                    } else {
                        Glide
                            .with(context)
                            .load(Url.OSS_URL + item.logo)
                            .apply(RequestOptions().error(R.mipmap.ic_comapny_placeholder))
                            .into(iv_img)
                    }
                }

                cl_root.setOnClickListener {
                    if (item.companyName == "更多货主") {
                        val intent = Intent(context, MoreGoodsActivity::class.java)
                        context.startActivity(intent)
                    } else {
                        val intent = Intent(context, GoodsDetailActivity::class.java)
                        // The whole GoodsOwner goes in as an extra, so its type has to match a
                        // Parcelable or Serializable putExtra overload.
                        intent.putExtra("goodsOwner", item)
                        context.startActivity(intent)
                    }
                }
            }
        }
    }
}
