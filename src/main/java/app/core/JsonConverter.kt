/*
 * Kotlin wrapper over an IJsonConverter: fromJson turns a JSON string into an instance of a class
 * given by reified type or KClass, and toJson turns an object into JSON.
 */
package app.core

import kotlin.reflect.KClass

class JsonConverter(val iJsonConverter: IJsonConverter) {

    inline fun <reified T : Any> fromJson(json: String): T {
        return iJsonConverter.convertJsonToObj(json, T::class.java)
    }

    fun <T : Any> fromJson(json: String, clazz: KClass<T>): T {
        return iJsonConverter.convertJsonToObj(json, clazz.java)
    }

    fun <T : Any> toJson(t: T): String? {
        return iJsonConverter.convertObjToJson(t)
    }

    @Suppress("UNUSED_PARAMETER")
    fun <T : Any> toJson(t: T, clazz: KClass<T>): String? {
        return iJsonConverter.convertObjToJson(t)
    }

}
