/*
 * Validates a configuration as soon as the validator is built. It throws IllegalArgumentException
 * for a null config, a blank host, a null JSON converter or a blank cache directory.
 */
package app.core

open class ConfigValidator<T : Config>(config: T) {
    init {
        validate(config)
    }

    open fun validate(config: T?) {
        if (config == null) {
            throw IllegalArgumentException("Not set configuration")
        }
        if (config.host.isBlank()) {
            throw IllegalArgumentException("Not set host !!!")
        }
        if (config.jsonConverter.get() == null) {
            throw IllegalArgumentException("Not set json convert")
        }
        if (config.cacheDir.isBlank()) {
            throw IllegalArgumentException("Cache directory error")
        }
        // A missing cache directory is created and then checked again. If it still does not exist,
        // validation fails.
        if (!FileUtils.exists(config.cacheDir)) {
            FileUtils.createDirectory(config.cacheDir, true)
            if (!FileUtils.exists(config.cacheDir)) {
                throw IllegalArgumentException("Cache directory error")
            }
        }
    }
}
