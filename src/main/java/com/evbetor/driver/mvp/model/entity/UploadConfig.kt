/*
 * Holds the resource access prefix and upload address, exposing each through a getter with a fixed
 * JVM name.
 */
package com.evbetor.driver.mvp.model.entity

data class UploadConfig(
    var ResourceUrlPrefix:String?= null,//访问资源的地址 url
    var ResourceUploadUrl:String?= null//上传资源的地址
) {
    val resourceUrlPrefix: String? @JvmName("resourceUrlPrefix") get() = ResourceUrlPrefix
    /**
     * Throws NullPointerException if ResourceUploadUrl is still null.
     */
    val resourceUploadUrl: String @JvmName("resourceUploadUrl") get() = ResourceUploadUrl!!
}
