// Stand-in for the bytekn.foundation library (ByteDance KMP foundation): its thread-safe map.
package bytekn.foundation.collections

import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/** A map safe to share between threads; [concurrent] maps may be iterated while others write. */
class SharedMutableMap<K, V>(concurrent: Boolean = false) : MutableMap<K, V> by (
    if (concurrent) ConcurrentHashMap<K, V>() else Collections.synchronizedMap(LinkedHashMap<K, V>()))
