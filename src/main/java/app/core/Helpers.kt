package app.core

import com.ss.ugc.effectplatform.model.ProviderEffect
import com.ss.ugc.effectplatform.model.UrlModel
import java.net.URI
import java.util.Base64
import java.util.concurrent.atomic.AtomicInteger

typealias PathChecks = PathUtils

typealias UrlResolver = PathUtils

typealias UrlChecker = PathUtils

typealias EffectPathResolver = PathUtils

/** Path and url helpers; callers also reach them under the names aliased above. */
object PathUtils {
    val DEFAULT: PathUtils
        get() = this

    /** Keeps letters, digits, '.', '_' and '-'; anything else becomes '_'. */
    fun toFileName(name: String): String = name.replace(Regex("[^A-Za-z0-9._-]"), "_")

    fun needsDefaultPath(path: String?): Boolean = path.isNullOrBlank()

    fun isUrl(path: String?): Boolean = path != null && (path.startsWith("http://") || path.startsWith("https://"))

    /** The download url of a provider effect. */
    fun resolve(effect: ProviderEffect): String? = effect.sticker?.url?.takeIf { it.isNotBlank() }

    /** The path part of the effect's url without its leading "/", such as "cache/a.gif". */
    fun resolvePath(effect: ProviderEffect): String? =
        runCatching { URI(effect.path).path?.removePrefix("/") }.getOrNull()
}

object MimeTypes {
    val DEFAULT: MimeTypes
        get() = this

    /** The extension of the url's last path segment, such as "gif", or null. */
    fun extensionOf(url: String): String? =
        url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "").ifEmpty { null }
}

object Base64Util {
    val DEFAULT: Base64Util
        get() = this

    fun encode(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)

    fun decode(text: String): ByteArray = Base64.getDecoder().decode(text)
}

object HexUtil {
    val DEFAULT: HexUtil
        get() = this

    fun encode(bytes: ByteArray): String = encodeLower(bytes)

    fun encodeLower(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }

    fun encodeUpper(bytes: ByteArray): String = encodeLower(bytes).uppercase()

    fun decode(hex: String): ByteArray {
        require(hex.length % 2 == 0) { "odd hex length" }
        return ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }
}

typealias StringUtil = StringUtils

object StringUtils {
    fun newBuilder(start: String): StringBuilder = StringBuilder(start)

    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()
}

/** A counter that starts after [start]. */
class Counter(start: Int) {
    private val counter = AtomicInteger(start)

    fun next(): Int = counter.incrementAndGet()
}

/** A Logger that also logs errors without a Throwable. */
interface Log2 : Logger {
    fun error(tag: String, message: String)

    override fun info(tag: String, message: String) = debug(tag, message)
}

/** The logger of app.core's own classes. */
object EffectLogger : Log2 by LogcatLogger()

typealias Callable<V> = () -> V

interface Converter<A, B> {
    fun convert(param: A): B
}

interface ValueMapper<A, B> {
    fun map(param: A): B
}

class ConvertException(message: String) : Exception(message)

/** The JSON library behind JsonConverter. */
interface IJsonConverter {
    fun <T> convertJsonToObj(json: String, cls: Class<T>): T

    fun convertObjToJson(obj: Any): String?
}

interface PipeLineStep<T, R> {
    fun process(input: T): R
}

class ResourceModel(val resource: UrlModel)

object ResourceUrlHelper {
    /** The first full url of the resource, else its uri. */
    fun getUrl(resource: UrlModel): String = resource.url_list.firstOrNull() ?: resource.uri.orEmpty()
}
