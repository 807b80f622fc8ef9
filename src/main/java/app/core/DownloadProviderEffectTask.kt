/*
 * Downloads a provider effect's file over HTTP to a local path, retrying up to the configured
 * count. It reports progress, success or failure to the callback registered under the task flag.
 * execute resolves the URL and fills in a default .gif path when needed. It then calls download,
 * which returns null on success or an ExceptionResult on failure. Every callback runs through
 * enqueue, and success, failure and cancel each remove the registry entry afterwards.
 */
package app.core

import com.ss.ugc.effectplatform.model.ProviderEffect
import java.net.HttpURLConnection

class DownloadProviderEffectTask(
    private val effectConfig: EffectConfig,
    private val effect: ProviderEffect,
    private val taskFlag: String
) : BaseTask(taskFlag) {

    override fun execute() {
        val maxAttempts = effectConfig.retryCount()
        // An effect whose URL cannot be resolved ends the task without enqueuing any callback.
        val effectUrl = UrlResolver.DEFAULT.resolve(effect) ?: run {
            return
        }
        // set once the target path is prepared, kept across retries
        var url: String? = null
        // If retryCount is zero or less the loop never runs and no callback fires.
        for (attempt in 0 until maxAttempts) {
            // Cancellation is checked only between attempts, and breaking here sends no callback.
            if (isCancelled()) break
            try {
                if (PathChecks.DEFAULT.needsDefaultPath(effect.path)) {
                    effect.path =
                        effectConfig.storageDir() + FileHelper.DEFAULT.separator() + effect.id + ".gif"
                }
                url = effectUrl
                val result = download(effectUrl, effect.path)
                if (result == null) {
                    onSuccess(effect)
                    return
                }
                // Failures before the last attempt are dropped and the loop retries. For example,
                // with 3 attempts only a failure at attempt 2 reaches onFail.
                if (attempt == maxAttempts - 1) {
                    onFail(result)
                    return
                }
            } catch (e: Exception) {
                if (attempt == maxAttempts - 1) {
                    val exceptionResult = ExceptionResult(e)
                    // url is still null if the exception came before it was assigned, so the
                    // source then carries no URL or extension.
                    exceptionResult.setSource(url, "", url?.let { MimeTypes.DEFAULT.extensionOf(it) })
                    onFail(
                        exceptionResult)
                    return
                }
            }
        }
    }

    private fun download(url: String, savePath: String?): ExceptionResult? {
        // no target path
        if (savePath == null) return ExceptionResult(10014)
        val request = HttpRequest(url, HttpMethod.GET)
        val client = effectConfig.network().client()
        val response = client?.execute(request)

        // A null client, a null response or any non-200 status is reported as 400, not as the real
        // status.
        if (response == null || response.statusCode != HttpURLConnection.HTTP_OK) {
            response?.body?.close()
            return ExceptionResult(HttpURLConnection.HTTP_BAD_REQUEST)
        }

        val inputStream = ResponseStream(response.body)

        // output file could not be created
        val output = FileHelper.DEFAULT.createOutput(savePath)
            ?: run {
                inputStream.close()
                return ExceptionResult(10012)
            }

        // The response's content length is passed on as the total for each progress report.
        FileOps.DEFAULT.copy(inputStream, output, response.contentLength) { progress, total ->
            onProgress(progress, total)
        }
        return null
    }


    override fun onCancel() {
        enqueue {
            effectConfig.callbackRegistry.remove(taskFlag)
        }
    }

    private fun onProgress(progress: Int, total: Long) {
        // The safe cast skips progress updates when the registered callback is not a
        // ProviderEffectCallback.
        enqueue {
            (effectConfig.callbackRegistry[taskFlag] as? ProviderEffectCallback)?.onProgress(
                effect,
                progress,
                total
            )
        }
    }

    private fun onSuccess(data: ProviderEffect) {
        enqueue {
            effectConfig.callbackRegistry[taskFlag]?.onSuccess(data)
            effectConfig.callbackRegistry.remove(taskFlag)
        }
    }

    private fun onFail(e: ExceptionResult) {
        enqueue {
            effectConfig.callbackRegistry[taskFlag]?.onFail(
                effect,
                e
            )
            effectConfig.callbackRegistry.remove(taskFlag)
        }
    }
}
