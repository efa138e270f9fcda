/*
 * Binds BaseResponseParser to a String result; it adds no parsing logic of its own.
 */
package com.evbetor.driver.mvp.ui.source_square.activity

import com.evbetor.driver.common.parser.BaseResponseParser

class GrabSubmitParser : BaseResponseParser<String>()
