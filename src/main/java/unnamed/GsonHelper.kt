/*
 * Holds one Gson per helper and converts between JSON and the given class.
 */
package unnamed

import com.google.gson.Gson

class GsonHelper {
    private val gson = Gson()

    fun <T> fromJson(json: String, type: Class<T>): T = gson.fromJson(json, type)

    fun toJson(value: Any, type: Class<*>): String = gson.toJson(value, type)
}
