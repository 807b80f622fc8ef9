/*
 * Keeps each key's value as a text file named by the key inside cacheDir, with all disk work done
 * through FileManager. Reads, writes, deletes, clear and pattern removal each run while holding
 * this instance's single Lock, so they do not interleave with one another; exists checks the file
 * without taking it. Models are stored as text: putModel reads the whole stream into a string and
 * writes it, and getModel opens that file again as a stream.
 */
package app.core

open class FileKeyValueCache(var cacheDir: String) : KeyValueCache {

    private val lock = Lock()

    // Deletes every cached file whose name matches the given pattern.
    override fun removeMatching(pattern: String?) {
        if (pattern == null) return
        // Regex.matches needs the whole file name to match the pattern, not just part of it.
        val regex = Regex(pattern)
        lock.synchronized {
            FileManager.listFiles(cacheDir)?.forEach {
                if (regex.matches(it.name())) {
                    FileManager.delete(it.path())
                }
            }
        }
    }

    override fun delete(key: String): Boolean {
        return lock.synchronized {
            return FileManager.delete(filePath(key))
        }
    }

    override fun getString(key: String): String? {
        return lock.synchronized {
            val result = FileManager.readText(filePath(key))
            // When StringUtil.isEmpty judges the read result empty, an empty string is returned in
            // its place.
            return@synchronized if (!(StringUtil.isEmpty(result))) result else ""
        }
    }

    override fun getModel(key: String): ReadableStream? {
        return lock.synchronized {
            return FileManager.openInput(filePath(key))
        }
    }

    override fun putString(key: String, value: String): Long {
        return lock.synchronized {
            return FileManager.writeText(filePath(key), value, true)
        }
    }

    override fun putModel(key: String, model: ReadableStream): Long {
        return lock.synchronized {
            val value = FileManager.readStreamText(model)
            return@synchronized FileManager.writeText(filePath(key), value, true)
        }
    }

    override fun exists(key: String): Boolean {
        return FileManager.exists(filePath(key))
    }

    override fun clear() {
        lock.synchronized {
            FileManager.delete(cacheDir)
        }
    }

    private fun filePath(key: String): String {
        // For example, cacheDir "/c" and key "k" give "/c", then the separator, then "k".
        return cacheDir + FileManager.separator() + key
    }
}
