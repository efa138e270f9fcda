/*
 * Captures List<HashMap<String, Any>> as a Gson TypeToken so the generic type survives erasure.
 */
package com.evbetor.driver.mvp.ui.waybill.fragment

import com.google.gson.reflect.TypeToken

class MapListType : TypeToken<List<HashMap<String, Any>>>()
