/*
 * Keeps a string-to-string map in memory and mirrors it to an ASCII text file in the given
 * directory. The file holds a three-line header (magic, version, blank line) followed by one "key
 * value" line per entry. Construction first recovers from a leftover backup, then loads the file
 * with readMap or writes a fresh one with rebuildMap. writeValue updates memory first and then
 * appends a line through the shared mapWriter, while rebuildMap rewrites the whole map to a temp
 * file and swaps it in; both run under lock. getValue reads memory only.
 */
package app.core

import bytekn.foundation.collections.SharedMutableMap

class StringIdMapFile(directory: String, private val mapFileIdentity: String = "stringid") {
    /**
     * With the default identity this is "id.to.stringid", and the file names become "stringidmap",
     * "stringidmap.tmp" and "stringidmap.bak".
     */
    private val MAGIC = StringUtils.newBuilder("id.to.").append(mapFileIdentity).toString()
    private val VERSION_1 = "1"

    private val MAP_FILE: String = mapFileIdentity + "map"
    private val MAP_FILE_TEMP: String = MAP_FILE + ".tmp"
    private val MAP_FILE_BACKUP: String = MAP_FILE + ".bak"
    private var mapWriter: KnFileWriter? = null
    private val stringIdMap = SharedMutableMap<String, String>()
    private val lock = Lock()

    private val mapFile = FilePathComponent(directory).child(MAP_FILE)!!
    private val mapFileTmp = FilePathComponent(directory).child(MAP_FILE_TEMP)!!
    private val mapFileBak = FilePathComponent(directory).child(MAP_FILE_BACKUP)!!

    /**
     * Entry count, set by readMap and rebuildMap.
     */
    private var mapCount = 0


    private fun ensureWritable() {
        // A null writer means no output could be opened; writeValue catches and logs this throw.
        if (mapWriter == null) {
            throw IllegalStateException("map file is closed")
        }
        // A missing file, such as one removed by clear, is recreated from the in-memory map before
        // the append.
        if (!FileUtils.exists(mapFile)) {
            rebuildMap()
        }
    }

    private fun readMapLine(line: String): Boolean {
        // Splits at the first space, so "a b c" gives key "a" and value "b c"; keys cannot contain
        // spaces, and a line without a space ends loading.
        val index = line.indexOf(' ')
        if (index == -1) return false
        val key = line.substring(0, index)
        val value = line.substring(index + 1)
        stringIdMap[key] = value
        return true
    }

    @Throws(MapFormatException::class)
    private fun readMap() {
        val reader = FileUtils.openReader(mapFile)!!
        val lineReader = LineReader(reader, charset = FileCharset.Ascii)
        try {
            val rheader1 = lineReader.readLine()
            val rheader2 = lineReader.readLine()
            val rheader3 = lineReader.readLine()

            // All three header lines must match exactly; otherwise init logs the exception and
            // rebuilds the file.
            if (MAGIC != rheader1 || VERSION_1 != rheader2 || "" != rheader3) {
                throw MapFormatException(
                    StringUtils.newBuilder("unexpected Map header: [").append(rheader1)
                        .append(", ").append(rheader2).append(", ").append(rheader3).append("]")
                        .toString()
                )
            }

            var count = 0
            try {
                while (true) {
                    val line = lineReader.readLine()
                    // A later line overwrites an earlier one with the same key, so a value
                    // re-appended with forceUpdate wins on reload.
                    if (line == null || !readMapLine(line)) break
                    count++
                }
            } catch (e: Exception) {
                // a read error ends the map at the entries read so far
            }
            mapCount = count

            // A corrupted read rewrites the file from the entries loaded so far instead of
            // appending to it.
            if (lineReader.isCorrupted) {
                rebuildMap()
            } else {
                val output = FileUtils.openOutput(mapFile, true)
                if (output != null) {
                    mapWriter = BufferedKnFileWriter(output, FileCharset.Ascii)
                }
            }
        } finally {
            FileUtils.closeReader(lineReader)
        }
    }

    private fun rebuildMap() {
        lock.lock()
        try {
            if (mapWriter != null) {
                mapWriter!!.close()
            }

            val tmpOutput = FileUtils.openOutput(mapFileTmp) ?: return

            val out: KnFileWriter = BufferedKnFileWriter(tmpOutput, FileCharset.Ascii)
            try {
                out.write(MAGIC)
                out.write("\n")
                out.write(VERSION_1)
                out.write("\n")
                out.write("\n")

                mapCount = 0
                for ((key, value) in stringIdMap.toMap()) {
                    out.write(StringUtils.newBuilder(key).append(" ").append(value).append("\n")
                        .toString())
                    mapCount++
                }
            } finally {
                out.close()
            }

            // The old file is parked as .bak before the temp file replaces it, so a crash between
            // the two renames leaves the .bak that init restores.
            if (FileUtils.exists(mapFile)) {
                FileUtils.rename(mapFile, mapFileBak)
            }
            FileUtils.rename(mapFileTmp, mapFile)
            FileUtils.delete(mapFileBak)
            val output = FileUtils.openOutput(mapFile, true)
            if (output != null) {
                mapWriter = BufferedKnFileWriter(output, FileCharset.Ascii)
            }
        } finally {
            lock.unlock()
        }
    }

    init {
        if (!FileUtils.exists(directory)) {
            FileUtils.createDirectory(directory, true)
        }
        try {
            // A .bak next to the live file means the swap finished and the backup is stale; a .bak
            // on its own is restored as the live file.
            if (FileUtils.exists(mapFileBak)) {
                if (FileUtils.exists(mapFile)) {
                    FileUtils.delete(mapFileBak)
                } else {
                    FileUtils.rename(mapFileBak, mapFile)
                }
            }
            if (FileUtils.exists(mapFile)) {
                try {
                    readMap()
                } catch (e2: Exception) {
                    EffectLogger.error(
                        TAG,
                        StringUtils.newBuilder("read ").append(mapFileIdentity).append(" file ")
                            .append(directory).append(" is corrupt: ").append(e2.message)
                            .append(", removing")
                            .toString()
                    )
                    rebuildMap()
                }
            } else {
                rebuildMap()
            }
        } catch (e: Exception) {
            EffectLogger.debug(
                TAG,
                StringUtils.newBuilder(mapFileIdentity).append(" file ").append(directory)
                    .append(" is corrupt: ").append(e).append(", removing")
                    .toString()
            )
            FileUtils.delete(mapFile)
        }
    }

    /**
     * Empties memory and deletes the three files but leaves mapWriter set, so the next writeValue
     * finds the file missing and rebuilds it from memory.
     */
    fun clear() {
        stringIdMap.clear()
        try {
            FileUtils.delete(mapFile)
            FileUtils.delete(mapFileBak)
            FileUtils.delete(mapFileTmp)
        } catch (e: Exception) {
        }
    }

    fun writeValue(key: String, value: String, forceUpdate: Boolean = false) {
        // An existing key is kept unless forceUpdate is set; memory is updated before the file, so
        // a failed write leaves the file behind memory until the next rebuild.
        if (stringIdMap.containsKey(key) && !forceUpdate) {
            return
        }
        stringIdMap[key] = value
        lock.lock()
        try {
            ensureWritable()

            mapWriter?.write(StringUtils.newBuilder(key).append(" ").append(value).append("\n").toString())
            mapWriter?.flush()
        } catch (e1: Exception) {
            EffectLogger.error(
                "cleaneffect",
                StringUtils.newBuilder(mapFileIdentity).append(" file write failed by ")
                    .append(e1).toString()
            )
        } finally {
            lock.unlock()
        }
    }

    fun getValue(id: String?): String? {
        return stringIdMap[id]
    }

    companion object {
        const val TAG = "StringIdMapFile"
    }
}
