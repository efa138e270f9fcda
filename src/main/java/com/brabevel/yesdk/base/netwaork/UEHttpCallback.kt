/*
 * Delivers a typed HTTP result or failure to a subclass on the main thread, and records the
 * subclass's type argument in mType. Request code calls the Builder's methods from any thread.
 * Each method posts a Message whose what code tells the main-looper Handler to call success, to
 * call error, or to do nothing for start and end. A cookie sent with a success reaches
 * onReceiveCookie before success runs.
 */
package com.brabevel.yesdk.base.netwaork

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.google.gson.internal.`$Gson$Types`
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class UEHttpCallback<T> {

    abstract fun success(result: T?)

    abstract fun error(errType:Int, errCode: Int, errMsg: String?)


    inner class Builder {
        val START = 2001
        val END = 2002
        val SUCCESS = 2003
        val ERROR = 2004
        val errTypeTag = "errType"
        val errCodeTag = "errCode"
        val errMsgTag = "errMsg"
        val mCookie ="cookie"


        // The cookie travels in the message Bundle, while the result stays in obj.
        fun successHandle(data: T,cookie:String?){
            val message = Message()
            val bundle = Bundle()
            bundle.putString(mCookie,cookie);
            message.data = bundle
            message.obj = data;
            message.what = SUCCESS;
            handle.sendMessage(message);
        }
        fun successHandle(data: T) {
            val message = Message()
            message.obj = data;
            message.what = SUCCESS;
            handle.sendMessage(message);
        }

        fun errorHandle(errorType:Int, errCode: Int?, errMsg: String?) {
            val message = Message()
            val bundle = Bundle()
            bundle.putInt(errTypeTag,errorType)
            // A null errCode is stored as -200, so error always receives an Int.
            bundle.putInt(errCodeTag, errCode ?: -200)
            bundle.putString(errMsgTag, errMsg)
            message.data = bundle
            message.what = ERROR;
            handle.sendMessage(message);
        }

        fun startRequest(){
            val message = Message()
            message.what = START;
            handle.sendMessage(message);
        }

        fun endRequest(){
            val message = Message()
            message.what = END;
            handle.sendMessage(message);
        }

        @SuppressLint("HandlerLeak")
        var handle = object : Handler(Looper.getMainLooper()) {

            override fun handleMessage(msg: Message) {
                if(msg.what==START){
                }else if(msg.what==END) {
                }else if(msg.what==SUCCESS) {
                    val bundle = msg.data
                    val cookie = bundle?.getString(mCookie)
                    bundle?.let {
                        // A blank or absent cookie is skipped, so onReceiveCookie only ever sees
                        // non-blank text.
                        if(cookie != null && cookie.isNotBlank()) {
                            onReceiveCookie(cookie);
                        }
                    }
                    // The cast to T is not checked at runtime, because generics are erased.
                    success(msg.obj as T)
                }else if(msg.what ==ERROR) {
                    val bundle = msg.data
                    bundle?.let {
                        // getInt returns 0 for a missing key, but errorHandle always writes both
                        // ints.
                        val errType = it.getInt(errTypeTag)
                        val errCode = it.getInt(errCodeTag)
                        val errMsg = it.getString(errMsgTag) ?: "数据请求失败"
                        error(errType, errCode, errMsg);
                    }
                }
            }
        }
    }

    /**
     * Canonical form of T as declared by the concrete subclass, or null when the direct superclass
     * is not parameterized.
     */
    var mType: Type?=null;

   /**
    * Does nothing unless overridden; it runs on the main thread before success.
    */
   open fun onReceiveCookie(cookie :String?){

    }

    init {
        // For example, an anonymous object : UEHttpCallback<List<String>>() has a
        // ParameterizedType superclass, so mType becomes List<String>. A class extending a
        // non-generic subclass gets a plain Class, so mType stays null.
        val mSuperclass = this::class.java.genericSuperclass
        if (mSuperclass is Class<*>) {
            mType = null;
        } else {
            val mParameterizedType: ParameterizedType = mSuperclass as ParameterizedType
            mType = `$Gson$Types`.canonicalize(mParameterizedType.actualTypeArguments[0])
        }
    }
}
