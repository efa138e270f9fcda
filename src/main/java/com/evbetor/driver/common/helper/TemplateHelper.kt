/*
 * Turns form template field descriptions into numeric control-type codes and builds the range hint
 * shown beside a value. getControlType reads fieldType, and for number and text fields also
 * enableEdit and defaultValue, to choose between a display code and an editable input code.
 * getRangeText formats optional min and max bounds with a unit.
 */
package com.evbetor.driver.common.helper

import com.evbetor.driver.mvp.model.entity.Fields

object TemplateHelper {

    fun getControlType(fields: Fields): Int {
        // Selection-like types (system, static and remote enums, boolean, carrier, date, datetime,
        // address) share 2001. Number and text fields get the same code when they cannot be
        // edited. Unknown types fall to 2010.
        return when (fields.fieldType) {
//系统枚举
            "systemSelect" -> {
                2001
            }
//自建枚举
            "staticSelect" -> {
                2001
            }
            "boolean" -> {
                2001
            }
            "tbBoolean" -> {
                2007
            }
//远程枚举
            "remoteSelect" -> {
                2001
            }
            "carrier" -> {
                2001
            }
            "datetime" -> {
                2001
            }
            "date" -> {
                2001
            }

            "address" -> {
                2001
            }
            "accredit" -> {
                2008
            }
            "number" -> {
                // ALL_DISABLE always gives 2001. VALUE_DISABLE gives 2001 only when a default
                // value exists, otherwise 2002 so the empty value can still be entered. Any other
                // enableEdit gives 2002.
                if (fields.enableEdit == "ALL_DISABLE") {
                    2001
                } else if (fields.enableEdit == "VALUE_DISABLE") {
                    if (fields.defaultValue.isNullOrEmpty()) {
                        2002
                    } else {
                        2001
                    }
                } else {
                    2002
                }

            }
            "text" -> {
                if (fields.enableEdit == "ALL_DISABLE") {
                    2001
                } else if (fields.enableEdit == "VALUE_DISABLE") {
                    if (fields.defaultValue.isNullOrEmpty()) {
                        2002
                    } else {
                        2001
                    }
                } else {
                    2002
                }

            }
            "image" -> {
                2003
            }
            "multipleImage" -> {
                2005
            }
            "info" -> {
                2004
            }
            "error" -> {
                2004
            }
            "warning" -> {
                2004
            }
            "columnButton" -> {
                2009
            }
            else -> {
                2010
            }
        }
    }

    fun getRangeText(min: String?, max: String?, name: String, dw: String?): String {
        var range = ""
        // Min 1, max 10 and unit kg give (1~10kg). Only min 1 with name 重量 gives (最小重量1kg).
        // Neither bound gives an empty string, and a null unit adds nothing.
        if (!min.isNullOrEmpty() && !max.isNullOrEmpty()) {
            range = "(${min}~${max}${dw ?: ""})"
        } else if (!min.isNullOrEmpty() && max.isNullOrEmpty()) {
            range = "(最小${name}${min}${dw ?: ""})"
        } else if (!max.isNullOrEmpty() && min.isNullOrEmpty()) {
            range = "(最大${name}${max}${dw ?: ""})"
        }
        return range
    }
}
