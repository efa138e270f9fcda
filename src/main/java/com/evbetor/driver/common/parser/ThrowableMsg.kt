/*
 * Each function reads the matching property and returns it unchanged, possibly null.
 */
package com.evbetor.driver.common.parser

/**
 * KotlinExtensions 中 msgDesc / msgKey 的函数写法
 */
fun Throwable.getMsgDesc(): String? = msgDesc

fun Throwable.getMsgKey(): String? = msgKey

/**
 * Renamed because the extension form above compiles to the same JVM signature.
 */
@JvmName("msgDescOf")
fun getMsgDesc(throwable: Throwable): String? = throwable.msgDesc

@JvmName("msgKeyOf")
fun getMsgKey(throwable: Throwable): String? = throwable.msgKey
