/*
 * Maps a business type string to one of three fixed categories; null or any other value matches
 * none.
 */
package com.evbetor.driver.common.helper

object BusinessHelper {

    fun isPurchase(businessType: String?): Boolean {
        return businessType == "PURCHASE"
    }

    fun isSell(businessType: String?): Boolean {
        return businessType == "SELL"
    }

    fun isAllocate(businessType: String?): Boolean {
        return businessType == "ALLOCATE"
    }

}
