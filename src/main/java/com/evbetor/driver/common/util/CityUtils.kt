package com.evbetor.driver.common.util

import android.content.Context
import org.json.JSONArray

/**
 * City names by administrative code, read once from the "city.json" asset that the address
 * pickers use (provinces with "citylist", cities with "arealist", each entry a "code" and "name").
 */
object CityUtils {
    private var cityNames: Map<String, String>? = null

    /**
     * The name of the city an area or city code such as "370102" lies in: the city
     * whose code is the first four digits plus "00"; null for an empty or unknown code.
     */
    fun getCityName(context: Context?, code: String?): String? {
        if (code == null || code.length < 4) return null
        return names(context ?: return null)[code.substring(0, 4) + "00"]
    }

    @Synchronized
    private fun names(context: Context): Map<String, String> = cityNames ?: try {
        val names = HashMap<String, String>()
        val provinces = JSONArray(context.assets.open("city.json").bufferedReader().use { it.readText() })
        for (i in 0 until provinces.length()) {
            val cities = provinces.getJSONObject(i).optJSONArray("citylist") ?: continue
            for (j in 0 until cities.length()) {
                val city = cities.getJSONObject(j)
                names[city.getString("code")] = city.getString("name")
            }
        }
        names
    } catch (e: Exception) {
        emptyMap<String, String>()
    }.also { cityNames = it }
}
