/*
 * Binds GoodsCompany entries to rounded item_company rows showing the company name and logo.
 * Tapping a row opens FindGoodsActivity with the company's name and socialCreditCode as extras.
 * Logos load through Glide with ic_comapny_placeholder as the fallback: an absent logo loads the
 * placeholder directly, and a present one is first turned into a full address.
 */
package com.evbetor.driver.mvp.ui.adapter

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.evbetor.baselib.base.rv.BaseViewHolder
import com.evbetor.baselib.base.rv.RvBaseAdapter
import com.evbetor.baselib.util.SpUtil
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.GoodsCompany
import com.evbetor.driver.mvp.ui.activity.FindGoodsActivity

class CompanyAdapter : RvBaseAdapter<GoodsCompany>() {
    override fun getItemLayoutId(): Int {
        return R.layout.item_company
    }

    override fun bindViewHolder(holder: BaseViewHolder, itemData: GoodsCompany, position: Int) {
        val llRoot =
            holder.itemView.findViewById<QMUILinearLayout>(R.id.ll_root)
        llRoot.setRadius(holder.itemView.context.resources.getDimensionPixelSize(R.dimen.dp_5))
        holder.itemView.findViewById<TextView>(R.id.tv_company_name).text = itemData.companyName
        Glide.with(holder.itemView.context).load(itemData.companyLogo).apply(
            RequestOptions()
                .error(R.mipmap.ic_comapny_placeholder)
        )
            .into(holder.itemView.findViewById<ImageView>(R.id.imgVew_company_logo))
        holder.itemView.findViewById<TextView>(R.id.tv_company_name).text = itemData.companyName
        // A null or empty companyLogo skips address building, so the !! below is only reached with
        // a non-null logo.
        if (itemData.companyLogo.isNullOrEmpty()) {
            Glide.with(holder.itemView.context)
                .load(R.mipmap.ic_comapny_placeholder)
                .into(holder.itemView.findViewById<ImageView>(R.id.imgVew_company_logo))
        } else {
            // A logo that contains the app's package name string is used as it is. Any other logo
            // is treated as a relative path and gets a base address prefixed.
            val imageUrl: String?
            imageUrl = if (itemData.companyLogo!!.contains("com.evbetor.driver")) {
                itemData.companyLogo
            } else {
                // The stored Global_Environment value picks the base. A value of 1 selects the
                // first address; any other value selects the second, including the -1 default when
                // nothing is stored. For example, logo a.png with a stored 1 becomes the first
                // base followed by a.png.
                if (SpUtil.get("Global_Environment", -1) == 1) "http://public-test.oss.app.example/" + itemData.companyLogo else "https://pic.app.example/" + itemData.companyLogo
            }
            Glide.with(holder.itemView.context).load(imageUrl).apply(
                RequestOptions()
                    .error(R.mipmap.ic_comapny_placeholder)
            )
                .into(holder.itemView.findViewById<ImageView>(R.id.imgVew_company_logo))
        }
        // The listener captures this row's itemData, so the extras reflect the item bound most
        // recently.
        holder.itemView.findViewById<QMUILinearLayout>(R.id.ll_root).setOnClickListener {
            val intent = Intent(holder.itemView.context, FindGoodsActivity::class.java)
            intent.putExtra("companyName", itemData.companyName)
            intent.putExtra("companySocialCreditCode", itemData.socialCreditCode)
            holder.itemView.context.startActivity(intent)
        }
    }
}
