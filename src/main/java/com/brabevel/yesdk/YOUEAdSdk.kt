/*
 * Starts the ad SDK in two passes that share ids cached in shared preferences. First, each of four
 * ad holders starts from the id that an earlier run saved; YYAdManagerHolder always starts. Then a
 * request keyed by config.appId fetches the current ids. Each returned id starts its holder, if
 * that holder is not yet started, and is cached for the next launch. A missing or blank id is
 * cached as the text "null", and that value switches the module off on the next launch.
 */
package com.brabevel.yesdk

import android.content.Context
import com.brabevel.yesdk.base.netwaork.UEHttpCallback
import com.brabevel.yesdk.base.netwaork.YYBaseBean
import com.brabevel.yesdk.base.utils.EffectiveConfirm
import com.brabevel.yesdk.business.YOUEAdManager
import com.brabevel.yesdk.comm.UERepository
import com.brabevel.yesdk.comm.bean.InitCheckMode
import com.brabevel.yesdk.comm.holder.BDAdManagerHolder
import com.brabevel.yesdk.comm.holder.GDTAdManagerHolder
import com.brabevel.yesdk.comm.holder.KSAdManagerHolder
import com.brabevel.yesdk.comm.holder.TTAdManagerHolder
import com.brabevel.yesdk.comm.holder.YYAdManagerHolder
import com.brabevel.yesdk.utils.UELogger
import com.brabevel.yesdk.utils.UESpUtils

object YOUEAdSdk {
    /**
     * Initialize SDK.
     */
    fun initSDK(context: Context, config: YOUEAdManager) {
        UELogger.i("UE Start Initialization process")
        // Passing null makes each initModule read its cached id. On a first install nothing is
        // cached, so all four flags are false and the "No Caches" log is written.
        val cFlag = initModuleC(context,config,null)
        val gFlag = initModuleG(context,config,null)
        val bFlag = initModuleB(context,config,null)
        val kFlag = initModuleKS(context,config,null)
        initYY(context,config)
        if( !cFlag && !gFlag && !bFlag && !kFlag){
            UELogger.i("No Caches, Ready to initialize")
        }
        // Runs after the cached starts, so modules with a saved id are ready before the server
        // answers.
        getInitSdkData(context,config)
    }

    private fun initYY(context: Context, config: YOUEAdManager) {
        YYAdManagerHolder.init(context,config)
    }

    @JvmOverloads
    private fun initModuleC(context: Context, config: YOUEAdManager, id:String?):Boolean{
        var cjs = id
        if (cjs == null){
            cjs = UESpUtils.getString(context, "csj_id")
        }
        // The literal "null" is what getInitSdkData saves when the server sends no id, so this
        // check keeps a module off that the server switched off.
        if (cjs != null && cjs.isNotBlank() && cjs != "null") {
            TTAdManagerHolder.init(context,config,cjs)
            return true
        }
        return false
    }

    @JvmOverloads
    private fun initModuleG(context: Context, config: YOUEAdManager, id:String?):Boolean{
        var gdt = id
        if (gdt == null){
            gdt = UESpUtils.getString(context, "gdt_id")
        }
        if (gdt != null && gdt.isNotBlank() && gdt != "null") {
            GDTAdManagerHolder.init(context,config,gdt)
            return true
        }
        return false
    }

    @JvmOverloads
    private fun initModuleB(context: Context, config: YOUEAdManager, id:String?):Boolean{
        var baidu = id
        if (baidu == null){
            baidu = UESpUtils.getString(context, "baidu_id")
        }
        if (baidu != null && baidu.isNotBlank() && baidu != "null") {
            BDAdManagerHolder.init(context,config,baidu)
            return true
        }
        return false
    }

    @JvmOverloads
    private fun initModuleKS(context: Context, config: YOUEAdManager, id:String?):Boolean{
        var ks = id
        if (ks == null){
            ks = UESpUtils.getString(context, "ks_id")
        }
        if (ks != null && ks.isNotBlank() && ks != "null") {
            KSAdManagerHolder.init(context,config,ks)
            return true
        }
        return false
    }

    /**
     * request initialize data.
     */
    private fun getInitSdkData(context: Context, config: YOUEAdManager) {
        EffectiveConfirm.confirm(config.appId,"key is null, please check.")
        UELogger.i("Fetch initialization info")
        // The callback runs later, so the cache it writes takes full effect only on the next
        // initSDK call.
        UERepository.getInitData(context,config.appId,object : UEHttpCallback<InitCheckMode>(){
            override fun success(result: InitCheckMode?) {
                if (result != null) {
                    UELogger.i("Initializing request succeeded")

                    val csj = result.cjs
                    // takeIf turns a blank id into null, so both blank and missing ids take the
                    // elvis branch and are saved as "null".
                    csj?.takeIf { it.isNotBlank() }?.let {
                        // The isInit guard stops a second init when the cached id already started
                        // the holder. A different id from the server is only cached, so the holder
                        // keeps the old id until the next launch.
                        if (!TTAdManagerHolder.isInit()) {
                            initModuleC(context, config, csj)
                        }
                        UESpUtils.saveString(context,"csj_id",csj)
                    } ?:let {
                        UESpUtils.saveString(context,"csj_id","null")
                    }

                    val gdt = result.gdt
                    gdt?.takeIf { it.isNotBlank() }?.let {
                        if (!GDTAdManagerHolder.isInit()) {
                            initModuleG(context, config, gdt)
                        }
                        UESpUtils.saveString(context,"gdt_id",gdt)
                    } ?:let {
                        UESpUtils.saveString(context,"gdt_id","null")
                    }

                    val bd = result.bd
                    bd?.takeIf { it.isNotBlank() }?.let {
                        if(!BDAdManagerHolder.getSInit()) {
                            initModuleB(context, config, bd)
                        }
                        UESpUtils.saveString(context,"baidu_id",bd)
                    } ?:let {
                        UESpUtils.saveString(context,"baidu_id","null")
                    }

                    val ks = result.ks
                    ks?.takeIf { it.isNotBlank() }?.let {
                        if(!KSAdManagerHolder.isInit()) {
                            initModuleKS(context, config, ks)
                        }
                        UESpUtils.saveString(context,"ks_id",ks)
                    } ?:let {
                        UESpUtils.saveString(context,"ks_id","null")
                    }

                    UELogger.i("Initialization Complete")
                } else {
                    UELogger.e("Initialize data is null")
                }
            }

            // Other error types are not logged. On any error nothing is cached, so the ids from
            // the previous run stay in use.
            override fun error(errType: Int, errCode: Int, errMsg: String?) {
                if (errType == YYBaseBean.HTTP_ERROR || errType == YYBaseBean.SERVER_ERROR) {
                    UELogger.e("request Failed!! Network Error, $errCode, $errMsg")
                }
            }
        })
        // Saved as soon as the request is issued, without waiting for its result.
        UESpUtils.saveString(context,"ye_id",config.appId)
    }

    /**
     * get yy sdk version
     */
    fun getSDKVersion():String{
        return "1.3.6.5"
    }
}
