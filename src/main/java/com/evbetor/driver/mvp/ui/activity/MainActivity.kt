/*
 * Hosts the driver's main screen: a bottom navigation bar that swaps four fragments inside one
 * container, plus background location reporting and the login, update, certification and
 * unread-count callbacks of MainPresenter. Startup runs as a chain: initViewAndData asks the
 * presenter for version info. The update dialog's dismissal, or an update failure, starts the
 * permission request in initData1, whose callbacks call register once to fetch the vehicle list.
 * showVehicleListSuccess passes the chosen plate to registerGps, and the uploadGps callback starts
 * location, whose fixes are converted to WGS84 and sent as text through UploadLocationService.
 * EventBus string events clear or refresh the unread badge or jump to the home tab; registration
 * in initViewAndData is paired with unregistration in onDestroy.
 */
package com.evbetor.driver.mvp.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.Settings
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.Fragment

import cn.jpush.android.api.JPushInterface

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode
import com.amap.api.location.AMapLocationClientOption.AMapLocationProtocol
import com.amap.api.location.AMapLocationListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.util.QMUIPackageHelper
import com.tencent.bugly.crashreport.CrashReport
import com.evbetor.baselib.base.BaseActivity
import com.evbetor.baselib.bean.User
import com.evbetor.baselib.manager.UserManager
import com.evbetor.baselib.util.LogUtil
import com.evbetor.baselib.util.SpUtil
import com.evbetor.driver.R
import com.evbetor.driver.app.MineApp
import com.evbetor.driver.common.callback.OnMessageDialogListener
import com.evbetor.driver.common.location.LocationForcegroundService
import com.evbetor.driver.common.location.UploadLocationService
import com.evbetor.driver.common.location.Utils
import com.evbetor.driver.common.manager.AppManager
import com.evbetor.driver.common.util.LocationUtils
import com.evbetor.driver.mvp.contract.MainContract
import com.evbetor.driver.mvp.model.MainModel
import com.evbetor.driver.mvp.model.entity.Certification
import com.evbetor.driver.mvp.model.entity.Message
import com.evbetor.driver.mvp.model.entity.Vehicle
import com.evbetor.driver.mvp.model.entity.VersionInfo
import com.evbetor.driver.mvp.presenter.MainPresenter
import com.evbetor.driver.mvp.ui.dialog.THDialog
import com.evbetor.driver.mvp.ui.dialog.VersionUpdateDialog
import com.evbetor.driver.mvp.ui.fragment.CompanyFragment
import com.evbetor.driver.mvp.ui.fragment.HomeFragment
import com.evbetor.driver.mvp.ui.fragment.MessageFragment
import com.evbetor.driver.mvp.ui.personal_center.fragment.MineFragment

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.concurrent.thread

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Description:主页
 */
class MainActivity : BaseActivity<MainContract.IMainView, MainPresenter>(), MainContract.IMainView {
    /**
     * Index into fragments of the fragment now shown; setFragmentPosition hides this one before
     * showing the new one, so it must always match what is visible.
     */
    private var lastIndex: Int = 0
    /**
     * Set by the first register call so the vehicle list is requested at most once per activity
     * instance.
     */
    private var iInit: Boolean = false


    /**
     * Kept so startLocation can release an earlier client and destroyLocation can release the last
     * one in onDestroy.
     */
    private var locationClient: AMapLocationClient? = null           //定位
    private var locationOption: AMapLocationClientOption? = null
    /**
     * Starts false and is overwritten by showCertificationSuccess, becoming null when the
     * certification object itself is null.
     */
    private var driverAuth: Boolean? = false

    /**
     * Order matters: the bottom navigation listener is installed before initFragment adds the
     * first fragment, and initData starts the presenter chain that later leads to permission
     * requests and location.
     */
    override fun initViewAndData() {
        setFullScreen()
        // Paired with the unregister in onDestroy; onEvent receives the string events only while
        // registered.
        EventBus.getDefault().register(this);
        JPushInterface.resumePush(MineApp.getContext())
        // The username may be null when the stored user has no user_name, in which case null is
        // passed on as the user id.
        CrashReport.setUserId(UserManager.getInstance().getUser().user_name?.username)
        initBottomNavigation()
        initFragment()
        initData()
        mPresenter?.addRegistration()
        // The location listener sends its messages through UploadLocationService.sendMessage, so
        // this service is started at creation, before any fix can arrive.
        startService(Intent(mActivity, UploadLocationService::class.java))
    }


    /**
     * The list order fixes the indexes used everywhere else: 0 home, 1 company, 2 message, 3 mine,
     * matching the menu mapping in initBottomNavigation.
     */
    private lateinit var fragments: MutableList<Fragment>
    private fun initFragment() {
        fragments = ArrayList<Fragment>()
        fragments.add(HomeFragment())
        fragments.add(CompanyFragment())
        fragments.add(MessageFragment())
        fragments.add(MineFragment())
        // On this first call both lastIndex and the position are 0, so the same fragment is hidden
        // and then added and shown in one transaction, which leaves it visible.
        setFragmentPosition(0)

        val navigation = findViewById<BottomNavigationView>(R.id.navigation)
        clearToast(navigation)
    }

    //关闭BottomNavigationView长按弹出ToastView
    @SuppressLint("ClickableViewAccessibility")
    private fun clearToast(bottomNavigationView: BottomNavigationView) {
        //这里为什么要包含父布局呢？因为其底部的menu又多了一层布局
        val mList: ArrayList<Int> = ArrayList()
        // The order of these ids must match the order of the tab views inside the menu view,
        // because tab view i is paired with mList[i].
        mList.add(R.id.item_home)
        mList.add(R.id.item_find_goods)
        mList.add(R.id.item_msg)
        mList.add(R.id.item_mine)
        // The first child of BottomNavigationView is the menu view holding one child per tab; the
        // cast fails if that layout changes.
        val viewGroup: ViewGroup = bottomNavigationView.getChildAt(0) as ViewGroup
        for (i in 0 until mList.size) {
            val bottomTabView = viewGroup.getChildAt(i)
            // Returning true consumes the long click, so the default tooltip for the tab never
            // appears.
            bottomTabView.findViewById<View>(mList[i]).setOnLongClickListener { true }
        }
    }


    /**
     * Changing the selected item fires the listener from initBottomNavigation, which then calls
     * setFragmentPosition; the position must be a valid menu index (0 to 3).
     */
    fun selectedFragment(position: Int) {
        navigation.setSelectedItemId(navigation.getMenu().getItem(position).getItemId())
    }

    /**
     * Results come back through showUpdateDialog or showUpdateFail and showNoReadPoint; the
     * version result decides when initData1 runs.
     */
    private fun initData() {
        mPresenter?.getVersionInfo()
        mPresenter?.getNoReadPoint()
    }

    private fun initData1() {
        // CALL_PHONE, CAMERA and the contacts group are requested together; whatever the outcome,
        // register is reached, so refusing permissions still lets the vehicle list and location
        // flow go on.
        XXPermissions.with(mActivity)
            .permission(Permission.CALL_PHONE)
            .permission(Permission.CAMERA)
            .permission(Permission.Group.CONTACTS)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    register()
                    // The contact is written only when WRITE_CONTACTS is among the granted
                    // permissions, since addContact inserts into the contacts provider.
                    if (permissions.contains(Permission.WRITE_CONTACTS)) {
                        addContact()
                    }
                }
                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    register()
                }
            })
    }

    /**
     * Both permission callbacks call this, and a request with some permissions granted and some
     * denied can run both; the flag keeps getVehicleList to a single call.
     */
    private fun register() {
        if (iInit) return
        iInit = true
        mPresenter?.getVehicleList()
    }


    /**
     * ==========================================AMap===================================================
     */

    private fun initLocation() {
        // The permission request and its dialogs need a live activity, so a finishing or destroyed
        // one makes this a no-op.
        if (isFinishing || isDestroyed) return
        val requestPermission = XXPermissions.with(mActivity)
            .permission(Permission.ACCESS_COARSE_LOCATION)
            .permission(Permission.ACCESS_FINE_LOCATION)
        // Background location is requested in the same request as coarse and fine location, so a
        // single callback covers all three.
        requestPermission.permission(Permission.ACCESS_BACKGROUND_LOCATION)
        requestPermission.request(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                startLocation()
            }
            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                // Only a permanent denial shows the settings dialog; an ordinary denial ends here,
                // and location is not started.
                if (never) {
                    // 如果是被永久拒绝就跳转到应用权限系统设置页面
                    THDialog(mActivity)
                        .setTitle("需要定位权限")
                        .setMessage("如果选择每次都询问或仅限这一次，会导致${getString(R.string.app_name)}进入后台无法获取定位，建议选择始终允许。")
                        .setSubmit("去设置")
                        .setOnMessageListener(object : OnMessageDialogListener {
                            override fun onYesListenr() {
                                // Opens the system permission page for the denied permissions;
                                // coming back from it ends in onActivityResult.
                                XXPermissions.startPermissionActivity(mActivity as Activity, permissions)
                            }
                            override fun onNoListener() {
                            }

                        })
                        .showDialog()
                }
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 1025 are handled; location then restarts when coarse and
        // fine are granted, and background location is not checked here.
        if (requestCode == 1025) {
            if (XXPermissions.isGranted(this, Permission.ACCESS_COARSE_LOCATION) && XXPermissions.isGranted(this,
                    Permission.ACCESS_FINE_LOCATION)) {
                startLocation()
            }
        }
    }

    private fun startLocation() {
        // The GPS dialog does not stop this method: the foreground service and the client below
        // start whether or not GPS is on.
        val locationManager = mActivity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            THDialog(mActivity)
                .setTitle("提示")
                .setMessage("GPS未开启，是否马上去设置？")
                .setSubmit("去设置")
                .setOnMessageListener(object : OnMessageDialogListener {
                    override fun onYesListenr() {
                        val intent = Intent()
                        intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                        startActivity(intent)
                    }
                    override fun onNoListener() {
                    }

                })
                .showDialog()

        }
        // The foreground service is started before the client so the app can keep locating while
        // in the background.
        startService(Intent(mActivity, LocationForcegroundService::class.java))
        // Both privacy calls come before the client is built, because AMapLocationClient refuses
        // construction until privacy display and agreement are set; the constructor can throw,
        // which the catch absorbs.
        AMapLocationClient.updatePrivacyShow(mActivity, true, true)
        AMapLocationClient.updatePrivacyAgree(mActivity, true)
        try {
            // A new client replaces any earlier one on each call, so the earlier one is released
            // first and does not go on locating.
            locationClient?.onDestroy()
            locationClient = AMapLocationClient(applicationContext)
            locationOption = getDefaultOption()
            locationClient?.setLocationOption(locationOption)
            // 设置定位回调监听
            locationClient?.setLocationListener(locationListener)
            // Background locating is tied to id 2001 and the notification built by
            // Utils.buildNotification, so fixes keep coming while the app is not in front.
            locationClient?.enableBackgroundLocation(2001, Utils.buildNotification(applicationContext))
            locationClient?.startLocation()
        } catch (e: java.lang.Exception) {

        }
    }

    /**
     * Runs for every fix; a null location is ignored, and a non-zero errorCode is only logged, so
     * only successful fixes are sent.
     */
    private var locationListener: AMapLocationListener = AMapLocationListener { location ->
        if (location != null) {
            if (location.errorCode == 0) {
                // 位置上报报文：用户名、时间、WGS84经纬度、速度(km/h)、方向
                val userName = UserManager.getInstance().getUser().user_name?.username
                // yyMMddHHmmss gives a 12-digit local time stamp, two digits each for year, month,
                // day, hour, minute and second.
                val times = SimpleDateFormat(
                    "yyMMddHHmmss",
                    Locale.CHINA
                ).format(System.currentTimeMillis())
                // The AMap fix is in GCJ-02; LocationUtils converts latitude and longitude
                // separately, each from the same pair of inputs.
                val latitude = LocationUtils.GCJ2WGSLat(location!!.latitude, location!!.longitude)
                val longitude = LocationUtils.GCJ2WGSLon(location!!.latitude, location!!.longitude)
                // AMap gives speed in metres per second; times 3.6 is km/h and toInt truncates, so
                // 2.9 m/s gives 10.44 and is sent as 10.
                val speed = (location!!.speed*3.6).toInt()
                // Fields are comma-separated between '*' and '#': the literal GPSBD, username, 1,
                // time stamp, latitude, longitude, speed, bearing truncated to whole degrees, 99,
                // 0.
                UploadLocationService.sendMessage("*GPSBD,$userName,1,$times,$latitude,$longitude,$speed,${location.bearing.toInt()},99,0#")
            } else {
                val errText = (" 错误码:" + location.errorCode + "\n错误信息:"
                        + location.errorInfo + "\n错误描述:" + location.locationDetail)
                LogUtil.e(TAG, errText)

            }
        }
    }

    /**
     * 默认的定位参数
     */
    private fun getDefaultOption(): AMapLocationClientOption {
        // Built anew for each startLocation call and stored in locationOption.
        val mOption = AMapLocationClientOption()
        mOption.locationMode = AMapLocationMode.Hight_Accuracy//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.isGpsFirst = true//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
        mOption.httpTimeOut = 30000//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
        // With isOnceLocation false below, the client keeps locating, giving one fix and one
        // uploaded message about every 10000 ms.
        mOption.interval = 10000//可选，设置定位间隔。默认为2秒
        mOption.isNeedAddress = true//可选，设置是否返回逆地理地址信息。默认是true
        mOption.isOnceLocation = false//可选，设置是否单次定位。默认是false
        mOption.isOnceLocationLatest =false//可选，设置是否等待wifi刷新，默认为false.//如果设置为true,会自动变为单次定位，持续定位时不要使用
        // setLocationProtocol is static, so it sets the protocol for every AMapLocationClient in
        // the process, not only for this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationProtocol.HTTP)//可选，设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
        mOption.isSensorEnable = false//可选，设置是否使用传感器。默认是false
        mOption.isWifiScan = true //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.isLocationCacheEnable = true //可选，设置是否使用缓存定位，默认为true
        return mOption
    }


    /**
     * Called from onDestroy; clearing both fields leaves no released client for later code to use.
     */
    private fun destroyLocation() {
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient!!.onDestroy()
            locationClient = null
            locationOption = null
        }
    }


    //初始化底部导航选项卡
    private fun initBottomNavigation() {
        // A null tint list keeps each menu icon's own colours instead of tinting them with the
        // selection colour.
        navigation!!.setItemIconTintList(null);
        // Each menu id maps to the index of its fragment in fragments; returning true lets the
        // tapped item show as selected.
        navigation.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.item_find_goods ->  setFragmentPosition(1)
                R.id.item_home -> setFragmentPosition(0)
                R.id.item_mine ->  setFragmentPosition(3)
                R.id.item_msg -> setFragmentPosition(2)
            }
            true
        }
    }

    /**
     * The parameter is the index to show. Example: from home (lastIndex 0) to mine (3), fragment 0
     * is hidden, fragment 3 is added to frameLayout if not yet added, shown, and lastIndex becomes
     * 3.
     */
    private fun setFragmentPosition(prePosition:Int) {
        val ft = supportFragmentManager.beginTransaction()
        val currentFragment = fragments[prePosition]
        val fragment = fragments[lastIndex]
        // lastIndex is updated before the commit, so it already points at the new fragment while
        // the transaction is pending.
        lastIndex = prePosition
        ft.hide(fragment)

        if (!currentFragment.isAdded) {
            // Before adding, a separate transaction removes the fragment in case the manager still
            // holds it from an earlier pending state.
            supportFragmentManager.beginTransaction().remove(currentFragment).commit()
            ft.add(R.id.frameLayout, currentFragment)
        }
        ft.show(currentFragment)
        // Allowing state loss lets a tab switch commit even after the activity state has been
        // saved, where a plain commit would throw.
        ft.commitAllowingStateLoss()
    }

    override fun getBundleExtras(extras: Bundle?) {

    }
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initClick() {

    }

    /**
     * The presenter is given a fresh MainModel.
     */
    override fun createPresenter(): MainPresenter? {
        return MainPresenter(MainModel())
    }

    override fun getVersionCode(): String {
        // Supplies the installed app's version name to the presenter, through QMUIPackageHelper.
        return QMUIPackageHelper.getAppVersion(mActivity)
    }

    override fun goLogin() {
        // The stored user is replaced with an empty User before the login screen opens.
        UserManager.getInstance().upDateUser(User())
        val intent = Intent(mActivity, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        // LoginActivity is started first, then AppManager finishes the other activities apart from
        // LoginActivity, so the task is not left empty.
        AppManager.getInstance()?.finishApartActivity(LoginActivity::class.java)
    }

    override fun showVehicleListSuccess(vehicleList: MutableList<Vehicle>?) {
        // An empty or null list does nothing, so registerGps is not called and location is not
        // started from this path.
        if (!vehicleList.isNullOrEmpty()){
            var carNO:String?=null
            for (v in vehicleList){
                // The loop does not stop at the first match, so the last vehicle marked
                // inCommonUse wins: with A (not), B (yes), C (yes) the plate of C is used.
                if(v.inCommonUse){
                    carNO=v.carNo
                }
            }
            // With no vehicle in common use, or one whose carNo is empty, the first vehicle's
            // plate is used.
            if(carNO.isNullOrEmpty()){
                carNO=vehicleList[0].carNo
            }
            mPresenter?.registerGps(carNO)

        }
    }

    override fun showVehicleListFail() {
    }

    override fun uploadGps() {
        // Starting location is left to the presenter's callback rather than done at startup, so it
        // follows the vehicle registration step.
        initLocation()
    }
    override fun showNoReadPoint(message: Message) {
        // The parse is (!hasUnRead) == true: the badge hides only when count is 0 and hasUnRead is
        // false; if hasUnRead is true with count 0, it shows "0".
        if(message.count==0&&!message.hasUnRead==true){
            tv_un_read_num.visibility = View.GONE
        }else{
            tv_un_read_num.text = "" + message.count.toString()
            tv_un_read_num.visibility = View.VISIBLE
        }
    }

    override fun showCertificationSuccess(certification: Certification?) {
        driverAuth=certification?.driverAuth
        // Only an explicit false triggers the reminder; a null certification or null driverAuth
        // shows nothing.
        if(certification?.driverAuth==false){
            val sp = SpUtil.get("sp_certification",
                "1970-01-01") as String
            val now = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))
            if(sp!=now){
                THDialog(mActivity)
                    .setTitle("提示")
                    .setMessage("系统检测到您还未通过实名认证,为了不影响您的业务,请尽快进行实名认证")
                    .setCancel("稍后再说")
                    .setSubmit("马上认证")
                    .setOnMessageListener(object : OnMessageDialogListener {
                        override fun onYesListenr() {
                            val intent = Intent(mActivity, RealNameCertificationActivity::class.java)
                            intent.putExtra("isCertification",false)
                            startActivity(intent)
                        }
                        override fun onNoListener() {
                        }
                    })
                    .showDialog()
            }
            // Today is stored whether or not the dialog was shown, so the reminder appears at most
            // once per calendar day.
            SpUtil.put("sp_certification", now)
        }

        // Same once-a-day rule as above, kept under its own key so the vehicle reminder is counted
        // separately from the driver reminder.
        if(certification?.carAuth==false){
            val sp = SpUtil.get("sp_vehicle",
                "1970-01-01") as String
            val now = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))
            if(sp!=now){
                THDialog(mActivity)
                    .setTitle("提示")
                    .setMessage("系统检测到您还未添加常用车辆,为了不影响您的业务,请尽快添加常用车辆")
                    .setCancel("稍后再说")
                    .setSubmit("马上添加")
                    .setOnMessageListener(object : OnMessageDialogListener {
                        override fun onYesListenr() {
                            val intent = Intent(mActivity,  AddVehicleActivity::class.java)
                            intent.putExtra("isCertification",false)
                            startActivity(intent)
                        }
                        override fun onNoListener() {
                        }
                    })
                    .showDialog()
            }
            SpUtil.put("sp_vehicle", now)
        }


    }

    override fun showUpdateFail() {
        // With no update dialog to wait for, the permission request starts at once.
        initData1()
    }

    override fun showUpdateDialog(versionInfo: VersionInfo) {
        val dialog = VersionUpdateDialog(this, versionInfo)
        dialog.show()
        // The listener is set after show; initData1 runs only when the update dialog closes, so
        // permission prompts never appear over it.
        dialog.setOnDismissListener(DialogInterface.OnDismissListener {
            initData1()
        })
    }


    /**
     * May return null, as well as true or false, depending on the last certification result.
     */
    fun isDriverAuth():Boolean?{
        return driverAuth
    }





    /**
     * ==========================================EventBus===================================================
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: String) {
        // Any other string is ignored; events arrive on the main thread, so the badge view can be
        // changed here directly.
        when (data) {
            "clearRedDot" ->tv_un_read_num.visibility = View.GONE
            "refreshWaybillHome" -> {
                mPresenter?.getNoReadPoint()
            }
            "refreshAndShowWaybillHome" -> {
                selectedFragment(0)
            }
        }
    }


    private  fun addContact(){
         // Contact queries and inserts run on a new thread to keep provider I/O off the main
         // thread; the cursors opened here are not closed in this code.
         thread {
            val phoneList: ArrayList<String?> = ArrayList()
            phoneList.add("01000000000")
            var column_id: Long? = null
            var isContains: Boolean = false
            val cursor = contentResolver.query(
                Uri.parse("content://com.android.contacts/contacts"),
                null,
                null,
                null,
                null
            )
            // Scans every contact for the display name 示例热线; if several match, the id of the last
            // one is kept.
            if (cursor != null && cursor.moveToFirst()) {
                val id_fieldName = "_id"
                val display_name_fieldName = "display_name"
                val id_ColumnIndex = cursor.getColumnIndex(id_fieldName)
                val display_name_ColumnIndex = cursor.getColumnIndex(display_name_fieldName)
                do {
                    val name = cursor.getString(display_name_ColumnIndex)
                    if (TextUtils.equals("示例热线", name)) {
                        column_id = cursor.getLong(id_ColumnIndex)
                        isContains = true
                    }
                } while (cursor.moveToNext())
            }
            if (isContains) {
                val rawContactCursor = contentResolver.query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    null,
                    "contact_id = ?",
                    arrayOf("$column_id"),
                    null
                )
                var rawContactId: String? = null
                if (rawContactCursor != null) {
                    if (rawContactCursor.moveToFirst()) {
                        // Only the first raw contact of the matched contact receives the rows
                        // added below.
                        rawContactId = rawContactCursor.getString(rawContactCursor.getColumnIndex("_id"))
                    }
                }
                // Without a raw contact id there is nothing to attach rows to, so the thread ends.
                if (TextUtils.isEmpty(rawContactId)) {
                    return@thread
                }
                // A row the raw contact already holds is not inserted again, so later launches
                // add only what is missing.
                val holds = { mimeType: String, column: String, value: String? ->
                    contentResolver.query(
                        ContactsContract.Data.CONTENT_URI,
                        arrayOf(ContactsContract.Data._ID),
                        "${ContactsContract.Data.RAW_CONTACT_ID} = ? AND ${ContactsContract.Data.MIMETYPE} = ? AND $column = ?",
                        arrayOf(rawContactId, mimeType, value),
                        null
                    )?.use { it.count > 0 } == true
                }
                val values = ContentValues()
                values.clear()
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "示例热线")
                if (!holds(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                        ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "示例热线")) {
                    contentResolver.insert(ContactsContract.Data.CONTENT_URI, values)
                }
                //2) 建立电话号码数据
                for (phoneItem in phoneList) {
                    if (holds(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.Phone.NUMBER, phoneItem)) continue
                    values.clear()
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneItem)
                    // Type 0 is the provider's custom type, so the LABEL value is shown as the
                    // number's label.
                    values.put(ContactsContract.CommonDataKinds.Phone.TYPE, "0")
                    values.put(ContactsContract.CommonDataKinds.Phone.LABEL, "电话")
                    contentResolver.insert(ContactsContract.Data.CONTENT_URI, values)
                }
            } else {
                // 1）建立联系人,并获取rawContactId
                val values = ContentValues()
                // Inserting empty values creates a new raw contact; its id is read back from the
                // returned URI.
                val rawcontactUri = contentResolver.insert(ContactsContract.RawContacts.CONTENT_URI, values)
                var rawcontactid: Long? = null
                // If the insert returns null, rawcontactid stays null and the name and phone rows
                // below are still inserted with a null raw contact id.
                rawcontactid = rawcontactUri?.let { ContentUris.parseId(it) }
                //2) 建立姓名数据
                values.clear()
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawcontactid)
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "示例热线")
                contentResolver.insert(ContactsContract.Data.CONTENT_URI, values)
                //3) 建立电话号码数据
                for (phoneItem in phoneList) {
                    values.clear()
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawcontactid)
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneItem)
                    values.put(ContactsContract.CommonDataKinds.Phone.TYPE, "0")
                    values.put(ContactsContract.CommonDataKinds.Phone.LABEL, "电话")
                    contentResolver.insert(
                        ContactsContract.Data.CONTENT_URI,
                        values
                    )
                }
            }
        }
    }


    /**
     * On Lollipop and later the content is laid out under a transparent status bar; on KitKat the
     * translucent status flag is set instead; below KitKat nothing changes.
     */
    private fun setTransparentStatusBar() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 针对Android4.4以上版本进行设置：

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val window = window
                val decorView = window.decorView
                //两个flag一起用，实现“沉浸式状态栏”
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                //添加属性android:fitsSystemWindows=true，才能有效果
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT  // 设置该视图状态栏为透明
            } else { // Android4.4以上版本进行设置：
                val window = window
                val attributes = window.attributes
                attributes.flags = attributes.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                window.attributes = attributes
            }
        }
    }

    /**
     * Back sends the user to the home screen instead of finishing this activity, so the activity
     * and its location client keep running; other keys go to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * EventBus is unregistered and the location client released before super.onDestroy.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this);
        destroyLocation()
        super.onDestroy()
    }
}
