package app.core

import bytekn.foundation.concurrent.lock.AtomicReference

/**
 * Settings shared by EffectRepository and its tasks. Effects are kept under
 * [pathPrefix] + FileUtils.getEffectDirectory(); requests go to [host] + [apiAddress].
 */
class EffectConfig(
    val host: String,
    val pathPrefix: String,
    val jsonConverter: JsonConverter?,
    networkClient: NetworkClient? = DefaultNetworkClient(),
    val taskManager: TaskManager? = TaskManager.create(),
    val apiAddress: String = "/api",
    val appId: String = "",
    val accessKey: String = "",
    val deviceId: String = "",
    val sdkVersion: String = "1.0.0",
    private val retryCount: Int = 3
) {
    private val network = EffectNetWorker(networkClient)

    /** Listeners of running tasks, by task flag. */
    val callbackRegistry = CallbackRegistry()

    /** The key/value store for records such as the preloaded effects; a file cache by default. */
    val keyValueCacheHolder = AtomicReference<KeyValueCache?>(FileKeyValueCache(pathPrefix + "cache"))

    fun retryCount(): Int = retryCount

    fun storageDir(): String = (pathPrefix + FileUtils.getEffectDirectory()).trimEnd('/', '\\')

    fun network(): EffectNetWorker = network
}

class EffectNetWorker(private val client: NetworkClient?) {
    fun client(): NetworkClient? = client
}

/** Keeps each task's listener under its flag; the final result removes it. */
class CallbackRegistry {
    private val callbacks = bytekn.foundation.collections.SharedMutableMap<String, EffectResultCallback<Any?>>(true)

    @Suppress("UNCHECKED_CAST")
    fun register(taskFlag: String, callback: EffectResultCallback<*>) {
        callbacks[taskFlag] = callback as EffectResultCallback<Any?>
    }

    operator fun get(taskFlag: String): EffectResultCallback<Any?>? = callbacks[taskFlag]

    fun remove(taskFlag: String): EffectResultCallback<Any?>? = callbacks.remove(taskFlag)

    fun succeed(taskFlag: String, result: Any?) {
        remove(taskFlag)?.onSuccess(result)
    }

    fun fail(taskFlag: String, failed: Any?, exception: EffectException) {
        remove(taskFlag)?.onFail(failed, exception)
    }
}

/** What ConfigValidator checks. */
interface Config {
    val host: String
    val jsonConverter: AtomicReference<JsonConverter?>
    val cacheDir: String
}
