/*
 * Fixes the base response parser's result to a String-keyed map of nullable values.
 */
package com.evbetor.driver.mvp.ui.activity

import com.evbetor.driver.common.parser.BaseResponseParser

class CertificatesParser : BaseResponseParser<HashMap<String, Any?>>()
