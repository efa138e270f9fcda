/*
 * Carries a sign configuration record with creation and modification fields, a deleted flag,
 * SignDemandDto entries and notice settings.
 */
package com.evbetor.driver.mvp.model.entity

/**
 * Only signInterval and noticeTime are non-null, defaulting to zero, while inUse and imgToDz are
 * nullable Booleans, so null stays distinct from false.
 */
data class SignConfigDto(var idval: String? = null,
                         var corpSocialCreditCode: String? = null,
                         var inUse: Boolean? = null,
                         var signInterval: Int = 0,
                         var imgToDz: Boolean? = null,
                         var remark: String? = null,
                         var deleted: Boolean? = null,
                         var createBy: String? = null,
                         var gmtCreate: String? = null,
                         var modifiedBy: String? = null,
                         var gmtModified: String? = null,
                         var signDemandDtos: List<SignDemandDto>? = null,
                         var noticeInUse: Boolean? = null,
                         var noticeTime: Long = 0,
                         var noticeImg: String? = null)
