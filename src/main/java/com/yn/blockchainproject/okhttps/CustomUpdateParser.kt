/*
 * Turns the update-check JSON into an XUpdate UpdateEntity. hasUpdate 1 means an update is
 * available and any other value means none. Only versionCode and downloadUrl are copied, and the
 * other CustomResult fields are dropped.
 */
package com.yn.blockchainproject.okhttps

import com.google.gson.Gson
import com.xuexiang.xupdate.entity.UpdateEntity
import com.xuexiang.xupdate.proxy.IUpdateParser
import com.yn.blockchainproject.entity.CustomResult

class CustomUpdateParser : IUpdateParser {

    override fun parseJson(json: String): UpdateEntity {
        val result = Gson().fromJson(json, CustomResult::class.java)
        return UpdateEntity()
            .setHasUpdate(result.hasUpdate == 1)
            .setVersionCode(result.versionCode)
            .setDownloadUrl(result.downloadUrl)
    }
}
