/*
 * Fixes BaseResponseParser's payload type to String for the company-add request.
 */
package com.evbetor.driver.mvp.ui.activity

import com.evbetor.driver.common.parser.BaseResponseParser

class StringBaseResponseParser : BaseResponseParser<String>()
