package app.core

/**
 * getString and getModel return nullable values, so callers must handle a missing entry.
 */
interface KeyValueCache {
    fun clear()
    fun containsKey(paramName: String): Boolean
    fun getString(paramName: String): String?
    fun getModel(paramName: String): CacheModel?
    fun computeLong(paramName: String, defValue: String): Long
    fun computeLongForModel(paramName: String, model: CacheModel): Long
    fun putString(value: String?)
    fun remove(key: String): Boolean
}
