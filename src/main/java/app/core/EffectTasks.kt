/*
 * Calls the effect server and downloads effect zips. Each fetch task hands EffectApiTask its
 * endpoint path, response class and query params. On success, effect lists get server url prefixes
 * and local zip/unzip paths before the result goes to deliver. The download tasks take the first
 * file url and write the zip through EffectWriteDisk. They unpack it into unzipPath and report to
 * the callback registry under the task id. The batch task calls the same download() for each
 * effect without a progress listener.
 */
package app.core

import com.ss.ugc.effectplatform.model.Effect
import com.ss.ugc.effectplatform.model.ResourceListModel
import com.ss.ugc.effectplatform.model.net.EffectListResponse
import com.ss.ugc.effectplatform.model.net.GifProviderEffectListResponse
import com.ss.ugc.effectplatform.model.net.RecommendSearchWordsResponse
import com.ss.ugc.effectplatform.model.net.SearchEffectResponse
import com.ss.ugc.effectplatform.model.net.SearchEffectResponseV2
import java.net.HttpURLConnection

typealias FetchPreloadEffectInfoTask = PreloadEffectListTask

/** Effects by effect id, or by resource id when [byResourceId]; reports the whole response. */
open class FetchEffectListByIdsTask(
    config: EffectConfig,
    ids: List<String>?,
    taskFlag: String,
    extraParams: Map<String, String>?,
    byResourceId: Boolean
) : EffectApiTask<EffectListResponse>(
    config, taskFlag, "/v3/effect/list", EffectListResponse::class,
    extraParams.orEmpty() + ((if (byResourceId) "resource_ids" else "effect_ids") to ids.orEmpty().joinToString(","))
) {
    /**
     * Kotlin's map plus lets the right side win, so ids ["1","2"] are always sent as
     * effect_ids=1,2 even if extraParams holds that key. Url prefixes are filled before local
     * paths, and fillLocalPath marks an effect downloaded when its unzip directory already exists.
     */
    override fun onSuccess(fetchListLocalTime: Long, fetchListNetWorkTime: Long, parseListTime: Long, result: EffectListResponse) {
        EffectUtils.fillUrlPrefix(result.url_prefix, result.data)
        EffectUtils.fillLocalPath(config.storageDir(), result.data)
        deliver(resultOf(result))
    }

    /**
     * Chooses what deliver receives; here it is the whole response.
     */
    protected open fun resultOf(response: EffectListResponse): Any = response
}

/** Effects by effect id; reports the list of effects. */
class FetchEffectListTask(config: EffectConfig, ids: List<String>?, taskFlag: String, extraParams: Map<String, String>?) :
    FetchEffectListByIdsTask(config, ids, taskFlag, extraParams, false) {
    /**
     * Passes on only response.data, so this task reports the effect list rather than the wrapper.
     */
    override fun resultOf(response: EffectListResponse): Any = response.data
}

/**
 * panel, keyword, count and cursor override same-named keys in extraParams; count 20 and cursor 0
 * are sent as "20" and "0".
 */
class SearchEffectTask(
    config: EffectConfig, panel: String, keyword: String, count: Int, cursor: Int,
    extraParams: Map<String, String>?, taskFlag: String
) : EffectApiTask<SearchEffectResponse>(
    config, taskFlag, "/v3/effect/search", SearchEffectResponse::class,
    extraParams.orEmpty() + mapOf("panel" to panel, "keyword" to keyword, "count" to "$count", "cursor" to "$cursor")
) {
    override fun onSuccess(fetchListLocalTime: Long, fetchListNetWorkTime: Long, parseListTime: Long, result: SearchEffectResponse) {
        EffectUtils.fillUrlPrefix(result.url_prefix, result.data)
        EffectUtils.fillLocalPath(config.storageDir(), result.data)
        deliver(result)
    }
}

/** A search where a next page of a type search passes the first search's [searchId]. */
class SearchEffectV2Task(
    config: EffectConfig, searchId: String, keyword: String, count: Int, cursor: Int,
    extraParams: Map<String, String>?, taskFlag: String
) : EffectApiTask<SearchEffectResponseV2>(
    config, taskFlag, "/v3/effect/search/v2", SearchEffectResponseV2::class,
    extraParams.orEmpty() + mapOf("search_id" to searchId, "keyword" to keyword, "count" to "$count", "cursor" to "$cursor")
) {
    /**
     * Handles the result the same way as the v1 search, so both kinds of result carry filled urls
     * and local paths.
     */
    override fun onSuccess(fetchListLocalTime: Long, fetchListNetWorkTime: Long, parseListTime: Long, result: SearchEffectResponseV2) {
        EffectUtils.fillUrlPrefix(result.url_prefix, result.data)
        EffectUtils.fillLocalPath(config.storageDir(), result.data)
        deliver(result)
    }
}

/** Giphy effects by id; with [downloadAfterFetch] each one is downloaded before the answer is reported. */
class FetchProviderEffectsByGiphyIdsTask(
    config: EffectConfig, taskFlag: String, giphyIds: String, giphyType: String?,
    extraParams: Map<String, String>?, private val downloadAfterFetch: Boolean
) : EffectApiTask<GifProviderEffectListResponse>(
    config, taskFlag, "/v3/provider/effects", GifProviderEffectListResponse::class,
    extraParams.orEmpty() + ("ids" to giphyIds) + (giphyType?.let { mapOf("type" to it) } ?: emptyMap())
) {
    // Each download runs synchronously through run() before deliver, with a fresh flag from
    // RequestIdGenerator ("1", "2", … since its counter starts at 0).
    override fun onSuccess(fetchListLocalTime: Long, fetchListNetWorkTime: Long, parseListTime: Long, result: GifProviderEffectListResponse) {
        if (downloadAfterFetch) {
            result.data.forEach { DownloadProviderEffectTask(config, it, RequestIdGenerator.nextFlag()).run() }
        }
        deliver(result)
    }
}

/**
 * The path parameter lets CheckResourceListTask reuse this request shape against
 * /v3/resource/check.
 */
open class FetchResourceListTask(
    config: EffectConfig, taskFlag: String, extraParams: Map<String, String>?, path: String = "/v3/resource/list"
) : EffectApiTask<ResourceListModel>(config, taskFlag, path, ResourceListModel::class, extraParams)

class CheckResourceListTask(config: EffectConfig, taskFlag: String, extraParams: Map<String, String>?) :
    FetchResourceListTask(config, taskFlag, extraParams, "/v3/resource/check")

/**
 * Sends no extra params beyond what EffectApiTask adds.
 */
class RecommendSearchWordsTask(config: EffectConfig, taskFlag: String) : EffectApiTask<RecommendSearchWordsResponse>(
    config, taskFlag, "/v3/effect/search/recommend_words", RecommendSearchWordsResponse::class
)

/** Downloads an effect's zip to effect.zipPath and unpacks it into effect.unzipPath. */
open class DownloadEffectTask(
    protected val effect: Effect,
    private val config: EffectConfig,
    taskFlag: String
) : BaseTask(taskFlag) {

    /**
     * Every event is posted through enqueue, and the callback is looked up again by taskId each
     * time. The result goes through the registry's succeed or fail, not through the callback
     * directly.
     */
    protected val listener: DownloadListener = object : Listener {
        override fun onStart() = enqueue { callback()?.onStart(effect) }

        override fun onProgress(progress: Int, total: Long) = enqueue { callback()?.onProgress(effect, progress, total) }

        override fun onResult(result: TaskResult) = enqueue {
            val exception = result.exception
            if (exception == null) config.callbackRegistry.succeed(taskId, effect)
            else config.callbackRegistry.fail(taskId, effect, exception)
        }
    }

    /**
     * Null when nothing is registered for taskId or it is not a FetchEffectCallback; onStart and
     * onProgress are then skipped.
     */
    private fun callback() = config.callbackRegistry[taskId] as? FetchEffectCallback

    /**
     * onStart, the blocking download and onResult happen in this order on the calling thread; a
     * null exception means success.
     */
    override fun execute() {
        listener.onStart()
        listener.onResult(TaskResult(download(listener)))
    }

    /**
     * Removes the task's registry entry, posted through enqueue like the other callback work.
     */
    override fun onCancel() {
        enqueue { config.callbackRegistry.remove(taskId) }
    }

    /** Returns null once the effect is unpacked, else the failure. */
    fun download(progress: DownloadListener?): EffectException? {
        // Only the first url is tried; an empty url list fails with 10014 before anything touches
        // the disk.
        val url = effect.file_url.url_list.firstOrNull() ?: return EffectException(10014, "no url for effect ${effect.id}")
        return try {
            // Fills paths that are still blank; for id "x" they become <storageDir>/x.zip and
            // <storageDir>/x.
            if (effect.zipPath.isEmpty() || effect.unzipPath.isEmpty()) EffectUtils.fillLocalPath(config.storageDir(), listOf(effect))
            // A missing client gives a null response, which is treated like a non-200 answer.
            val response = config.network().client()?.execute(HttpRequest(url, HttpMethod.GET))
            // Any status but 200 (206 or 304 too) is reported as 400 after the body is closed.
            if (response == null || response.statusCode != HttpURLConnection.HTTP_OK) {
                response?.body?.close()
                return EffectException(HttpURLConnection.HTTP_BAD_REQUEST, "download failed: $url")
            }
            // use closes the body stream; a null body reads as empty. A null path from the writer
            // fails with 10012.
            val zip = ResponseStream(response.body).use { EffectWriteDisk(effect).execWrite(it, response.contentLength, progress) }
                ?: return EffectException(10012, "cannot write ${effect.zipPath}")
            // Clears the old unpacked directory so files from an earlier unpack don't remain mixed
            // in.
            FileUtils.delete(effect.unzipPath)
            FileUtils.unzip(zip, effect.unzipPath)
            // Set only after unzip returns, so a failed unpack leaves the flag unchanged.
            effect.isDownloaded = true
            null
        } catch (e: Exception) {
            // Also catches the IOException from FileUtils.unzip for an entry outside the target
            // directory; "…/a.zip?t=1" records extension "zip".
            EffectException(e).apply { setSource(url, "", MimeTypes.DEFAULT.extensionOf(url)) }
        }
    }
}

/** Reports an effect already unpacked at once; downloads it otherwise. */
class DownloadEffectFromCacheTask(config: EffectConfig, effect: Effect, taskFlag: String) :
    DownloadEffectTask(effect, config, taskFlag) {
    override fun execute() {
        // An empty unzipPath means the paths were never filled, so the full download runs.
        if (effect.unzipPath.isNotEmpty() && FileUtils.exists(effect.unzipPath)) {
            effect.isDownloaded = true
            // A cache hit skips onStart and progress and reports only the result.
            listener.onResult(TaskResult(null))
        } else {
            super.execute()
        }
    }
}

/** Options for a batch download. */
class DownloadEffectExtra

/** Downloads each effect in turn; the first failure ends the batch and is reported. */
class DownloadEffectListTask(
    private val config: EffectConfig,
    private val effects: List<Effect>,
    taskFlag: String,
    @Suppress("UNUSED_PARAMETER") extra: DownloadEffectExtra?
) : BaseTask(taskFlag) {
    override fun execute() {
        for (effect in effects) {
            // Cancellation is checked only between effects, so a download already under way
            // finishes.
            if (isCancelled()) return
            // download() is called directly with the batch's taskId, so the inner task's listener
            // never fires.
            val exception = DownloadEffectTask(effect, config, taskId).download(null)
            if (exception != null) {
                // Reports the whole list with the first error; effects unpacked before it stay on
                // disk.
                enqueue { config.callbackRegistry.fail(taskId, effects, exception) }
                return
            }
        }
        // Reached when every effect succeeds, and at once for an empty list.
        enqueue { config.callbackRegistry.succeed(taskId, effects) }
    }

    override fun onCancel() {
        enqueue { config.callbackRegistry.remove(taskId) }
    }
}
