/*
 * Stores and reads single values in one private SharedPreferences file. put and get choose the
 * typed editor or getter from the runtime class of the value passed in, so the default given to
 * get decides the type that is read. Removing a key or clearing the file uses a Context passed in
 * by the caller.
 */
package com.evbetor.baselib.util

import android.content.Context
import com.evbetor.baselib.base.BaseApp

/**
 * @ClassName: SpUtil
 */
object SpUtil {


    private val FILE_NAME = "share_date"


    /**
     * 存储数据
     *
     * @param key   key
     * @param obj   value
     */
    fun put(key: String, obj: Any) {
        // A boxed Int has the class name "Integer"; any other type, such as Double, matches no
        // branch, so put writes nothing.
        val type = obj::class.java.simpleName
        val sharedPreferences = BaseApp.context?.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences?.edit()
        when (type) {
            "String" -> editor?.putString(key, obj as String)
            "Boolean" -> editor?.putBoolean(key, obj as Boolean)
            "Integer" ->
                editor?.putInt(key, obj as Int)
            "Long" ->
                editor?.putLong(key, obj as Long)
            "Float" ->
                editor?.putFloat(key, obj as Float)

        }

        // commit writes synchronously on the calling thread.
        editor?.commit()
    }


    /**
     * 获取数据
     *
     * @param key 关键字
     * @param obj 默认值
     * @return 存储中的数据
     */
    operator fun get(key: String, obj: Any): Any? {

        // If the key holds a value of another type, the SharedPreferences getter throws
        // ClassCastException.
        val type = obj::class.java.simpleName
        val sharedPreferences = BaseApp.context?.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        when (type) {
            "String" -> return sharedPreferences?.getString(key, obj as String)
            "Integer" -> return sharedPreferences?.getInt(key, obj as Int)
            "Boolean" -> return sharedPreferences?.getBoolean(key, obj as Boolean)
            "Float" -> return sharedPreferences?.getFloat(key, obj as Float)
            "Long" -> return sharedPreferences?.getLong(key, obj as Long)

        }

        // Reached only for unsupported default types.
        return null
    }


    /**
     * 清除存储的数据
     *
     * @param context 上下文
     * @param key     关键字
     */
    fun clear(context: Context, key: String?) {
        val sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.remove(key)
        editor.commit()
    }


    /**
     * 清除所有数据
     *
     * @param context
     */
    fun clearAll(context: Context) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit()
    }
}
