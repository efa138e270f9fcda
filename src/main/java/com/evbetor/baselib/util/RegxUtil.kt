package com.evbetor.baselib.util

/**
 * Format checks of form input. A null or empty value never matches.
 */
object RegxUtil {

    /** Mainland mobile number: 11 digits starting with 13 to 19. */
    private val PHONE = Regex("^1[3-9]\\d{9}$")

    /** Resident identity card number: 18 characters (the last may be X) or the old 15 digits. */
    private val ID_NUM = Regex(
        "^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[\\dXx]$" +
                "|^[1-9]\\d{7}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}$"
    )

    /**
     * Vehicle plate: province abbreviation, issuing letter, then 5 characters (6 for new-energy
     * plates); the last may be a trailer, coach, police, Hong Kong or Macau mark. I and O are not
     * used on plates.
     */
    private val PLATE_NUM = Regex(
        "^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领][A-HJ-NP-Z]" +
                "[A-HJ-NP-Z0-9]{4,5}[A-HJ-NP-Z0-9挂学警港澳]$"
    )

    fun isPhone(phone: String?): Boolean = phone != null && PHONE.matches(phone)

    fun isIdNum(idNum: String?): Boolean = idNum != null && ID_NUM.matches(idNum)

    fun isPlateNum(plateNum: String?): Boolean = plateNum != null && PLATE_NUM.matches(plateNum)
}
