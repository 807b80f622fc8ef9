/*
 * Converts a ResourceModel to its URL string through ResourceUrlHelper.
 */
package app.core

class ResourceModelConverter: Converter<ResourceModel, String> {
    override fun convert(param: ResourceModel): String {
        return ResourceUrlHelper.getUrl(param.resource)
    }
}
