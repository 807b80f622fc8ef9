package app.core

import bytekn.foundation.task.ITask
import java.net.HttpURLConnection
import kotlin.reflect.KClass

/** A task run by TaskManager; its callbacks are posted to [mainScheduler] by [enqueue]. */
abstract class BaseTask(override val taskId: String) : ITask {
    @Volatile
    private var cancelled = false

    abstract fun execute()

    fun isCancelled(): Boolean = cancelled

    open fun onCancel() {}

    override fun run() {
        if (!cancelled) execute()
    }

    override fun cancel() {
        cancelled = true
        onCancel()
    }

    protected fun enqueue(block: () -> Unit) = mainScheduler.schedule(block)
}

typealias EffectTask = BaseTask

/** A task with work to do on the committing thread, before it is handed to the executor. */
interface PrepareTask {
    fun prepare()
}

/**
 * Sends [createRequest], parses the body into T and reports it to the listener of the task flag.
 * Any failure, a network one included, is reported with [getErrorCode].
 */
abstract class BaseNetworkTask<T : Any, R>(
    private val client: NetworkClient,
    private val jsonConverter: JsonConverter?,
    private val callbacks: CallbackRegistry,
    taskFlag: String
) : BaseTask(taskFlag) {

    abstract fun createRequest(): HttpRequest

    abstract fun parseResponse(jsonConverter: JsonConverter, responseString: String): T?

    abstract fun getErrorCode(): Int

    override fun execute() {
        val stopwatch = Stopwatch.start()
        try {
            val request = createRequest()
            val localTime = stopwatch.elapsedMillis()
            val response = client.execute(request)
            if (response.statusCode != HttpURLConnection.HTTP_OK) {
                response.body?.close()
                onFail(EffectException(getErrorCode(), "HTTP ${response.statusCode} from ${request.url}"))
                return
            }
            val text = response.body?.use { String(it.readBytes(), Charsets.UTF_8) } ?: ""
            val networkTime = stopwatch.elapsedMillis() - localTime
            val converter = jsonConverter ?: throw ConvertException("json converter is null!")
            val result = parseResponse(converter, text) ?: throw ConvertException("empty response")
            if (isCancelled()) return
            onSuccess(localTime, networkTime, stopwatch.elapsedMillis() - localTime - networkTime, result)
        } catch (e: Exception) {
            onFail(EffectException(getErrorCode(), e))
        }
    }

    @Suppress("UNCHECKED_CAST")
    open fun onSuccess(fetchListLocalTime: Long, fetchListNetWorkTime: Long, parseListTime: Long, result: T) {
        deliver(result as R)
    }

    protected fun deliver(result: R) {
        enqueue { callbacks.succeed(taskId, result) }
    }

    protected fun onFail(exception: EffectException) {
        enqueue { callbacks.fail(taskId, null, exception) }
    }

    override fun onCancel() {
        enqueue { callbacks.remove(taskId) }
    }
}

/** A GET of [path] on the effect API with the common params and [params], parsed as [type]. */
abstract class EffectApiTask<T : Any>(
    protected val config: EffectConfig,
    taskFlag: String,
    private val path: String,
    private val type: KClass<T>,
    private val params: Map<String, String>? = null
) : BaseNetworkTask<T, Any>(
    config.network().client() as NetworkClient,
    config.jsonConverter,
    config.callbackRegistry,
    taskFlag
) {
    override fun createRequest(): HttpRequest {
        val query = EffectRequestUtil.buildCommonParams(config, true)
        params?.let { query.putAll(it) }
        return HttpRequest(NetUtils.buildUrl(query, config.host + config.apiAddress + path), HttpMethod.GET)
    }

    override fun parseResponse(jsonConverter: JsonConverter, responseString: String): T? =
        jsonConverter.fromJson(responseString, type)

    override fun getErrorCode(): Int = EffectException.ERROR_IO
}
