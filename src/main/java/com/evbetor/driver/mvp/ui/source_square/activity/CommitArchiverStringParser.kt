/*
 * Empty subclass that fixes BaseResponseParser's type parameter to String.
 */
package com.evbetor.driver.mvp.ui.source_square.activity

import com.evbetor.driver.common.parser.BaseResponseParser

class CommitArchiverStringParser : BaseResponseParser<String>()
