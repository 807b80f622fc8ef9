package app.core

import com.ss.ugc.effectplatform.model.ResourceListModel

/**
 * @Description: 下载完后得本地资源对象
 */
data class ResourceDownloadedBean(
    var resourceBean: ResourceListModel.ResourceListBean = ResourceListModel.ResourceListBean(),
    var localFilePath: String = ""
)
