/*
 * Writes a downloaded effect zip stream into the cache that owns the effect's zip path, returning
 * the stored path or null.
 */
package app.core

import bytekn.foundation.io.file.FileInputStream
import com.ss.ugc.effectplatform.model.Effect

class EffectWriteDisk(
    val effect: Effect
) : IWriteDisk {

    /**
     * Adapts the optional listener to the (Int, Long) progress function the streaming cache
     * expects; a null listener ignores progress.
     */
    private class ProgressForwarder(
        private val listener: DownloadListener?
    ) : (Int, Long) -> Unit {
        override fun invoke(progress: Int, total: Long) {
            listener?.onProgress(progress, total)
        }
    }

    override fun execWrite(
        inputStream: FileInputStream,
        contentLength: Long,
        listener: DownloadListener?
    ): String? {
        // A zip path that cannot be resolved yields null without reading the stream.
        val zipPath = FileOps.DEFAULT.resolvePath(effect.zipPath) ?: return null
        val cacheService = CacheManager.DEFAULT.getCache(zipPath)
        // Streaming caches write the stream themselves and their result is returned. Other caches
        // store the stream under a file name built from the effect id.
        return if (cacheService is StreamingKeyValueCache) {
            cacheService.writeStream(
                effect = effect,
                inputStream = inputStream,
                url = effect.file_url.uri,
                fileLength = contentLength,
                onProgress = ProgressForwarder(listener)
            )
        } else {
            val fileName = PathUtils.DEFAULT.toFileName("${effect.id}.zip")
            (cacheService ?: return null).putModel(
                key = fileName,
                model = inputStream
            )
            // Returned once the stream has been handed to the cache service.
            effect.zipPath
        }
    }

    companion object {
        const val TAG = "EffectWriteDisk"
    }
}
