package app.core

import com.ss.ugc.effectplatform.model.Effect
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.nio.charset.Charset
import java.util.zip.ZipInputStream

/** A stored value read back as a stream. */
typealias CacheModel = InputStream

typealias ReadableStream = CacheModel

typealias FileManager = FileUtils

typealias FileHelper = FileUtils

typealias FileOps = FileUtils

/** File helpers; callers also reach them as FileManager, FileHelper.DEFAULT and FileOps.DEFAULT. */
object FileUtils {
    val DEFAULT: FileUtils
        get() = this

    fun separator(): String = File.separator

    fun getEffectDirectory(): String = "effect" + separator()

    fun exists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    fun exists(path: FilePathComponent): Boolean = exists(path.path())

    fun createDirectory(path: String, recursive: Boolean): Boolean {
        val dir = File(path)
        return dir.isDirectory || if (recursive) dir.mkdirs() else dir.mkdir()
    }

    /** Deletes a file or a whole directory; false if nothing was there. */
    fun delete(path: String?): Boolean = !path.isNullOrEmpty() && File(path).let { it.exists() && it.deleteRecursively() }

    fun delete(path: FilePathComponent): Boolean = delete(path.path())

    fun rename(from: FilePathComponent, to: FilePathComponent): Boolean = File(from.path()).renameTo(File(to.path()))

    fun listFiles(dir: String): List<FilePathComponent>? = File(dir).listFiles()?.map { FilePathComponent(it.path) }

    fun openReader(path: FilePathComponent): InputStream? = openInput(path.path())

    fun closeReader(reader: Closeable) = reader.close()

    fun openInput(path: String): InputStream? = File(path).takeIf { it.isFile }?.inputStream()

    /** Opens the file for writing, creating its directory; null if that fails. */
    fun openOutput(path: FilePathComponent, append: Boolean = false): OutputStream? = createOutput(path.path(), append)

    fun createOutput(path: String, append: Boolean = false): OutputStream? = try {
        File(path).parentFile?.mkdirs()
        FileOutputStream(path, append)
    } catch (e: IOException) {
        null
    }

    fun readText(path: String): String? = File(path).takeIf { it.isFile }?.readText()

    fun readStreamText(stream: InputStream): String = stream.use { String(it.readBytes(), Charsets.UTF_8) }

    /** Replaces the file's content with [text]; [mkdirs] creates its directory first. Returns the bytes written. */
    fun writeText(path: String, text: String, mkdirs: Boolean): Long {
        val file = File(path)
        if (mkdirs) file.parentFile?.mkdirs()
        val bytes = text.toByteArray(Charsets.UTF_8)
        file.writeBytes(bytes)
        return bytes.size.toLong()
    }

    /** The absolute form of a non-blank path. */
    fun resolvePath(path: String?): String? = path?.takeIf { it.isNotBlank() }?.let { File(it).absolutePath }

    /** Copies and closes both streams, reporting (percent, length) as it goes when [length] is known. */
    fun copy(input: InputStream, output: OutputStream, length: Long, progress: (Int, Long) -> Unit): Long {
        var copied = 0L
        var lastPercent = -1
        input.use {
            output.use {
                val buffer = ByteArray(8192)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    copied += read
                    val percent = if (length > 0) (copied * 100 / length).toInt().coerceAtMost(100) else 0
                    if (length > 0 && percent != lastPercent) {
                        lastPercent = percent
                        progress(percent, length)
                    }
                }
            }
        }
        return copied
    }

    /** Unpacks a zip into [dir]; an entry pointing outside [dir] fails the whole unpack. */
    fun unzip(zipPath: String, dir: String) {
        val root = File(dir).canonicalFile
        root.mkdirs()
        ZipInputStream(File(zipPath).inputStream()).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                val target = File(root, entry.name).canonicalFile
                if (!target.path.startsWith(root.path + File.separator)) throw IOException("bad zip entry ${entry.name}")
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile?.mkdirs()
                    target.outputStream().use { zip.copyTo(it) }
                }
            }
        }
    }
}

class FilePathComponent(private val path: String) {
    fun child(name: String): FilePathComponent? = if (name.isEmpty()) null else FilePathComponent(path + File.separator + name)

    fun name(): String = File(path).name

    fun path(): String = path
}

enum class FileCharset(val charset: Charset) { Ascii(Charsets.US_ASCII) }

class MapFormatException(message: String) : IOException(message)

/** Reads "\n"-ended lines; a last line without its "\n" is dropped and marks the file corrupted. */
class LineReader(input: InputStream, charset: FileCharset = FileCharset.Ascii) : Closeable {
    private val reader = BufferedReader(InputStreamReader(input, charset.charset))

    var isCorrupted = false
        private set

    fun readLine(): String? {
        val line = StringBuilder()
        while (true) {
            val c = reader.read()
            if (c == -1) {
                if (line.isNotEmpty()) isCorrupted = true
                return null
            }
            if (c == '\n'.code) return line.toString()
            line.append(c.toChar())
        }
    }

    override fun close() = reader.close()
}

interface KnFileWriter {
    fun write(text: String)

    fun flush()

    fun close()
}

class BufferedKnFileWriter(output: OutputStream, charset: FileCharset) : KnFileWriter {
    private val writer = BufferedWriter(OutputStreamWriter(output, charset.charset))

    override fun write(text: String) = writer.write(text)

    override fun flush() = writer.flush()

    override fun close() = writer.close()
}

interface IWriteDisk {
    /** Stores the stream; returns the stored file's path, or null if nothing was written. */
    fun execWrite(inputStream: bytekn.foundation.io.file.FileInputStream, contentLength: Long, listener: DownloadListener?): String?
}

/** A file cache that also stores binary streams, such as effect zips. */
open class StreamingKeyValueCache(cacheDir: String) : FileKeyValueCache(cacheDir) {
    /** Writes the effect's zip as "<id>.zip"; a short download is deleted and fails. */
    fun writeStream(effect: Effect, inputStream: InputStream, url: String?, fileLength: Long, onProgress: (Int, Long) -> Unit): String? {
        val path = cacheDir + FileUtils.separator() + PathUtils.toFileName("${effect.id}.zip")
        val output = FileUtils.createOutput(path) ?: return null
        val written = try {
            FileUtils.copy(inputStream, output, fileLength, onProgress)
        } catch (e: IOException) {
            FileUtils.delete(path)
            throw e
        }
        if (fileLength > 0 && written != fileLength) {
            FileUtils.delete(path)
            throw IOException("incomplete download of $url: $written of $fileLength bytes")
        }
        return path
    }
}

object CacheManager {
    val DEFAULT: CacheManager
        get() = this

    /** The cache of the directory holding [path]. */
    fun getCache(path: String): KeyValueCache? = File(path).parent?.let { StreamingKeyValueCache(it) }
}
