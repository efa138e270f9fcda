/*
 * Sign settings whose defaults are off, zero interval and no image.
 */
package com.evbetor.driver.mvp.model.entity

data class SignConfig(var inUse: Boolean = false,
                      var signInterval: Int = 0,
                      var imgToDz: String? = null,
                      var enableGrabSign: Boolean = false)
