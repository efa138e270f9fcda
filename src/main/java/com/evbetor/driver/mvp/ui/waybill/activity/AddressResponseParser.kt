/*
 * Declares a parser typed to a string-keyed map of arbitrary values, used for the
 * delivery-location lookup.
 */
package com.evbetor.driver.mvp.ui.waybill.activity

import com.evbetor.driver.common.parser.BaseResponseParser

class AddressResponseParser : BaseResponseParser<HashMap<String, Any>>()
