/*
 * Binds the home list's common-functions row (view type 1001), a five-column grid of shortcut
 * items whose taps open other screens. convert sets up the inner RecyclerView and a
 * CommonFunctionsAdapter only on the first bind and keeps the adapter in a field. On every bind it
 * replaces that adapter's list with item.commonFunctions. Each tap is routed by the item's display
 * name. The nullable driver-auth flag given to the provider is passed into the adapter and
 * forwarded only to the real-name certification screen.
 */
package com.evbetor.driver.mvp.ui.provider

import android.content.Intent

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.mvp.model.entity.CommonFunctions
import com.evbetor.driver.mvp.model.entity.HomeData
import com.evbetor.driver.mvp.ui.activity.NotificationActivity
import com.evbetor.driver.mvp.ui.activity.RealNameCertificationActivity
import com.evbetor.driver.mvp.ui.activity.ScanCodeActivity
import com.evbetor.driver.mvp.ui.activity.SupplySquareListActivity
import com.evbetor.driver.mvp.ui.activity.VehicleListActivity

import kotlinx.android.synthetic.main.item_home_common_functions.view.iv_img
import kotlinx.android.synthetic.main.item_home_common_functions.view.ll_goods
import kotlinx.android.synthetic.main.item_home_common_functions.view.tv_name
import kotlinx.android.synthetic.main.item_home_rv_common_functions.view.recyclerView

/**
 * 常用功能
 */
class HomeCommonFunctionsProvider(private val isDriverAuth: Boolean?) : BaseItemProvider<HomeData>() {

    /**
     * Shared by every bind through this provider instance. Null means the grid has not been set up
     * yet, so the layout manager, animator and adapter are attached only once.
     */
    private var adapter: CommonFunctionsAdapter? = null

    override val layoutId: Int get() {
        return R.layout.item_home_rv_common_functions
    }

    override val itemViewType: Int get() {
        // Must differ from the other home providers' types (1000 message, 1002 goods owner) so the
        // multi-type list picks this layout.
        return 1001
    }

    override fun convert(helper: BaseViewHolder, item: HomeData) {
        helper.itemView.apply {
            if (adapter == null) {
                LinearLayoutManager(context).apply {
                    orientation = LinearLayoutManager.HORIZONTAL
                }
                // Five spans with the default span size of one per item, so shortcuts wrap into
                // rows of five; for example, seven entries give a row of five and a row of two.
                recyclerView.layoutManager = GridLayoutManager(context, 5)
                recyclerView.itemAnimator = DefaultItemAnimator()
                adapter = CommonFunctionsAdapter(isDriverAuth)
                recyclerView.adapter = adapter
            }

            // Runs on every bind, after the one-time setup, so a new HomeData's commonFunctions
            // replaces the previous list in the cached adapter.
            adapter?.setList(item.commonFunctions)
        }
    }

    /**
     * The auth flag is fixed when the adapter is built, so later binds keep the value the provider
     * was constructed with.
     */
    class CommonFunctionsAdapter(private var isDriverAuth: Boolean?) :
        BaseQuickAdapter<CommonFunctions, BaseViewHolder>(R.layout.item_home_common_functions) {

        override fun convert(holder: BaseViewHolder, item: CommonFunctions) {
            holder.itemView.apply {
                // The icon is set only when image is non-null; otherwise the view keeps whatever
                // drawable it already shows.
                item.image?.let { iv_img.setImageResource(it) }
                tv_name.text = item.name
                ll_goods.setOnClickListener {
                    // Dispatch is by exact match on the display name, so a name that is not one of
                    // these five strings makes the tap do nothing.
                    when (item.name) {
                        "货源广场" -> {
                            val intent = Intent(context, SupplySquareListActivity::class.java)
                            context.startActivity(intent)
                        }
                        "我的车辆" -> {
                            val intent = Intent(context, VehicleListActivity::class.java)
                            context.startActivity(intent)
                        }
                        "实名认证" -> {
                            val intent = Intent(context, RealNameCertificationActivity::class.java)
                            // The certification screen gets the flag handed to this adapter under
                            // the key isCertification.
                            intent.putExtra("isCertification", isDriverAuth)
                            context.startActivity(intent)
                        }
                        "扫一扫" -> {
                            // The camera permission is requested before the scanner opens; the
                            // callbacks below choose between starting the scan screen and showing
                            // a toast.
                            XXPermissions.with(context)
                                .permission(Permission.CAMERA)
                                .request(object : OnPermissionCallback {

                                    override fun onGranted(permissions: MutableList<String>,
                                                           all: Boolean) {
                                        // all is true only when every requested permission was
                                        // granted; since only the camera is requested, that means
                                        // camera access is available.
                                        if (all) {
                                            context.startActivity(
                                                Intent(
                                                    context,
                                                    ScanCodeActivity::class.java
                                                )
                                            )
                                        }
                                    }

                                    override fun onDenied(
                                        permissions: MutableList<String>,
                                        never: Boolean
                                    ) {
                                        // Shown on any denial; the never flag is not consulted, so
                                        // the message is the same whether or not the user chose
                                        // not to be asked again.
                                        ToastUtil.showShort("权限未获取，扫一扫无法使用")
                                    }
                                })
                        }
                        "电话叫号" -> {
                            val intent = Intent(context, NotificationActivity::class.java)
                            // The same activity is opened with the type extra set to voiceNotice.
                            intent.putExtra("type", "voiceNotice")
                            context.startActivity(intent)
                        }
                    }
                }
            }
        }
    }
}
