/*
 * Checks two file-backed stores against a temporary folder. StringIdMapFile must keep values
 * across new instances, keep the first value for a key unless forceUpdate is set, and clear its
 * saved entries. On load it must drop a last line that has no line break and rewrite the file
 * without it. FileKeyValueCache must round-trip strings and streams and answer an empty string for
 * a missing key.
 */
package app.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File

class FileStoresTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun stringIdMapFileKeepsValuesAcrossInstances() {
        val dir = File(tmp.root, "ids").path
        val map = StringIdMapFile(dir)
        map.writeValue("a", "1")
        map.writeValue("b", "two words")
        // Without forceUpdate a second write is ignored, so "a" keeps "1"; with forceUpdate, "c"
        // goes from "3" to "4".
        map.writeValue("a", "ignored")
        map.writeValue("c", "3")
        map.writeValue("c", "4", forceUpdate = true)

        val reopened = StringIdMapFile(dir)
        assertEquals("1", reopened.getValue("a"))
        assertEquals("two words", reopened.getValue("b"))
        assertEquals("4", reopened.getValue("c"))
        assertNull(reopened.getValue("missing"))

        reopened.clear()
        assertNull(StringIdMapFile(dir).getValue("a"))
    }

    @Test
    fun stringIdMapFileDropsAnUnfinishedLastLine() {
        val dir = File(tmp.root, "ids").path
        StringIdMapFile(dir).writeValue("a", "1")
        // Appended with no line break, so this line is unfinished.
        File(dir, "stringidmap").appendText("b 2")

        val reopened = StringIdMapFile(dir)
        assertEquals("1", reopened.getValue("a"))
        assertNull(reopened.getValue("b"))
        // The reload rewrites the file with only its header and the complete "a" line.
        assertEquals("id.to.stringid\n1\n\na 1\n", File(dir, "stringidmap").readText())
    }

    @Test
    fun fileKeyValueCacheRoundTrips() {
        val cache = FileKeyValueCache(File(tmp.root, "cache").path)
        cache.putString("record", "{\"a\":1}")
        assertEquals("{\"a\":1}", cache.getString("record"))
        // getModel returns a stream, which use closes after reading.
        assertEquals("{\"a\":1}", cache.getModel("record")!!.use { String(it.readBytes()) })

        cache.putModel("copy", cache.getModel("record")!!)
        assertEquals("{\"a\":1}", cache.getString("copy"))
        // A missing key gives an empty string, not null.
        assertEquals("", cache.getString("missing"))
    }
}
