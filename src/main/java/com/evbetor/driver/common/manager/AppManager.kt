/*
 * Keeps a stack of live activities in the order they were added. addActivity pushes them, and
 * removeActivity or finishActivity take them out. Code outside an activity can then reach the top
 * or previous screen, find one by class, or finish some or all. Class matches use exact javaClass
 * equality, so subclasses never match.
 */
package com.evbetor.driver.common.manager

import android.app.Activity
import java.util.Stack

object AppManager {

    @Volatile
    @get:JvmName("instance")
    var instance: AppManager? = this

    fun getInstance(): AppManager? = instance

    val topActivity: Activity
        @JvmName("topActivity") get() = getTopActivity()
    private var activityStack: Stack<Activity>? = Stack<Activity>()

    fun addActivity(activity: Activity?) {
        if (activity != null) activityStack?.add(activity)
    }

    fun removeActivity(activity: Activity?) {
        activityStack?.remove(activity)
    }

    fun getTopActivity(): Activity {
        // Throws when the stack is empty, since lastElement has nothing to return.
        return activityStack?.lastElement()!!
    }

    fun getPreviousActivity():Activity? {
        // Second from the top: with three activities the index is 1, and with fewer than two the
        // result is null.
        val index = activityStack?.size?.minus(2)
        return if (index!! >= 0) {
            activityStack?.get(index)
        } else null
    }

    /**
     * 根据activity来查找是否有目标activity
     * @param clazz 查找目标 Activity.class
     * @return 找到的 Activity，没有则为 null
     */
    fun <T> getActivity(clazz: Class<T>) :Activity? {
        for(activity in activityStack!!){
            if(activity.javaClass == clazz){
                return activity
            }
        }
        return null
    }

    /**
     * 移除指定的Activity
     */
    fun finishActivity(activity: Activity) {
        activityStack?.remove(activity)
        activity.finish()
    }

    /**
     * 移除指定Activity
     * @param clazz 移除目标 Activity.class
     */
    fun <T> finishActivity(clazz: Class<T>) {
        // 遍历副本，finishActivity 会修改栈
        for (activity in activityStack!!.toList()){
            if(activity.javaClass == clazz)
                finishActivity(activity)
        }
    }

    /**
     * 移除全部
     */
    fun finishAllActivity() {
        for (activity in activityStack!!){
            activity?.finish()
        }
        activityStack?.clear()
    }

    /**
     * 移除其他Activity
     */
    fun <T> finishApartActivity(clazz: Class<T>) {
        for (activity in activityStack!!){
            if(activity.javaClass != clazz)
                // Activities finished here stay in the stack; only removeActivity, finishActivity
                // or finishAllActivity take entries out.
                activity?.finish()
        }
    }
}
