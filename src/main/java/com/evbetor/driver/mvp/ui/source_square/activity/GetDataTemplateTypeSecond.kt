/*
 * Gson TypeToken subclass capturing List<Template> so Gson can deserialize into typed Template
 * elements.
 */
package com.evbetor.driver.mvp.ui.source_square.activity

import com.google.gson.reflect.TypeToken
import com.evbetor.driver.mvp.model.entity.Template

class GetDataTemplateTypeSecond : TypeToken<List<Template>>()
