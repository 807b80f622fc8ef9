package app.core

import bytekn.foundation.io.file.FileInputStream
import com.ss.ugc.effectplatform.model.Effect
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

enum class HttpMethod { GET }

/** [body] must be closed by the reader; [contentLength] is -1 when unknown. */
class HttpResponse(val statusCode: Int, val body: InputStream?, val contentLength: Long)

interface NetworkClient {
    fun execute(request: HttpRequest): HttpResponse
}

/** NetworkClient on HttpURLConnection. */
class DefaultNetworkClient(private val timeoutMillis: Int = 15_000) : NetworkClient {
    override fun execute(request: HttpRequest): HttpResponse {
        val connection = URL(request.url).openConnection() as HttpURLConnection
        connection.requestMethod = request.method.name
        connection.connectTimeout = timeoutMillis
        connection.readTimeout = timeoutMillis
        connection.useCaches = request.cacheEnabled
        request.headers?.forEach { (name, value) -> connection.setRequestProperty(name, value) }
        val code = connection.responseCode
        val body = if (code < HttpURLConnection.HTTP_BAD_REQUEST) connection.inputStream else connection.errorStream
        return HttpResponse(code, body, connection.contentLengthLong)
    }
}

/** A response body as the stream type the disk writers take; no body reads as empty. */
class ResponseStream(body: InputStream?) : FileInputStream(body ?: ByteArrayInputStream(ByteArray(0)))

object NetUtils {
    fun buildUrl(params: Map<String, String>, url: String): String {
        if (params.isEmpty()) return url
        val query = params.entries.joinToString("&") { (key, value) ->
            URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8")
        }
        return url + (if (url.contains('?')) "&" else "?") + query
    }
}

object EffectRequestUtil {
    /** The params every effect API request carries; the device id only when [withDeviceId]. */
    fun buildCommonParams(config: EffectConfig, withDeviceId: Boolean): MutableMap<String, String> {
        val params = linkedMapOf(
            "app_id" to config.appId,
            "access_key" to config.accessKey,
            "sdk_version" to config.sdkVersion,
            "device_platform" to "android"
        )
        if (withDeviceId && config.deviceId.isNotEmpty()) params["device_id"] = config.deviceId
        return params
    }
}

object EffectUtils {
    /** Sets each effect's file and icon url list to the server's prefixes joined with their uri. */
    fun fillUrlPrefix(urlPrefix: List<String>?, effects: List<Effect>?) {
        if (urlPrefix.isNullOrEmpty()) return
        effects?.forEach { effect ->
            listOf(effect.file_url, effect.icon_url).forEach { model ->
                model.uri?.takeIf { it.isNotEmpty() }?.let { uri -> model.url_list = urlPrefix.map { it + uri } }
            }
            fillUrlPrefix(urlPrefix, effect.child_effects)
        }
    }

    /** Gives each effect "<dir>/<id>.zip" and "<dir>/<id>" as zip and unzip paths. */
    fun fillLocalPath(effectDir: String, effects: List<Effect>?) {
        effects?.forEach { effect ->
            val base = effectDir + FileUtils.separator() + PathUtils.toFileName(effect.id)
            effect.zipPath = "$base.zip"
            effect.unzipPath = base
            effect.isDownloaded = FileUtils.exists(base)
            fillLocalPath(effectDir, effect.child_effects)
        }
    }
}
