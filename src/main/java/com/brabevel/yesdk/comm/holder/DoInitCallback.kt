/*
 * Saves its string argument under yy_d_id, prefixed with identifier and an underscore, so
 * identifier ab with argument x saves ab_x.
 */
package com.brabevel.yesdk.comm.holder

import android.content.Context

import com.brabevel.yesdk.utils.UESpUtils

internal class DoInitCallback(private val context: Context, private val identifier: String) : (String) -> Unit {
    override fun invoke(it: String) {
        UESpUtils.saveString(context, "yy_d_id", "${identifier}_${it}")
    }
}
