/*
 * Builds upload object keys for images. Each key ends in a date path and a cAndroid file name
 * built from the current time plus a random offset. Keys differ only by prefix: public or private
 * area, kind of image, and for some a user name or the last six characters of a company code.
 * Every call reads the clock afresh, so repeated calls give different keys.
 */
package com.evbetor.driver.common.helper

import com.evbetor.baselib.manager.UserManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random

object OssImageHelper {

    fun getFileSubmitName(): String {
        val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)
        val date = Date(System.currentTimeMillis())
        // Random.nextInt(1000) adds 0 to 999 to the millisecond time, so two uploads in the same
        // millisecond will most likely get different names. The date becomes year, month and day
        // folders.
        return "pub_company/record/${sdf.format(date)}/cAndroid-${System.currentTimeMillis() + Random.nextInt(1000)}.jpg"
    }
    fun getVerifiedName(): String {
        val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)
        val date = Date(System.currentTimeMillis())
        return "pub_company/resource/${sdf.format(date)}/cAndroid-${System.currentTimeMillis() + Random.nextInt(1000)}.jpg"
    }
    fun getOtherUserResourcesName(): String {
        val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)
        val date = Date(System.currentTimeMillis())
        // The user name segment puts each person's images in their own folder under
        // pub_person/default.
        return "pub_person/default/${UserManager.getInstance().user.user_name?.username}/${sdf.format(date)}/cAndroid-${System.currentTimeMillis() + Random.nextInt(1000)}.jpg"
    }
    fun getPoundName(companyCode: String?): String {
        val dir = if (companyCode.isNullOrEmpty()) {
            null
        } else {
            // Keeps only the last six characters, so a code ending in 123456 gives folder 123456.
            // A non-empty code must have at least six characters.
            companyCode.substring(companyCode.length - 6)
        }
        val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)
        val date = Date(System.currentTimeMillis())
        return "pub_company/pound/${dir}/${sdf.format(date)}/cAndroid-${System.currentTimeMillis() + Random.nextInt(1000)}.jpg"
    }

    fun getSignName(companyCode: String?): String {
        val dir = if (companyCode.isNullOrEmpty()) {
            null
        } else {
            companyCode.substring(companyCode.length - 6)
        }
        val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)
        val date = Date(System.currentTimeMillis())
        return "pri_company/sign/${dir}/${sdf.format(date)}/cAndroid-${System.currentTimeMillis() + Random.nextInt(1000)}.jpg"
    }

    fun getFeedbackName(companyCode: String?): String {
        val dir = if (companyCode.isNullOrEmpty()) {
            null
        } else {
            companyCode.substring(companyCode.length - 6)
        }
        val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)
        val date = Date(System.currentTimeMillis())
        return "pub_company/feedback/${dir}/${sdf.format(date)}/cAndroid-${System.currentTimeMillis() + Random.nextInt(1000)}.jpg"
    }

    fun getImageName(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val date = Date(System.currentTimeMillis())
        // Unlike the other names, the random number is appended to the time rather than added:
        // time 1700 and random 42 give candroid170042. The date here uses dashes and is joined to
        // the user name.
        return "${sdf.format(date)}-${UserManager.getInstance().user.user_name?.username}/candroid${System.currentTimeMillis()}${Random.nextInt(1000)}.jpg"
    }

}
