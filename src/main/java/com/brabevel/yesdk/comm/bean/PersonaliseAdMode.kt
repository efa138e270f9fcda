/*
 * Holds one personalised ad read from JSON with Gson: @SerializedName binds the keys plan_b,
 * tag_m_id and jump_way to pkgName, tag and jumpWay, while every other property uses its own name
 * as key; appInfo nests an AppInfo.
 */
package com.brabevel.yesdk.comm.bean

import com.google.gson.annotations.SerializedName

/**
 * @property pkgName plan_b包名
 */
data class PersonaliseAdMode(
    val ad_file: String, //原生广告图
    val ad_link: String?,
    val appId:Int,
    val appInfo: AppInfo?,  //应用信息
    val customadtype: Int,
    val permission_info: String?,
    val privacy_policy: String?,
    val link_id:Int,//链接id

    @SerializedName("plan_b")
    val pkgName: String?, //备用包名
    @SerializedName("tag_m_id")
    val tag: String,
    @SerializedName("jump_way")
    val jumpWay: Int,//跳转方式
) {
    /**
     * Plain vals rather than const, so Java code reaches them through Companion getters, not
     * static fields.
     */
    companion object {
        val DOWNLOAD_APP = 1 //应用下载
        val WAKEUP_APP = 2 //唤醒应用
        val OPEN_WEBSITE = 3 //打开网址
    }

        /**
         * Nested, not inner, so it holds no outer reference; packagename maps to packageName.
         */
        data class AppInfo(
            val appname:String,
            val developername:String,
            val size:String,
            val updatetime:String,
            val version:String,
            val icon:String,
            @SerializedName("packagename")
            val packageName:String,
        )

}
