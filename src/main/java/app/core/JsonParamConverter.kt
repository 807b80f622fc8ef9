/*
 * Maps a string parameter to a T by parsing it as JSON, throwing ConvertException when no
 * converter was supplied.
 */
package app.core

import kotlin.reflect.KClass

class JsonParamConverter<T : Any>(
    private val jsonConverter: JsonConverter?,
    private val cls: KClass<T>
) :
    ValueMapper<String, T> {
    @Throws(ConvertException::class)
    override fun map(param: String): T {
        return jsonConverter?.fromJson(param, cls) ?: throw ConvertException("json converter is null!")
    }
}
