/*
 * Holds temporary storage credentials and their expiration, plus an endpoint and two bucket names,
 * one of them public.
 */
package com.evbetor.driver.mvp.model.entity

data class OssToken(
    var SecurityToken: String? = null,
    var AccessKeyId: String? = null,
    var AccessKeySecret: String? = null,
    var Expiration: String? = null,
    var endPoint:String?=null,
    var publicBucketName:String?=null,
    var bucketName:String?=null
)
