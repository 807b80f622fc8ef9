/*
 * Immutable description of an HTTP request; GET, form-encoded content and caching enabled are the
 * defaults.
 */
package app.core

class HttpRequest(
    val url: String,
    val method: HttpMethod = HttpMethod.GET,
    val headers: Map<String, String>? = null,
    val params: Map<String, Any>? = null,
    val contentType: String = "application/x-www-form-urlencoded",
    val cacheEnabled: Boolean = true
)
