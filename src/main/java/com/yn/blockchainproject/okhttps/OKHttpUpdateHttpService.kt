/*
 * Connects the XUpdate framework to the app's own networking. asyncPost sends a version check
 * through ModelSuperImpl, and download saves the package file through OkHttpUtils. asyncPost
 * builds its JSON body from CommonJson's token parameters plus a version value and an app type. It
 * hands the response back to XUpdate as a JSON string. download forwards start, progress, error
 * and the finished file to XUpdate. asyncGet and cancelDownload have empty bodies.
 */
package com.yn.blockchainproject.okhttps

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xuexiang.xupdate.proxy.IUpdateHttpService
import com.xyyz.abcd.okhttps.builder.NetFailBean
import com.xyyz.abcd.okhttps.builder.ParamsBuilder
import com.xyyz.abcd.okhttps.builder.ResponModel
import com.yn.blockchainproject.MyApplication
import com.yn.blockchainproject.entity.CustomResult
import com.yn.blockchainproject.utils.CommonUtils
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.FileCallBack
import okhttp3.Call
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.TreeMap

/**
 * 实现组件的网络请求
 *
 */
class OKHttpUpdateHttpService : IUpdateHttpService {
    override fun asyncGet(url: String, params: Map<String, Any>, callBack: IUpdateHttpService.Callback) {

    }

    override fun asyncPost(url: String, params: Map<String, Any>, callBack: IUpdateHttpService.Callback) {
         var publicPara = CommonJson.getPublicPara("")
        // The request carries this type so that the response can be parsed as
        // ResponModel<CustomResult>.
        val type = object : TypeToken<ResponModel<CustomResult>>() {}
        // The key versionName carries the value returned by CommonUtils.getVersionCode, and
        // apptype is fixed at 1103.
        publicPara?.put("versionName", CommonUtils.getVersionCode(MyApplication.mContext))
        publicPara?.put("apptype", "1103")
        // The request is built from the JSON body, the response type and the application context.
        // It is tagged with command 34 and sets overrideError(true).
        ModelSuperImpl.netWork().gankPost(false,
            ParamsBuilder.build().json(publicPara.toString()).type(type.type).context(MyApplication.mContext).command(34)
                .overrideError(true),url,object :
                NetWorkListener {
                override fun onNetCallBack(command: Int, result: Any?) {
                    // A failed request arrives as a NetFailBean. A null result never reaches
                    // callBack. Any other is serialised again with Gson because onSuccess takes a
                    // String.
                    if (result is NetFailBean) {
                        callBack.onError(IOException(result.error))
                        return
                    }
                    result?.let {
                      val json=  Gson().toJson(result)
                        callBack.onSuccess(json)
                    }
                }

                override fun onError(code: Int) {
                    // A failure code is wrapped in an exception, so code 500 reaches XUpdate with
                    // the message "code 500".
                    callBack.onError(IllegalStateException("code $code"))
                }

            })
    }

    override fun download(url: String, path: String, fileName: String, callback: IUpdateHttpService.DownloadCallback) {
        // FileCallBack writes the response body to fileName under path, and each of its hooks is
        // mapped onto XUpdate's DownloadCallback.
        OkHttpUtils.get().url(url).build().execute(object : FileCallBack(path, fileName) {
            override fun onBefore(request: Request, id: Int) {
                super.onBefore(request, id)
                callback.onStart()
            }

            override fun onError(call: Call, e: Exception, id: Int) {
                callback.onError(e)
            }

            override fun onResponse(response: File, id: Int) {
                callback.onSuccess(response)
            }

            // progress and total are passed through unchanged.
            override fun inProgress(progress: Float, total: Long, id: Int) {
                callback.onProgress(progress, total)
            }
        })
    }

    override fun cancelDownload(url: String) {
    }

    /**
     * 转换Map Param
     */
    private fun transform(params: Map<String, Any>): Map<String, String> {
        // A TreeMap keeps the keys sorted. Each value becomes its toString(), so 3 becomes "3".
        val paramMap: MutableMap<String, String> = TreeMap()
        for ((key, value) in params) {
            paramMap[key] = value.toString()
        }
        return paramMap
    }
}
