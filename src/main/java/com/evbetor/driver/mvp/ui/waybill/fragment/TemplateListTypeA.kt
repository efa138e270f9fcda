/*
 * Captures List<Template> as a Gson TypeToken so the generic type survives erasure.
 */
package com.evbetor.driver.mvp.ui.waybill.fragment

import com.google.gson.reflect.TypeToken
import com.evbetor.driver.mvp.model.entity.Template

class TemplateListTypeA : TypeToken<List<Template>>()
