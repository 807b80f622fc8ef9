/*
 * Extends the Effect result callback with start and progress notifications, each given the effect.
 */
package app.core

import com.ss.ugc.effectplatform.model.Effect

interface FetchEffectCallback : EffectResultCallback<Effect?> {

    fun onStart(effect: Effect?)

    fun onProgress(effect: Effect?, progress: Int, totalSize: Long)

}
