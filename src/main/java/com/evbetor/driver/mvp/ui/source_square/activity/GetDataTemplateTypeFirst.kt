/*
 * Gson TypeToken subclass whose type keeps the List<Template> element type for deserialization.
 */
package com.evbetor.driver.mvp.ui.source_square.activity

import com.google.gson.reflect.TypeToken
import com.evbetor.driver.mvp.model.entity.Template

class GetDataTemplateTypeFirst : TypeToken<List<Template>>()
