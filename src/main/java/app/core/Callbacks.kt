package app.core

import com.ss.ugc.effectplatform.model.ProviderEffect
import com.ss.ugc.effectplatform.model.net.InfoStickerEffect
import java.io.IOException

/** The final result of a task: one of the two calls, once. */
interface EffectResultCallback<T> {
    fun onSuccess(response: T)

    fun onFail(failedResponse: T?, exception: EffectException)
}

typealias IEffectPlatformBaseListener<T> = EffectResultCallback<T>

typealias IFetchEffectListener = FetchEffectCallback

interface ProviderEffectCallback : EffectResultCallback<ProviderEffect> {
    fun onProgress(effect: ProviderEffect?, progress: Int, size: Long)
}

typealias IDownloadProviderEffectProgressListener = ProviderEffectCallback

interface IDownloadInfoStickerEffectProgressListener : EffectResultCallback<InfoStickerEffect> {
    fun onProgress(sticker: InfoStickerEffect?, progress: Int, size: Long)
}

/** Download progress: progress in percent and the total length. */
typealias DownloadListener = Listener

/** How a download ended; [exception] is null on success. */
class TaskResult(val exception: EffectException?)

/** A task's failure: an error code, and the url and file type it came from where known. */
open class EffectException(val errorCode: Int, message: String? = null, cause: Throwable? = null) :
    Exception(message ?: cause?.toString() ?: "effect error $errorCode", cause) {
    var url: String? = null
        private set
    var hostIp: String? = null
        private set
    var extension: String? = null
        private set

    constructor(errorCode: Int, cause: Throwable) : this(errorCode, null, cause)

    constructor(cause: Throwable) : this(if (cause is IOException) ERROR_IO else ERROR_UNKNOWN, null, cause)

    fun setSource(url: String?, hostIp: String, extension: String?) {
        this.url = url
        this.hostIp = hostIp
        this.extension = extension
    }

    companion object {
        const val ERROR_IO = 10002
        const val ERROR_UNKNOWN = 10005
    }
}

typealias ExceptionResult = EffectException
