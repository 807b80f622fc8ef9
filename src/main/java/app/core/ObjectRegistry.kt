/*
 * Process-wide map that stores objects under integer keys from NonZeroIdProvider, so an Int handle
 * can later fetch the object with get, or with take, which also removes it.
 */
package app.core

object ObjectRegistry {

    private val objects = mutableMapOf<Int, Any>()

    fun register(obj: Any): Int {
        val key = NonZeroIdProvider.nextId()
        objects[key] = obj
        return key
    }

    fun <T> take(key: Int): T? {
        val value = remove(key)
        return if (null == value) null else value as T
    }

    fun <T> get(key: Int): T? {
        val value = find(key)
        return if (null == value) null else value as T
    }

    fun remove(key: Int) = objects.remove(key)

    private fun find(key: Int) = objects[key]

}
