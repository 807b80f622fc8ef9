// Stand-in for the effect platform SDK (com.ss.ugc.effectplatform): its Effect model, parcelled by app.core.EffectParceler.
package com.ss.ugc.effectplatform.model

import android.os.Parcel
import android.os.Parcelable
import app.core.EffectParceler

open class Effect(
    var name: String = "",
    var internalRequirements: List<String> = ArrayList(),
    var requirements_sec: List<String>? = null,
    var hint: String = "",
    var id: String = "",
    var effect_id: String = "",
    var file_url: UrlModel = UrlModel(),
    var icon_url: UrlModel = UrlModel(),
    var hint_icon: UrlModel = UrlModel(),
    var hint_file: UrlModel = UrlModel(),
    var hint_file_format: Int = 0,
    var internalType: List<String> = ArrayList(),
    var types_sec: List<String>? = null,
    var tags: List<String>? = null,
    var tags_updated_at: String = "",
    var children: List<String>? = null,
    var child_effects: List<Effect> = ArrayList(),
    var parent: String? = null,
    var effect_type: Int = 0,
    var source: Int = 0,
    var designer_id: String = "",
    var designer_encrypted_id: String = "",
    var device_platform: String = "",
    var schema: String = "",
    var music: List<String>? = null,
    var extra: String? = null,
    var sdk_extra: String = "",
    var ad_raw_data: String = "",
    var composer_params: String = "",
    var is_busi: Boolean = false,
    var iop_id: String = "",
    var is_iop: Boolean = false,
    var resource_id: String = "",
    var bind_ids: List<String>? = null,
    var ptime: Long = 0,
    var grade_key: String = "",
    var challenge: List<String>? = null,
    var composerPath: List<String>? = null,
    var zipPath: String = "",
    var unzipPath: String = "",
    var isDownloaded: Boolean = false,
    var panel: String = "",
    var searchType: String = "",
    var recId: String? = null,
    var internalModelNames: String? = null,
    var model_names_sec: String? = null,
    var original_effect_id: String? = null
) : Parcelable {
    var requirements: List<String> = ArrayList()
    var types: List<String> = ArrayList()
    var model_names: String? = null

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(PARCELER) { write(dest, flags) }

    companion object {
        private val PARCELER = EffectParceler()

        @JvmField
        val CREATOR = object : Parcelable.Creator<Effect> {
            override fun createFromParcel(source: Parcel): Effect = PARCELER.create(source)

            override fun newArray(size: Int): Array<Effect?> = arrayOfNulls(size)
        }
    }
}

/** A file on the server: its uri and the full urls built from the response's url prefixes. */
class UrlModel(var uri: String? = null, var url_list: List<String> = ArrayList()) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uri)
        dest.writeStringList(url_list)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UrlModel> {
            override fun createFromParcel(source: Parcel) =
                UrlModel(source.readString(), source.createStringArrayList() ?: ArrayList())

            override fun newArray(size: Int): Array<UrlModel?> = arrayOfNulls(size)
        }
    }
}

/** A third-party (giphy) effect; [path] is its local file once downloaded. */
class ProviderEffect(
    var id: String = "",
    var title: String? = null,
    var sticker: StickerBean? = null,
    var path: String? = null
) {
    class StickerBean(var url: String? = null)
}

class ResourceListModel(
    var resource_list: List<ResourceListBean> = ArrayList(),
    var url_prefix: List<String> = ArrayList()
) {
    class ResourceListBean(var name: String = "", var md5: String = "", var file_url: UrlModel = UrlModel())
}
