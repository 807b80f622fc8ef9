package app.core.example

import app.core.EffectConfig
import app.core.EffectException
import app.core.EffectRepository
import app.core.IEffectPlatformBaseListener
import app.core.IFetchEffectListener
import app.core.IJsonConverter
import app.core.JsonConverter
import com.google.gson.Gson
import com.ss.ugc.effectplatform.model.Effect

/** IJsonConverter on Gson. */
class GsonJsonConverter(private val gson: Gson = Gson()) : IJsonConverter {
    override fun <T> convertJsonToObj(json: String, cls: Class<T>): T = gson.fromJson(json, cls)

    override fun convertObjToJson(obj: Any): String? = gson.toJson(obj)
}

/**
 * Fetches effects by id from the effect server at [host] and downloads the first one into
 * "<dir>/effect/<id>". With the stand-in server (java stubs/effect-server/effectserver/EffectServer.java)
 * on this machine, host is http://localhost:8090. Callbacks arrive on the main thread.
 */
object EffectExample {
    fun fetchAndDownload(host: String, dir: String, ids: List<String>, listener: IFetchEffectListener): String {
        val config = EffectConfig(host = host, pathPrefix = dir.trimEnd('/') + "/", jsonConverter = JsonConverter(GsonJsonConverter()))
        val repository = EffectRepository(config)
        return repository.fetchEffectListById(ids, null, object : IEffectPlatformBaseListener<List<Effect>> {
            override fun onSuccess(response: List<Effect>) {
                val effect = response.firstOrNull()
                if (effect == null) listener.onFail(null, EffectException(10014, "no effect for $ids"))
                else repository.fetchEffect(effect, false, listener)
            }

            override fun onFail(failedResponse: List<Effect>?, exception: EffectException) {
                listener.onFail(null, exception)
            }
        })
    }
}
