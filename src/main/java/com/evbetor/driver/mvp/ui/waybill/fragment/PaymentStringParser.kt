/*
 * Fixes the shared response parser's result type to String.
 */
package com.evbetor.driver.mvp.ui.waybill.fragment

import com.evbetor.driver.common.parser.BaseResponseParser

class PaymentStringParser : BaseResponseParser<String>()
