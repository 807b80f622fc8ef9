/*
 * Network task that asks the effect service for a list of effects to preload. Besides the common
 * parameters, the request carries a JSON array of the non-blank md5 values from any
 * preloaded-effects record held in the key-value cache. The body is parsed into
 * EffectListPreloadResponse, and onSuccess completes the URLs with url_prefix and sets local paths
 * under the storage directory for the data, collection and bind_effects lists before passing the
 * result to the base class.
 */
package app.core

import com.ss.ugc.effectplatform.model.net.EffectListPreloadResponse
import com.ss.ugc.effectplatform.model.net.PreloadedEffectsRecord

class PreloadEffectListTask(
    private val effectConfig: EffectConfig,
    taskFlag: String
) : BaseNetworkTask<EffectListPreloadResponse, EffectListPreloadResponse>(
    effectConfig.network().client() as NetworkClient,
    effectConfig.jsonConverter,
    effectConfig.callbackRegistry,
    taskFlag
) {

    override fun createRequest(): HttpRequest {
        val queryParams = EffectRequestUtil.buildCommonParams(effectConfig, false)
        // md5 values of the effects already preloaded, read from the cache
        val preloadedMd5s = mutableListOf<String>()

        val recordJson =
            effectConfig.keyValueCacheHolder.get()?.getString("preloaded_effects")
        if (!(recordJson.isNullOrBlank())) {
            // A malformed record is caught by runCatching and treated as no record, so the request
            // still goes out, just without the parameter.
            val preloadedEffectsRecord = runCatching {
                effectConfig.jsonConverter?.fromJson(
                    recordJson, PreloadedEffectsRecord::class
                )
            }.getOrNull()
            preloadedEffectsRecord?.effect_list?.filter {
                it.md5.isNotBlank()
            }?.forEach {
                preloadedMd5s.add(it.md5)
            }
        }

        // The parameter is left out entirely when no md5 was collected, for example when every
        // entry in the record has a blank md5.
        if (preloadedMd5s.isNotEmpty()) {
            effectConfig.jsonConverter?.iJsonConverter?.convertObjToJson(preloadedMd5s)?.let {
                queryParams["preloaded_effects"] = it
            }
        }


        return HttpRequest(
            NetUtils.buildUrl(queryParams, effectConfig.host + effectConfig.apiAddress + "/v3/effect/preload"),
            HttpMethod.GET
        )
    }

    override fun parseResponse(jsonConverter: JsonConverter, responseString: String): EffectListPreloadResponse? {
        return jsonConverter.fromJson(responseString, EffectListPreloadResponse::class)
    }

    override fun getErrorCode(): Int {
        return 10014
    }

    override fun onSuccess(
        fetchListLocalTime: Long,
        fetchListNetWorkTime: Long,
        parseListTime: Long,
        result: EffectListPreloadResponse
    ) {
        EffectUtils.fillUrlPrefix(result.url_prefix, result.data)
        EffectUtils.fillUrlPrefix(result.url_prefix, result.collection)
        EffectUtils.fillUrlPrefix(result.url_prefix, result.bind_effects)

        EffectUtils.fillLocalPath(effectConfig.storageDir(), result.data)
        EffectUtils.fillLocalPath(effectConfig.storageDir(), result.collection)
        EffectUtils.fillLocalPath(effectConfig.storageDir(), result.bind_effects)


        // Filling runs before super.onSuccess, so the result passed on already carries prefixed
        // URLs and local paths.
        super.onSuccess(fetchListLocalTime, fetchListNetWorkTime, parseListTime, result)
    }
}
