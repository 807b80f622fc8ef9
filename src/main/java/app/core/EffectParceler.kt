/*
 * Converts Effect objects to and from an Android Parcel for kotlinx Parcelize, one field at a
 * time. write emits each field in a fixed sequence, and create reads them back in exactly that
 * sequence. The two lists must therefore change together: adding, removing or reordering a field
 * on one side only shifts every later read onto the wrong data. Nested UrlModel and child Effect
 * values go through writeParcelable and readParcelable, and the last three fields are set after
 * the Effect is built.
 */
package app.core

import android.os.Parcel
import com.ss.ugc.effectplatform.model.Effect
import com.ss.ugc.effectplatform.model.UrlModel
import kotlinx.android.parcel.Parceler

open class EffectParceler : Parceler<Effect> {
    /**
     * flags is passed unchanged to every nested writeParcelable call.
     */
    override fun Effect.write(parcel: Parcel, flags: Int) {
        val value = this
        with(parcel) {
            writeString(value.name)
            // A string list written here may be null. On read, internalRequirements and
            // internalType turn a null into an empty list, while requirements_sec, tags, children
            // and similar lists stay null.
            writeStringList(value.internalRequirements)
            writeStringList(value.requirements_sec)
            writeString(value.hint)
            writeString(value.id)
            writeString(value.effect_id)
            writeParcelable(value.file_url, flags)
            writeParcelable(value.icon_url, flags)
            writeParcelable(value.hint_icon, flags)
            writeParcelable(value.hint_file, flags)
            writeInt(value.hint_file_format)
            writeStringList(value.internalType)
            writeStringList(value.types_sec)
            writeStringList(value.tags)
            writeString(value.tags_updated_at)
            writeStringList(value.children)
            // The child count is written first so create knows how many parcelables follow. For
            // example, two children write 2 and then two entries, and an empty list writes only 0.
            writeInt(value.child_effects.size)
            value.child_effects.forEach {
                writeParcelable(it, flags)
            }
            writeString(value.parent)
            writeInt(value.effect_type)
            writeInt(value.source)
            writeString(value.designer_id)
            writeString(value.designer_encrypted_id)
            writeString(value.device_platform)
            writeString(value.schema)
            writeStringList(value.music)
            writeString(value.extra)
            writeString(value.sdk_extra)
            writeString(value.ad_raw_data)
            writeString(value.composer_params)
            // Booleans are stored as 1 or 0 and read back with == 1, so any other int would read
            // as false.
            writeInt(if (value.is_busi) 1 else 0)
            writeString(value.iop_id)
            writeInt(if (value.is_iop) 1 else 0)
            writeString(value.resource_id)
            writeStringList(value.bind_ids)
            writeLong(value.ptime)
            writeString(value.grade_key)
            writeStringList(value.challenge)
            writeStringList(value.composerPath)
            writeString(value.zipPath)
            writeString(value.unzipPath)
            writeInt(if (value.isDownloaded) 1 else 0)
            writeString(value.panel)
            writeString(value.searchType)
            writeString(value.recId)
            writeString(value.internalModelNames)
            writeString(value.model_names_sec)
            writeString(value.original_effect_id)
            // These three go last because create assigns them as properties after the constructor
            // call, so they must stay at the end in both methods.
            writeStringList(value.requirements)
            writeStringList(value.types)
            writeString(value.model_names)
        }
    }

    /**
     * Reads each value in the same order that write used. Most strings that come back null become
     * an empty string, so a null name returns as an empty name. Fields such as parent, extra,
     * recId and original_effect_id keep null.
     */
    override fun create(parcel: Parcel): Effect {
        val effect: Effect
        with(parcel) {
            // Kotlin evaluates named arguments in the order they appear at the call site, so the
            // order of this argument list is the read order and must match write.
            effect = Effect(
                name = readString() ?: "",
                internalRequirements = parcel.createStringArrayList() ?: ArrayList(),
                requirements_sec = parcel.createStringArrayList(),
                hint = readString() ?: "",
                id = readString() ?: "",
                effect_id = readString() ?: "",
                file_url = readParcelable<UrlModel>(Effect::class.java.classLoader) as UrlModel,
                icon_url = readParcelable<UrlModel>(Effect::class.java.classLoader) as UrlModel,
                hint_icon = readParcelable<UrlModel>(Effect::class.java.classLoader) as UrlModel,
                hint_file = readParcelable<UrlModel>(Effect::class.java.classLoader) as UrlModel,
                hint_file_format = readInt(),
                internalType = parcel.createStringArrayList() ?: ArrayList(),
                types_sec = parcel.createStringArrayList(),
                tags = parcel.createStringArrayList(),
                tags_updated_at = readString() ?: "",
                children = parcel.createStringArrayList(),
                child_effects = readInt().let { size ->
                    ArrayList<Effect>(size).apply {
                        // Reads exactly the count written before the children, using Effect's
                        // class loader to resolve each nested Effect.
                        for (i in 0 until size) {
                            add(readParcelable<Effect>(Effect::class.java.classLoader) as Effect)
                        }
                    }
                },
                parent = readString(),
                effect_type = readInt(),
                source = readInt(),
                designer_id = readString() ?: "",
                designer_encrypted_id = readString() ?: "",
                device_platform = readString() ?: "",
                schema = readString() ?: "",
                music = parcel.createStringArrayList(),
                extra = readString(),
                sdk_extra = readString() ?: "",
                ad_raw_data = readString() ?: "",
                composer_params = readString() ?: "",
                is_busi = readInt() == 1,
                iop_id = readString() ?: "",
                is_iop = readInt() == 1,
                resource_id = readString() ?: "",
                bind_ids = parcel.createStringArrayList(),
                ptime = readLong(),
                grade_key = readString() ?: "",
                challenge = parcel.createStringArrayList(),
                composerPath = parcel.createStringArrayList(),
                zipPath = readString() ?: "",
                unzipPath = readString() ?: "",
                isDownloaded = readInt() == 1,
                panel = readString() ?: "",
                searchType = readString() ?: "",
                recId = readString(),
                internalModelNames = readString(),
                model_names_sec = readString(),
                original_effect_id = readString()
            )
            // Read after construction to match the final three writes, and assigned through
            // properties rather than constructor parameters.
            effect.requirements = parcel.createStringArrayList() ?: ArrayList()
            effect.types = parcel.createStringArrayList() ?: ArrayList()
            effect.model_names = readString()
        }
        return effect
    }

    /**
     * Delegates to the Parceler interface's default implementation.
     */
    override fun newArray(size: Int): Array<Effect> {
        return super.newArray(size)
    }
}
