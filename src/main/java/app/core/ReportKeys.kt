/*
 * Collects the string keys and mode numbers that reporting code uses for event parameters, so
 * every caller spells each key the same way.
 */
package app.core

object ReportKeys {

    /**
     * Keys for download addresses, the host IP, free-form content, stack traces and the platform
     * SDK version.
     */
    const val KEY_DOWNLOAD_URL = "download_url"
    const val KEY_DOWNLOAD_URLS = "download_urls"
    const val KEY_HOST_IP = "host_ip"
    const val KEY_CONTENT = "content"
    const val KEY_STACK_TRACE = "stack_trace"
    const val KEY_PLATFORM_SDK_VERSION = "platform_sdk_version"

    /**
     * Keys describing the panel, category, effect, resource and model involved, plus related flags
     * and an LRU size.
     */
    const val KEY_PANEL = "panel"
    const val KEY_CATEGORY = "category"
    const val KEY_EFFECT_ID = "effect_id"
    const val KEY_LRU_MAX_SIZE = "lru_max_size"
    const val KEY_EFFECT_NAME = "effect_name"
    const val KEY_RESOURCE_NAME = "resource_name"
    const val KEY_RESOURCE_TYPE = "resource_type"
    const val KEY_MODEL_NAME = "model_name"
    const val KEY_EFFECT_PLATFORM_TYPE = "effect_platform_type"
    const val KEY_BEAUTIFY = "beautify"
    const val KEY_BEAUTIFYNEW = "beautifynew"
    const val KEY_IS_THIRD_PARTY_BUSINESS = "is_third_party_business"

    /**
     * Integer mode values rather than string keys.
     */
    const val MODE_NONE = 0
    const val MODE_ONE = 1
    const val MODE_ALT = 1


    /**
     * Keys for the app identity and for success-rate metrics of the panel, list, download, unzip,
     * lookup and decrypt steps.
     */
    const val KEY_APP_ID = "app_id"
    const val KEY_ACCESS_KEY = "access_key"
    const val KEY_PANEL_INFO_SUCCESS_RATE = "panel_info_success_rate"
    const val KEY_EFFECT_LIST_SUCCESS_RATE = "effect_list_success_rate"
    const val KEY_CATEGORY_LIST_SUCCESS_RATE = "category_list_success_rate"
    const val KEY_EFFECT_DOWNLOAD_SUCCESS_RATE = "effect_download_success_rate"
    const val KEY_RESOURCE_DOWNLOAD_SUCCESS_RATE = "resource_download_success_rate"
    const val KEY_EFFECT_RESOURCE_DOWNLOAD_SUCCESS_RATE =
        "effect_resource_download_success_rate"
    const val KEY_EFFECT_DOWNLOAD_ERROR = "effect_download_error"
    const val KEY_HOT_LIST_SUCCESS_RATE = "hot_list_success_rate"
    const val KEY_EFFECT_RESOURCE_UNZIP_SUCCESS_RATE = "effect_resource_unzip_success_rate"
    const val KEY_FIND_RESOURCE_URI_SUCCESS_RATE = "find_resource_uri_success_rate"
    const val KEY_EFFECTPLATFORM_DECRYPT_FAIL = "effectplatform_decrypt_fail"

    /**
     * Keys for timing measurements, whether data came from cache, the request strategy, a size,
     * and an error code and message.
     */
    const val KEY_DURATION = "duration"
    const val KEY_NETWORK_TIME = "network_time"
    const val KEY_JSON_TIME = "json_time"
    const val KEY_IO_TIME = "io_time"
    const val KEY_UNZIP_TIME = "unzip_time"
    const val KEY_FROM_CACHE = "from_cache"
    const val KEY_REQUEST_STRATEGY = "request_strategy"
    const val KEY_SIZE = "size"
    const val KEY_ERROR_CODE = "error_code"
    const val KEY_ERROR_MSG = "error_msg"


}
