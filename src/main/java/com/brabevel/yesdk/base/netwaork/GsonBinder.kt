package com.brabevel.yesdk.base.netwaork

import com.google.gson.Gson
import java.lang.reflect.Type

object GsonBinder {
    private val gson = Gson()

    fun <T> toObj(json: String, type: Type?): T = gson.fromJson(json, type)
}
