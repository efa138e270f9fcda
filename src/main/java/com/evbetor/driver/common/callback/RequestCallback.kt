/*
 * Reports a request's outcome: nullable data on success, a nullable message on failure.
 */
package com.evbetor.driver.common.callback

interface RequestCallback<T> {
    fun onSuccess(data: T?)

    fun onFail(msg: String?)

}
