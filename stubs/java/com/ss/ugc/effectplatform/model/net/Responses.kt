// Stand-in for the effect platform SDK (com.ss.ugc.effectplatform): its server response models.
package com.ss.ugc.effectplatform.model.net

import com.ss.ugc.effectplatform.model.Effect
import com.ss.ugc.effectplatform.model.ProviderEffect

class EffectListResponse(
    var data: List<Effect> = ArrayList(),
    var url_prefix: List<String> = ArrayList(),
    var collection: List<Effect> = ArrayList(),
    var bind_effects: List<Effect> = ArrayList()
)

/** The preload answer has the same fields as an effect list. */
typealias EffectListPreloadResponse = EffectListResponse

class GifProviderEffectListResponse(var data: List<ProviderEffect> = ArrayList())

/** A sticker from the effect platform (source 1, [loki_effect]) or a third party (source 2, [sticker]). */
class InfoStickerEffect(
    var source: Int = 0,
    var loki_effect: Effect = Effect(),
    var sticker: ProviderEffect = ProviderEffect()
)

class PreloadEffectModel(var effect_id: String = "", var md5: String = "")

class PreloadedEffectsRecord(var effect_list: MutableList<PreloadEffectModel>? = null)

class RecommendSearchWordsResponse(var data: List<String> = ArrayList())

open class SearchEffectResponse(
    var data: List<Effect> = ArrayList(),
    var url_prefix: List<String> = ArrayList(),
    var cursor: Int = 0,
    var has_more: Boolean = false
)

class SearchEffectResponseV2(var search_id: String = "") : SearchEffectResponse()
