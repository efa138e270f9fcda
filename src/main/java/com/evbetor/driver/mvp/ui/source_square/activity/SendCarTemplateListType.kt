/*
 * Gson TypeToken for List<Template>; handleLocationChanged uses it to parse the send-car
 * template's modelString.
 */
package com.evbetor.driver.mvp.ui.source_square.activity

import com.google.gson.reflect.TypeToken
import com.evbetor.driver.mvp.model.entity.Template

class SendCarTemplateListType : TypeToken<List<Template>>()
