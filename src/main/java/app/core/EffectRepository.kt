/*
 * EffectRepository turns each effect-platform request into a background task that reports back
 * through a listener: fetching effects by id or resource id, downloading one or many effects,
 * downloading provider effects and info stickers, searching, resource-list fetch and check,
 * preload info and recommended search words. Every such method follows the same steps: make a new
 * flag, register the listener under that flag in effectConfig.callbackRegistry, build an
 * EffectTask that carries the flag, commit it to effectConfig.taskManager, and return the flag to
 * the caller. The listener is registered before the commit, so it is already stored under the flag
 * when the task is handed over. Two methods run without tasks: recordPreloadedEffects merges
 * records into a JSON string in the key-value cache, and isInfoProviderEffectDownloaded maps a
 * provider effect's URL to a local file and checks whether that file exists.
 */
package app.core

import com.ss.ugc.effectplatform.model.Effect
import com.ss.ugc.effectplatform.model.ProviderEffect
import com.ss.ugc.effectplatform.model.ResourceListModel
import com.ss.ugc.effectplatform.model.net.EffectListPreloadResponse
import com.ss.ugc.effectplatform.model.net.EffectListResponse
import com.ss.ugc.effectplatform.model.net.GifProviderEffectListResponse
import com.ss.ugc.effectplatform.model.net.InfoStickerEffect
import com.ss.ugc.effectplatform.model.net.PreloadEffectModel
import com.ss.ugc.effectplatform.model.net.PreloadedEffectsRecord
import com.ss.ugc.effectplatform.model.net.RecommendSearchWordsResponse
import com.ss.ugc.effectplatform.model.net.SearchEffectResponse
import com.ss.ugc.effectplatform.model.net.SearchEffectResponseV2

/**
 * 特效仓库类
 *
 */
class EffectRepository(private val effectConfig: EffectConfig) {

    /**
     * Takes the same steps as downloadProviderEffect but has no default for the listener, so the
     * sticker path must always pass its adapter.
     */
    private fun downloadInfoProviderEffect(
        effect: ProviderEffect,
        listener: IDownloadProviderEffectProgressListener?
    ): String {
        // Used only by downloadInfoStickerEffect; the same task as downloadProviderEffect.
        val taskFlag = RequestIdGenerator.nextFlag()
        if (listener != null) {
            effectConfig.callbackRegistry.register(taskFlag, listener)
        }

        val runTask: EffectTask = DownloadProviderEffectTask(effectConfig, effect, taskFlag)
        // taskManager is nullable; when it is null nothing is committed, but the caller still gets
        // the flag and the listener stays registered under it.
        effectConfig.taskManager?.commit(runTask)
        return taskFlag
    }

    /**
     * 批量获取特效信息
     *
     * @param effectIds 需要获取的特效ids
     * @param listener  回调
     * @return 任务标识
     */
    fun fetchEffectListByEffectId(
        effectIds: List<String>?,
        extraParams: Map<String, String>?,
        listener: IEffectPlatformBaseListener<EffectListResponse>? = null
    ): String {
        // A fresh flag on each call keeps concurrent requests' listeners apart in the registry.
        val taskFlag = RequestIdGenerator.nextFlag()
        if (listener != null) {
            effectConfig.callbackRegistry.register(taskFlag, listener)
        }
        // The last argument is false here and true in fetchEffectListByResourceId; otherwise the
        // two calls build the same task.
        val fetchEffectListTask: EffectTask = FetchEffectListByIdsTask(
            effectConfig,
            effectIds,
            taskFlag,
            extraParams,
            false
        )
        effectConfig.taskManager?.commit(fetchEffectListTask)
        return taskFlag
    }

    /**
     * 下载特效素材
     *
     * @param effect   需要下载的特效
     * @param iFetchEffectListener 下载进度、下载状态监听者
     * @return 任务标识
     */
    fun fetchEffect(
        effect: Effect,
        fromCache: Boolean,
        iFetchEffectListener: IFetchEffectListener? = null
    ): String {
        // The flag is made before the id check, so even a rejected request returns a flag.
        val taskFlag = RequestIdGenerator.nextFlag()
        if (effect.id.isBlank()) {
            // A blank id fails at once, on the caller's thread; the listener is never registered
            // and no task is committed.
            iFetchEffectListener?.onFail(effect, EffectException(10014))
            return taskFlag
        }

        if (iFetchEffectListener != null) {
            effectConfig.callbackRegistry.register(taskFlag, iFetchEffectListener)
        }

        // The fromCache flag picks the task class, and the two constructors take their arguments
        // in different orders: the cache task takes the config first, DownloadEffectTask takes the
        // effect first.
        val downloadEffectTask: EffectTask =
            if (fromCache) DownloadEffectFromCacheTask(effectConfig, effect, taskFlag) else DownloadEffectTask(
                effect,
                effectConfig,
                taskFlag
            )
        effectConfig.taskManager?.commit(downloadEffectTask)

        return taskFlag
    }


    /**
     * 下载第三方特效素材
     * @param effect   需要下载的特效
     * @param listener 下载进度、下载状态监听者
     * @return 任务标识
     */
    fun downloadProviderEffect(effect: ProviderEffect, listener: IDownloadProviderEffectProgressListener? = null):String{
        val taskFlag = RequestIdGenerator.nextFlag()
        // Registers the listener and commits the task in the same order as the other methods, only
        // written on one line.
        if (listener != null) effectConfig.callbackRegistry.register(taskFlag, listener)
        val downloadEffectTask: EffectTask = DownloadProviderEffectTask(effectConfig, effect, taskFlag)
        effectConfig.taskManager?.commit(downloadEffectTask)
        return taskFlag
    }


    /**
     * 搜索特效
     *
     * @param panel    所属面板
     * @param keyword  关键字
     * @param count    期望获取数
     * @param cursor   偏移量
     * @param listener 回调
     * @return 任务标识
     */
    @Deprecated("replace with searchEffects()")
    fun searchEffect(
        panel: String,
        keyword: String,
        count: Int,
        cursor: Int,
        extraParams: Map<String, String>?,
        listener: IEffectPlatformBaseListener<SearchEffectResponse>? = null
    ): String {
        // panel, keyword, count and cursor go to the task unchanged; this method does not check
        // them.
        val taskFlag = RequestIdGenerator.nextFlag()
        if (listener != null) {
            effectConfig.callbackRegistry.register(taskFlag, listener)
        }
        val searchEffectTask: EffectTask =
            SearchEffectTask(
                effectConfig,
                panel,
                keyword,
                count,
                cursor,
                extraParams,
                taskFlag
            )
        effectConfig.taskManager?.commit(searchEffectTask)
        return taskFlag
    }


    /**
     *
     * 根据giphyIds获取特效信息
     *
     *
     * @param giphyIds  giphyIds 需要获取的giphyIds
     * @param giphyType giphy类型
     * @param extraParams 其他参数
     * @param listener  回调
     * @return 任务标识
     */
    fun fetchProviderEffectsByGiphyIds(
        giphyIds: String,
        giphyType: String? = null,
        extraParams: Map<String, String>? = null,
        downloadAfterFetch: Boolean = false,
        listener: IEffectPlatformBaseListener<GifProviderEffectListResponse>?
    ): String {
        val taskFlag = RequestIdGenerator.nextFlag()
        if (listener != null) {
            effectConfig.callbackRegistry.register(taskFlag, listener)
        }
        // This task takes the flag as its second argument, unlike most tasks here. giphyIds is one
        // string, and downloadAfterFetch is passed on as given.
        val fetchEffectListTask: EffectTask = FetchProviderEffectsByGiphyIdsTask(
            effectConfig,
            taskFlag,
            giphyIds,
            giphyType,
            extraParams,
            downloadAfterFetch
        )
        effectConfig.taskManager?.commit(fetchEffectListTask)
        return taskFlag
    }

    /**
     * 根据资源id获取特效信息
     *
     * @param resourceIds 需要获取的特效ids
     * @param listener    回调
     * @return 任务标识
     */
    fun fetchEffectListByResourceId(
        resourceIds: List<String>?,
        extraParams: Map<String, String>?,
        listener: IEffectPlatformBaseListener<EffectListResponse>? = null
    ): String {
        val taskFlag = RequestIdGenerator.nextFlag()
        if (listener != null) {
            effectConfig.callbackRegistry.register(taskFlag, listener)
        }
        // true here is the only thing that makes the task treat the list as resource ids rather
        // than effect ids.
        val fetchEffectListTask: EffectTask = FetchEffectListByIdsTask(
            effectConfig,
            resourceIds,
            taskFlag,
            extraParams,
            true
        )
        effectConfig.taskManager?.commit(fetchEffectListTask)
        return taskFlag
    }

    /**
     * 批量下载特效素材
     *
     * @param effectList   需要下载的特效
     * @param extra        下载附加参数
     * @param listListener 下载进度、下载状态监听者
     * @return 任务标识
     */
    fun fetchEffectList(
        effectList: List<Effect>,
        extra: DownloadEffectExtra?,
        listListener: IEffectPlatformBaseListener<List<Effect>>? = null
    ): String {
        val taskFlag = RequestIdGenerator.nextFlag()
        if (listListener != null) {
            effectConfig.callbackRegistry.register(taskFlag, listListener)
        }
        // One flag covers the whole batch.
        val fetchEffectListTask: EffectTask = DownloadEffectListTask(
            effectConfig,
            effectList,
            taskFlag,
            extra
        )
        // Progress and the final result for every effect in the list come back under the single
        // flag returned below.
        effectConfig.taskManager?.commit(fetchEffectListTask)
        return taskFlag
    }

    /**
     * 搜索特效2
     *
     * @param searchId 搜索词ID，若为按类型搜索的下一页，搜索ID与第一次搜索的ID相同；若非按类型搜索的下一页或者是新的搜索，参数为空
     * @param keyword  关键字
     * @param count    期望获取数
     * @param cursor   偏移量
     * @param listener 回调
     * @return 任务标识
     */
    fun searchEffects(
        searchId: String,
        keyword: String,
        count: Int,
        cursor: Int,
        extraParams: Map<String, String>?,
        listener: IEffectPlatformBaseListener<SearchEffectResponseV2>? = null
    ): String {
        val taskFlag = RequestIdGenerator.nextFlag()
        if (listener != null) {
            effectConfig.callbackRegistry.register(taskFlag, listener)
        }
        // searchId is passed as given; keeping it the same across pages is up to the caller.
        val task: EffectTask =
            SearchEffectV2Task(
                effectConfig,
                searchId,
                keyword,
                count,
                cursor,
                extraParams,
                taskFlag
            )
        effectConfig.taskManager?.commit(task)
        return taskFlag
    }

    /**
     * 批量获取特效信息
     *
     * @param effectIds 需要获取的特效ids
     * @param listener  回调
     * @return 任务标识
     */
    fun fetchEffectListById(
        effectIds: List<String>?,
        extraParams: Map<String, String>?,
        listener: IEffectPlatformBaseListener<List<Effect>>? = null
    ): String {
        val taskFlag = RequestIdGenerator.nextFlag()
        if (listener != null) {
            effectConfig.callbackRegistry.register(taskFlag, listener)
        }
        // Uses FetchEffectListTask, not FetchEffectListByIdsTask, so the listener receives a plain
        // List<Effect> and not an EffectListResponse.
        val fetchEffectListTask: EffectTask =
            FetchEffectListTask(
                effectConfig,
                effectIds,
                taskFlag,
                extraParams
            )
        effectConfig.taskManager?.commit(fetchEffectListTask)
        return taskFlag
    }

    /**
     * Same signature and listener type as checkResourceList; only the task class differs.
     */
    fun fetchResourceList(
        extraParams: Map<String, String>?,
        listener: IEffectPlatformBaseListener<ResourceListModel>?
    ): String {
        val taskFlag = RequestIdGenerator.nextFlag()
        if (listener != null) {
            effectConfig.callbackRegistry.register(taskFlag, listener)
        }
        val fetchListTask: EffectTask =
            FetchResourceListTask(effectConfig, taskFlag, extraParams)
        effectConfig.taskManager?.commit(fetchListTask)
        return taskFlag
    }

    /**
     * Mirrors fetchResourceList but commits CheckResourceListTask.
     */
    fun checkResourceList(
        extraParams: Map<String, String>?,
        listener: IEffectPlatformBaseListener<ResourceListModel>?
    ): String {
        val taskFlag = RequestIdGenerator.nextFlag()
        if (listener != null) {
            effectConfig.callbackRegistry.register(taskFlag, listener)
        }
        val checkListTask: EffectTask =
            CheckResourceListTask(effectConfig, taskFlag, extraParams)
        effectConfig.taskManager?.commit(checkListTask)
        return taskFlag
    }

    /**
     * 预缓存特效信息
     *
     * @param listener 回调
     * @return 任务标识
     */
    fun preFetchEffectInfo(
        listener: IEffectPlatformBaseListener<EffectListPreloadResponse>? = null
    ): String {
        // Takes no request data; everything the task needs comes from effectConfig.
        val taskFlag = RequestIdGenerator.nextFlag()
        if (listener != null) {
            effectConfig.callbackRegistry.register(taskFlag, listener)
        }
        val fetchEffectListTask: EffectTask =
            FetchPreloadEffectInfoTask(effectConfig, taskFlag)
        effectConfig.taskManager?.commit(fetchEffectListTask)
        return taskFlag
    }

    /**
     * 获取推荐搜索预置词
     *
     * @param listener 回调
     * @return 任务标识
     */
    fun recommendSearchWords(
        listener: IEffectPlatformBaseListener<RecommendSearchWordsResponse>? = null
    ): String {
        val taskFlag = RequestIdGenerator.nextFlag()
        if (listener != null) {
            effectConfig.callbackRegistry.register(taskFlag, listener)
        }
        // As with preFetchEffectInfo, the task is built from the config and the flag alone.
        val task: EffectTask = RecommendSearchWordsTask(effectConfig, taskFlag)
        effectConfig.taskManager?.commit(task)
        return taskFlag
    }


    /**
     * 下载贴纸，按贴纸来源下载 loki 特效或第三方特效
     *
     * @param sticker  需要下载的贴纸
     * @param listener 下载进度、下载状态监听者
     */
    fun downloadInfoStickerEffect(
        sticker: InfoStickerEffect,
        listener: IDownloadInfoStickerEffectProgressListener?
    ) {
        // The method returns nothing, so in none of the branches does the caller get the inner
        // task's flag.
        when (sticker.source) {
            // loki 特效
            1 -> {
                // Always downloads without the cache. The adapter passed here is never null, so
                // fetchEffect registers it even when listener is null, and callbacks are then
                // dropped by the ?. calls.
                fetchEffect(
                    sticker.loki_effect,
                    false,
                    object : IFetchEffectListener {
                        // The start event is not passed on to the sticker listener.
                        override fun onStart(effect: Effect?) {}

                        override fun onProgress(effect: Effect?, progress: Int, size: Long) {
                            // The inner effect is ignored; progress is reported against the outer
                            // sticker.
                            listener?.onProgress(sticker, progress, size)
                        }

                        override fun onFail(effect: Effect?, exception: EffectException) {
                            listener?.onFail(sticker, exception)
                        }

                        override fun onSuccess(effect: Effect?) {
                            listener?.onSuccess(sticker)
                        }
                    }
                )

            }
            // 第三方特效
            2 -> {
                // Goes through the private helper, which has no default listener parameter, with
                // an adapter that maps provider-effect callbacks onto the sticker.
                downloadInfoProviderEffect(
                    sticker.sticker,
                    object : IDownloadProviderEffectProgressListener {
                        override fun onProgress(
                            effect: ProviderEffect?,
                            progress: Int,
                            size: Long
                        ) {
                            listener?.onProgress(sticker, progress, size)
                        }

                        // The downloaded ProviderEffect in response is dropped; only the sticker
                        // is reported.
                        override fun onSuccess(response: ProviderEffect) {
                            listener?.onSuccess(sticker)
                        }

                        override fun onFail(
                            effect: ProviderEffect?,
                            exception: EffectException
                        ) {
                            listener?.onFail(sticker, exception)
                        }
                    }
                )
            }
            else -> {
                // An unknown source fails at once, on the caller's thread, without making a flag
                // or committing a task.
                listener?.onFail(
                    sticker,
                    EffectException(IllegalArgumentException("sticker source illegal"))
                )
            }
        }
    }

    /**
     * 把预下载的特效记录到本地
     *
     * @param effectList  预下载的特效列表
     * @param idWhiteList 已有记录中只保留id在此列表内的特效
     */
    fun recordPreloadedEffects(effectList: List<PreloadEffectModel>, idWhiteList: List<String>) {
        // If the holder gives no cache, json is null and the code below starts from an empty
        // record.
        val cache = effectConfig.keyValueCacheHolder.get()
        val json = cache?.getString("preloaded_effects")

        // A parse error from fromJson is caught, and the code falls back to a new empty record, so
        // an unreadable stored value is replaced rather than merged.
        val preloadedEffectsRecord = kotlin.runCatching {
            if (json.isNullOrBlank()) {
                null
            } else {
                effectConfig.jsonConverter?.fromJson(json, PreloadedEffectsRecord::class)
            }
        }.getOrNull()?.apply {
            // Only a non-empty stored list is filtered. For example, stored ids [a, b] with a
            // whitelist of [b] leave [b]. An empty stored list is kept as it is, and a null list
            // fails the takeIf below, which swaps in a new record.
            this.effect_list.takeUnless { it.isNullOrEmpty() }?.let {
                this.effect_list = it.filter { idWhiteList.contains(it.effect_id) }.toMutableList()
            }
        }?.takeIf { it.effect_list != null } ?: PreloadedEffectsRecord(ArrayList())

        // New entries are appended without removing duplicates, so an id already kept by the
        // whitelist and also present in effectList ends up in the list twice.
        preloadedEffectsRecord.effect_list?.addAll(effectList)

        // Any error from toJson or putString is caught and dropped. With no jsonConverter,
        // recordJson is null and nothing is written.
        kotlin.runCatching {
            val recordJson: String? =
                effectConfig.jsonConverter?.toJson(
                    preloadedEffectsRecord,
                    PreloadedEffectsRecord::class
                )
            recordJson?.let {
                // The cache is fetched again here, not reused from above; if it is now null, the
                // write is skipped.
                effectConfig.keyValueCacheHolder.get()?.putString("preloaded_effects", it)
            }
        }
    }

    /**
     * 检测第三方特效是否已经下载
     *
     * @param effect 检测的第三方特效
     * @return 是否已下载
     */
    internal fun isInfoProviderEffectDownloaded(effect: ProviderEffect): Boolean {
        // Only URL paths are remapped; any other path is checked on disk as it is.
        if (UrlChecker.isUrl(effect.path)) {
            val urlPath = EffectPathResolver.resolvePath(effect)
            var extension = ""
            // indexOf gives -1 when there is no match, and 0 when urlPath is null. Both fail the
            // test below, so extension stays empty and the local name has no extension.
            val firstSlash = urlPath?.indexOf("/") ?: 0
            val firstDot = urlPath?.indexOf(".") ?: 0
            // The extension is kept only if some text comes before the first slash and the first
            // dot comes after it. For "cache/a.gif", firstSlash is 5 and firstDot is 7, so the
            // extension is ".gif". A path that starts with "/" fails this test.
            if (1 <= firstSlash && firstDot > firstSlash) {
                // The substring keeps the dot and everything after it. For "a/b.tar.gz",
                // firstSlash is 1 and firstDot is 3, so the extension is ".tar.gz". For
                // "x.y/z.gif", the first dot comes before the slash, so no extension is kept.
                extension = urlPath?.substring(firstDot, urlPath.length) ?: ""
            }
            // This overwrites effect.path on the caller's object, so after this check the effect
            // holds the local path instead of the URL.
            effect.path =
                effectConfig.pathPrefix + FileUtils.getEffectDirectory() + effect.id + extension
        }
        // The result comes from the rewritten local path for URL effects, and from the original
        // path for all others.
        return FileUtils.exists(effect.path)
    }
}
