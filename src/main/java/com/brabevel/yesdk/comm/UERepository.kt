package com.brabevel.yesdk.comm

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import com.brabevel.yesdk.base.netwaork.UEHttpCallback
import com.brabevel.yesdk.base.netwaork.UEOkhttpUtils
import com.brabevel.yesdk.base.netwaork.YYBaseBean
import com.brabevel.yesdk.base.utils.UEFileUtils
import com.brabevel.yesdk.base.utils.YYAppUtils
import com.brabevel.yesdk.base.utils.YYNetInfoUtils
import com.brabevel.yesdk.comm.bean.CustomAdMode
import com.brabevel.yesdk.comm.bean.InitCheckMode
import com.brabevel.yesdk.comm.core.component.YYNotificationUtil
import com.brabevel.yesdk.comm.network.URL
import com.brabevel.yesdk.utils.UESpUtils
import java.io.File
import java.security.MessageDigest
import kotlin.jvm.internal.Ref

/**
 * The SDK's calls to its ad server and its file downloads. Every answer comes back on the main
 * thread. The time-outs callers pass are bounded by the shared client's own time-out.
 */
object UERepository {

    /**
     * 初始化：各平台的应用id
     */
    fun getInitData(context: Context, appId: String, callback: UEHttpCallback<InitCheckMode>) {
        val map = HashMap<String, String>()
        ParameterUtils.spliceCommonParams(appId, map)
        map["package_name"] = YYAppUtils.getPackageName(context)
        UEOkhttpUtils.post(URL.getAPI(URL.INIT)).setParams(map).request(callback)
    }

    /**
     * 自定义广告 (adType "1" 开屏, "3" 横幅)
     */
    fun requestCustomAd(context: Context, yeId: String, adId: String, adType: String, callback: UEHttpCallback<CustomAdMode>) {
        val map = HashMap<String, String>()
        ParameterUtils.spliceCommonParams(yeId, map)
        map["ad_id"] = adId
        map["ad_type"] = adType
        map["package_name"] = YYAppUtils.getPackageName(context)
        UEOkhttpUtils.post(URL.getAPI(URL.CUSTOM_AD)).setParams(map).request(callback)
    }

    /**
     * Brings an ad resource into the resource cache; a cached copy of the same size is reused.
     */
    fun cachingFile(context: Context, url: String, timeOut: Int, result: (file: File?, errCode: Int?, errMsg: String?) -> Unit) {
        UEOkhttpUtils.getFile(url, Constants.FILE_PATH_RESOURCE)
            .download(context, CachingFileCallback(Ref.LongRef(), Ref.IntRef(), context, result))
    }

    fun getBitMap(url: String, timeOut: Int, callback: UEHttpCallback<Bitmap>) {
        UEOkhttpUtils.get(url).getBitmap(callback)
    }

    /**
     * Downloads an app with a progress notification, then offers it for install.
     */
    fun downloadFile(context: Activity, url: String, appId: String, appName: String?, adId: String, adType: String, timeOut: Int) {
        val fileName = UEFileUtils.getFileNameFormUrlPath(url)
        val notify = YYNotificationUtil.getInstance().create(context, fileName)
        val callback = DownloadFileCallback(
            Ref.IntRef(), Ref.ObjectRef(), context, notify.getBuilder(), Ref.LongRef(), notify,
            fileName, appName ?: fileName, appId, adId, adType
        )
        UEOkhttpUtils.getFile(url, Constants.FILE_PATH_DOWNLOAD).download(context, callback)
    }

    /**
     * 上报事件 (event 1 展示, 2 点击)
     */
    fun reportData(context: Context, adId: String, tag: String, position: String, size: String, event: Int) {
        val map = reportParams(context, adId)
        map["tag_m_id"] = tag
        map["position"] = position
        map["size"] = size
        map["event"] = event.toString()
        UEOkhttpUtils.post(URL.getAPI(URL.REPORT_EVENT)).setParams(map).request(ReportDataCallback(event))
    }

    fun reportWakeup(context: Context, success: Boolean, linkId: String, adId: String, adType: String) {
        val map = reportParams(context, adId)
        map["ad_type"] = adType
        map["link_id"] = linkId
        map["result"] = if (success) "1" else "0"
        UEOkhttpUtils.post(URL.getAPI(URL.REPORT_WAKEUP)).setParams(map).request(ReportWakeupCallback(success))
    }

    /**
     * The cookie the ad's answer set goes back with the report.
     */
    fun reportOpenWebsite(context: Context, adId: String, adType: String, linkId: String, cookie: String) {
        val map = reportParams(context, adId)
        map["ad_type"] = adType
        map["link_id"] = linkId
        UEOkhttpUtils.post(URL.getAPI(URL.REPORT_LINK)).addHeader(YYBaseBean.HEADER_COOKIE, cookie)
            .setParams(map).request(ReportOpenWebsiteCallback())
    }

    fun reportDownload(context: Context, appId: String, adId: String, adType: String) {
        val map = reportParams(context, adId)
        map["ad_type"] = adType
        map["download_app_id"] = appId
        UEOkhttpUtils.post(URL.getAPI(URL.REPORT_DOWNLOAD)).setParams(map).request(ReportDownloadCallback())
    }

    private fun reportParams(context: Context, adId: String): HashMap<String, String> {
        val map = HashMap<String, String>()
        ParameterUtils.spliceCommonParams(UESpUtils.getString(context, UESpUtils.YOUE_ID) ?: "", map)
        ParameterUtils.hasDeviceIdentifier(context, map)
        map["ad_id"] = adId
        return map
    }

    /**
     * Parameters of the signed requests.
     */
    object ParameterUtils {

        fun spliceCommonParams(yeId: String, map: HashMap<String, String>) {
            map["app_id"] = yeId
            map["app_type"] = Constants.ANDROID
            map["sv"] = Constants.SV
            map["version"] = Constants.UE_VERSION
            map["timestamp"] = System.currentTimeMillis().toString()
        }

        /**
         * The OAID comes from the phone maker's identifier service, which the SDK does not bundle,
         * so the field goes empty.
         */
        fun spliceOAID(context: Context, map: HashMap<String, String>) {
            map["oaid"] = ""
        }

        /**
         * Adds the device number the ad server gave (see YYAdManagerHolder), if there is one yet.
         */
        fun hasDeviceIdentifier(context: Context, map: HashMap<String, String>): Boolean {
            val did = UESpUtils.getString(context, UESpUtils.Y_DID)
            if (did.isNullOrBlank()) return false
            map["yy_d_id"] = did
            return true
        }

        fun spliceDeviceInfo(context: Context, map: HashMap<String, String>) {
            val metrics = context.resources.displayMetrics
            map["brand"] = Build.BRAND
            map["model"] = Build.MODEL
            map["os_version"] = Build.VERSION.RELEASE
            map["screen"] = "${metrics.widthPixels}x${metrics.heightPixels}"
            map["network"] = YYNetInfoUtils.getNetworkState(context)
            map["operator"] = YYNetInfoUtils.getOperatorName(context)
        }

        /**
         * MD5 of the parameters sorted by name, as k=v joined by '&', followed by the secret.
         */
        fun createSignValue(map: HashMap<String, String>): String {
            val text = map.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" } + Constants.secret
            return MessageDigest.getInstance("MD5").digest(text.toByteArray())
                .joinToString("") { "%02x".format(it) }
        }
    }
}
