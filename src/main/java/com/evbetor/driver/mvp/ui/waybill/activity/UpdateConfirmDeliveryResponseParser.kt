/*
 * Declares a parser typed to String, used when submitting the confirmed delivery location.
 */
package com.evbetor.driver.mvp.ui.waybill.activity

import com.evbetor.driver.common.parser.BaseResponseParser

class UpdateConfirmDeliveryResponseParser : BaseResponseParser<String>()
