/*
 * Binds BaseResponseParser to a HashMap keyed by String, with untyped values.
 */
package com.evbetor.driver.mvp.ui.source_square.activity

import com.evbetor.driver.common.parser.BaseResponseParser

import java.util.HashMap

class SupplyDetailParser : BaseResponseParser<HashMap<String, Any>>()
