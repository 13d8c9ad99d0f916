/*
 * Builds the shared JSON request parameters; the only entry put in is the cached token, under the
 * key "token".
 */
package com.yn.blockchainproject.okhttps

import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import org.json.JSONObject

/**
 * 公共参数json
 */
class CommonJson {
    companion object{

        fun getPublicPara( value:String):JSONObject{
            return JSONObject().apply {
                put("token", CacheUtil.getToken())
            }
        }
    }

}
