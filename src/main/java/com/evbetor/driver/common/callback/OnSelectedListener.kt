/*
 * Callback handed the selected value; `in T` lets broader-typed listeners be used.
 */
package com.evbetor.driver.common.callback

interface OnSelectedListener<in T> {
    fun onSelected(result: T)
}
