/*
 * Shows a non-cancelable dialog that describes the app offered by an ad, filled from a
 * PersonaliseAdMode. onCreate sets the layout and then calls initView. initView writes the app
 * name, version, size, update time, developer and permission text into the views, starts loading
 * the icon in the background, and attaches one shared click handler to five buttons. Confirm
 * passes the ad link, app id, name, ad id and ad type to UERepository.downloadFile and then closes
 * the dialog. The permission and back buttons swap the app-info panel and the permission panel in
 * place.
 */
package com.brabevel.yesdk.comm.core.view

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brabevel.yesdk.R
import com.brabevel.yesdk.base.netwaork.UEHttpCallback
import com.brabevel.yesdk.comm.UERepository
import com.brabevel.yesdk.comm.bean.PersonaliseAdMode
import com.brabevel.yesdk.utils.UELogger

class YYDownloadDialog(
    private val mContext: Activity,
    private val mAppData: PersonaliseAdMode?,
    private val adID : String,
    private val adType : String,
) : Dialog(mContext, R.style.yy_Normal_dialog_style) {

    /**
     * These lateinit views are assigned only in initView, before any click handler or icon
     * callback that reads them is attached.
     */
    private lateinit var appIcon: ImageView
    private lateinit var appInfoContainer: LinearLayout
    private lateinit var permissionInfo: LinearLayout
    private lateinit var btnClose : ImageView

    /**
     * Label prefixes that are joined to the matching appInfo field before the text is shown.
     */
    private val strVersion : String by lazy { "版本: " }
    private val strSize : String by lazy { "大小: " }
    private val strDate : String by lazy { "更新时间: " }
    private val strDev : String by lazy { "开发者: " }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.yy_dialog_download)
        // Back presses and outside touches do not dismiss the dialog, so only the close and
        // confirm branches call cancel().
        setCancelable(false)
        initView()
    }

    private fun initView() {
        // With no ad data, initView returns before any text is filled, any view is bound or any
        // listener is set.
        mAppData ?: return

        this.findViewById<TextView>(R.id.yy_tv_app_name).text = mAppData.appInfo?.appname
        this.findViewById<TextView>(R.id.yy_tv_app_version).text = strVersion + mAppData.appInfo?.version
        this.findViewById<TextView>(R.id.yy_tv_app_size).text = strSize + mAppData.appInfo?.size
        this.findViewById<TextView>(R.id.yy_tv_app_time).text = strDate + mAppData.appInfo?.updatetime
        this.findViewById<TextView>(R.id.yy_tv_app_dev).text = strDev + mAppData.appInfo?.developername

        this.findViewById<TextView>(R.id.yy_tv_permission_detail).text = mAppData.permission_info

        appIcon = this.findViewById(R.id.yy_iv_app_icon)
        appInfoContainer = this.findViewById(R.id.yy_ll_app_info)
        permissionInfo = this.findViewById(R.id.yy_ll_permission)
        btnClose = this.findViewById(R.id.yy_btn_close)

        getIcon(mAppData.appInfo?.icon)

        setOnclick(R.id.yy_btn_permission)
        setOnclick(R.id.yy_btn_policy)
        setOnclick(R.id.yy_btn_confirm)
        setOnclick(R.id.yy_btn_close)
        setOnclick(R.id.yy_btn_permission_back)

        // The permission panel is given the same LayoutParams instance as the info panel, so the
        // two take the same space when one replaces the other.
        val infoParams = appInfoContainer.layoutParams
        permissionInfo.layoutParams = infoParams
    }

    /**
     * All five buttons share this one handler, which branches on the clicked view's id; an id with
     * no branch does nothing.
     */
    private fun setOnclick(id: Int) {
        this.findViewById<View>(id).setOnClickListener {
            when (it.id) {
                R.id.yy_btn_confirm -> {
                    val appLink = mAppData?.ad_link

                    if (null != mAppData && null != appLink) {
                        // The download starts only when both the ad data and ad_link are non-null,
                        // but the dialog is cancelled in either case.
                        UERepository.downloadFile(mContext, appLink, "${mAppData.appId}", mAppData.appInfo?.appname, adID, adType, 3500)
                    }

                    cancel()
                }
                R.id.yy_btn_policy -> {
                    // This returns from the click lambda only, not from setOnclick.
                    if (null == mAppData) return@setOnClickListener
                    val intent = Intent(mContext, YYWebViewActivity::class.java)
                    intent.putExtra("yy_url", mAppData.privacy_policy)
                    mContext.startActivity(intent)
                }
                R.id.yy_btn_permission -> {
                    // The close button is hidden while the permission panel is shown, so the back
                    // button is the only way to return to the app info.
                    appInfoContainer.visibility = View.GONE
                    btnClose.visibility = View.GONE
                    permissionInfo.visibility = View.VISIBLE
                }
                R.id.yy_btn_permission_back -> {
                    appInfoContainer.visibility = View.VISIBLE
                    btnClose.visibility = View.VISIBLE
                    permissionInfo.visibility = View.GONE
                }
                R.id.yy_btn_close -> {
                    cancel()
                }
            }
        }
    }


    /**
     * A null or blank url skips the request and leaves the layout's default icon. On failure the
     * error is only logged and the icon is left unchanged.
     */
    private fun getIcon(url : String?){
        if (null == url || url.isBlank()) return

        UERepository.getBitMap(url, 3500, object : UEHttpCallback<Bitmap>() {
            override fun success(result: Bitmap?) {
                appIcon.setImageBitmap(result)
            }

            override fun error(errType: Int, errCode: Int, errMsg: String?) {
                UELogger.w("icon img load failed >> code: $errCode, msg: $errMsg")
            }
        })
    }
}
