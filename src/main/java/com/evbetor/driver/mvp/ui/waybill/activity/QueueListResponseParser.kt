/*
 * Parses the queue list response into rows of field-name-to-value maps.
 */
package com.evbetor.driver.mvp.ui.waybill.activity

import com.evbetor.driver.common.parser.BaseResponseParser

class QueueListResponseParser : BaseResponseParser<List<HashMap<String, Any?>>>() {
}
