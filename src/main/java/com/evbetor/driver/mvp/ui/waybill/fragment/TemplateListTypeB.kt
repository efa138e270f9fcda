/*
 * Captures List<Template> as a Gson TypeToken, the same type that TemplateListTypeA declares.
 */
package com.evbetor.driver.mvp.ui.waybill.fragment

import com.google.gson.reflect.TypeToken
import com.evbetor.driver.mvp.model.entity.Template

class TemplateListTypeB : TypeToken<List<Template>>()
