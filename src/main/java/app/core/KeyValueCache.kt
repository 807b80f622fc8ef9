/*
 * Defines a string-keyed cache that stores plain strings or CacheModel values, with deletion,
 * existence checks and pattern-based removal.
 */
package app.core

interface KeyValueCache {
    fun clear()
    fun delete(key: String): Boolean
    fun getString(key: String): String?
    fun getModel(key: String): CacheModel?
    fun putString(key: String, value: String): Long
    fun putModel(key: String, model: CacheModel): Long
    fun removeMatching(pattern: String?)
    fun exists(key: String): Boolean
}
