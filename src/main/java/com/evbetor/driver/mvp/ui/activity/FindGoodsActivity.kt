/*
 * Shows a company's goods notices in three tabs, one FindGoodsFragment per notice type, but only
 * after it gets a single location fix. initViewAndData asks for coarse and fine location. If both
 * are granted and GPS is on, getMapLocation runs. If GPS is off, a dialog sends the user to the
 * system settings, and onActivityResult checks GPS again, closing the page if it is still off.
 * Once the location callback arrives, initFragment builds the tabs and pager and puts the location
 * into each fragment's arguments. A right-side drawer collects material, client and carrier text,
 * and confirm or reset passes filterData or null to the fragment on the current page.
 */
package com.evbetor.driver.mvp.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.amap.api.location.AMapLocation
import com.androidkun.xtablayout.XTabLayout
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.base.IPresenter
import com.evbetor.baselib.base.IView
import com.evbetor.baselib.util.SoftKeyboardUtil
import com.evbetor.baselib.util.ToastUtil
import com.evbetor.driver.R
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.common.manager.LocationManager as MapLocationManager
import com.evbetor.driver.mvp.ui.adapter.XTabLayoutAdapter
import com.evbetor.driver.mvp.ui.dialog.THDialog
import com.evbetor.driver.mvp.ui.fragment.FindGoodsFragment
import kotlinx.android.synthetic.main.activity_find_goods.*

class FindGoodsActivity : BaseActivity<IView, IPresenter<IView>>() {
    //开启GPS设置页的请求码
    companion object {
        private const val OPEN_PGS = 1000
    }

    // Tab titles for the adapter, rebuilt by addtitle; their order must match the fragments list
    // (SELL, PURCHASE, ALLOCATE).
    private var mTitles = ArrayList<String>()
    // Stays empty until the location callback runs initFragment, so the drawer buttons skip
    // filtering before then; it is indexed by the pager's currentItem.
    private var fragments = ArrayList<Fragment>()
    private lateinit var adapter: XTabLayoutAdapter
    // Holds the AMapLocation from getMapLocation; it is null until that callback fires and is put
    // into every fragment's arguments.
    private var adcode: AMapLocation? = null
    //创建集合,保存条件
    private var filterData = HashMap<String,Any>()

    // Both are read from the launching Intent and may be null if an extra is absent; companyName
    // becomes the title, and the credit code goes to all three fragments.
    private var companyName: String? = null
    private var companySocialCreditCode: String? = null

    // Reads from the activity's own intent; the extras parameter is not used.
    override fun getBundleExtras(extras: Bundle?) {
        val intent: Intent = intent
        companyName = intent.getStringExtra("companyName")
        companySocialCreditCode = intent.getStringExtra("companySocialCreditCode")
    }

    // Sets up the bar and requests permissions; the tabs are built later, from the location
    // callback.
    override fun initViewAndData() {

        //设置沉浸式状态栏
        QMUIStatusBarHelper.translucent(this, 0)

        top_bar.setTitle(companyName)
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener {
            finish()
        }
        find_goods_xtablayout.tabMode

        //动态权限申请
        XXPermissions.with(mActivity)
            .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
            .permission(Manifest.permission.ACCESS_FINE_LOCATION)
            .request(object : OnPermissionCallback {
                // all is true only when every requested permission is granted; a partial grant
                // shows nothing and starts no location.
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    if (all){
                    //判断GPS是否开启
                    val gpsStatus =
                        mActivity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    //判断GPS模块是否开启，如果没有则开启
                    if (gpsStatus.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        getMapLocation()
                    } else {
                        toOpenGPS()
                    }
                }}

                // Denial only shows a toast, so the page stays without tabs.
                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    ToastUtil.showShort("权限未获取")
                }
            })
    }


    // Each call makes three new fragments and a new adapter and replaces the fragments list.
    private fun initFragment(){

        addtitle()
        fragments = ArrayList()

        //创建Fragment的条目
        val fragment1 = FindGoodsFragment()
        // The three bundles differ only in noticeType; the location and credit code are the same
        // in each.
        val bundle = Bundle()
        bundle.putString("noticeType","SELL")
        bundle.putParcelable("mapLocation",adcode)
        bundle.putString("companySocialCreditCode",companySocialCreditCode)
        fragment1.arguments = bundle

        val fragment2 = FindGoodsFragment()
        val bundle2 = Bundle()
        bundle2.putString("noticeType","PURCHASE")
        bundle2.putParcelable("mapLocation",adcode)
        bundle2.putString("companySocialCreditCode",companySocialCreditCode)
        fragment2.arguments = bundle2

        val fragment3 = FindGoodsFragment()
        val bundle3 = Bundle()
        bundle3.putString("noticeType","ALLOCATE")
        bundle3.putParcelable("mapLocation",adcode)
        bundle3.putString("companySocialCreditCode",companySocialCreditCode)
        fragment3.arguments = bundle3

        // This order fixes the page index: 0 is SELL, 1 is PURCHASE, 2 is ALLOCATE, matching the
        // labels in addtitle.
        fragments.add(fragment1)
        fragments.add(fragment2)
        fragments.add(fragment3)

        //创建适配器
        adapter = XTabLayoutAdapter(supportFragmentManager, mTitles, fragments)
        find_goods_viewpager.adapter = adapter

        // Links the tab strip and the pager so that swiping a page also moves the selected tab.
        find_goods_xtablayout.setupWithViewPager(find_goods_viewpager)
    }

    // Adds the labels as tabs directly and also stores them in mTitles for the adapter.
    private fun addtitle() {
        mTitles.clear()
        find_goods_xtablayout.addTab(find_goods_xtablayout.newTab().setText("发货"))
        find_goods_xtablayout.addTab(find_goods_xtablayout.newTab().setText("收货"))
        find_goods_xtablayout.addTab(find_goods_xtablayout.newTab().setText("调拨"))
        mTitles.add("发货")
        mTitles.add("收货")
        mTitles.add("调拨")
    }

    override fun createPresenter(): IPresenter<IView>? {
        return null
    }

    override fun getLayoutId() = R.layout.activity_find_goods

    override fun initClick() {
        // Tapping a tab moves the pager to its index, e.g. the third tab sets currentItem to 2.
        find_goods_xtablayout.setOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: XTabLayout.Tab) {}

            override fun onTabUnselected(tab: XTabLayout.Tab) {}

            override fun onTabSelected(tab: XTabLayout.Tab) {
                find_goods_viewpager.currentItem = tab.position
            }
        })

        iv_filter.setOnClickListener {
            drawer_layout.openDrawer(Gravity.RIGHT)
        }

        // The drawer closes first in every case; if no filter was applied, it returns early and
        // any unconfirmed typed text stays in the fields.
        btn_reset.setOnClickListener {
            drawer_layout.closeDrawer(rl_drawer)

            if (filterData.isEmpty()) return@setOnClickListener
            //清空条件集合
            filterData.clear()
            //清空输入框
            et_material.setText(null)
            et_client.setText(null)
            et_carrier.setText(null)
            //重置
            if (fragments.isNotEmpty()){
                // Only the fragment on the current page is refiltered, and the others keep their
                // earlier filter; the cast holds because initFragment adds only FindGoodsFragment
                // instances.
                val fragment = fragments[find_goods_viewpager.currentItem] as FindGoodsFragment
                fragment.filter(null)
            }
        }

        btn_confirm.setOnClickListener {
            //获取最新的物料，客户，承运商
            var material = et_material.text.toString()
            var client = et_client.text.toString()
            var carrier = et_carrier.text.toString()

            //如果全为空，则清除已有条件并关闭抽屉
            if (material.isEmpty() && client.isEmpty() && carrier.isEmpty()){
                drawer_layout.closeDrawer(rl_drawer)
                if (filterData.isNotEmpty()){
                    filterData.clear()
                    if (fragments.isNotEmpty()){
                        val fragment = fragments[find_goods_viewpager.currentItem] as FindGoodsFragment
                        fragment.filter(null)
                    }
                }
                return@setOnClickListener
            }

            // All three keys are written even when some are blank, e.g. material "A" with the
            // others empty stores two empty strings.
            filterData["materialLabel"] = material
            filterData["companyName"] = client
            filterData["carrierName"] = carrier

            if (fragments.isNotEmpty()){
                val fragment = fragments[find_goods_viewpager.currentItem] as FindGoodsFragment
                // Passes the activity's own map object, which later reset and confirm actions
                // clear or overwrite.
                fragment.filter(filterData)
            }

            drawer_layout.closeDrawer(rl_drawer)
        }

        drawer_layout.addDrawerListener(object : DrawerLayout.DrawerListener{
            // Hides the keyboard on every slide step, so it closes while the drawer opens or
            // shuts.
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                //抽屉滑动时隐藏软键盘
                SoftKeyboardUtil.hideSoftInput(mActivity)
            }

            override fun onDrawerOpened(drawerView: View) {

            }

            override fun onDrawerClosed(drawerView: View) {

            }

            override fun onDrawerStateChanged(newState: Int) {

            }

        })
    }

    // Cancel closes the page, since the tabs need a location; submit opens the system location
    // settings with OPEN_PGS so that the return comes to onActivityResult.
    fun toOpenGPS(){
        THDialog(mActivity)
            .setTitle("提示")
            .setMessage("手机定位服务未开启，无法获取到您的准确位置信息，是否前往开启？")
            .setCancel("取消")
            .setSubmit("前往开启")
            .setOnMessageListener(object :OnMessageDialogListener{
                override fun onNoListener(){
                    finish()
                }

                override fun onYesListenr() {
                    //页面跳转开启GPS
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    startActivityForResult(intent, OPEN_PGS)

                }
            })
            .showDialog()
    }

    // Asks for one location fix; an error only shows a toast, so the tabs are never built in that
    // case.
    private fun getMapLocation(){
        //已开启GPS
        MapLocationManager.startOneLocation(object :MapLocationManager.MapLocationListener{
            override fun onLocationError(error: String) {
                ToastUtil.showShort(error)
            }

            override fun onLocationChanged(aMapLocation: AMapLocation) {
                // Stored before initFragment so that every bundle gets this location.
                adcode = aMapLocation
                //加载三个fragment
                initFragment()
            }

        })
    }

    // resultCode is ignored; the GPS provider state is read again instead to decide whether to
    // continue.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == OPEN_PGS){
            //检测手机GPS是否打开
            val gpsStatus =
                getSystemService(Context.LOCATION_SERVICE) as LocationManager
            //判断GPS模块是否开启，如果没有则关闭页面
            if (gpsStatus.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                getMapLocation()
            } else {
                ToastUtil.showShort("GPS未打开")
                finish()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While the drawer panel is visible, Back closes the drawer instead of leaving the page.
        if (keyCode == KeyEvent.KEYCODE_BACK && rl_drawer.visibility == View.VISIBLE){
            drawer_layout.closeDrawer(rl_drawer)
            return false
        }
        return super.onKeyDown(keyCode, event)
    }
}
