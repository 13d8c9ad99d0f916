/*
 * Requests a list of poster paths when the screen is built and shows the first one in codeImg
 * through ImageManager.
 */
package com.yn.blockchainproject.activity.mine

import android.annotation.SuppressLint

import com.google.gson.reflect.TypeToken
import com.xyyz.abcd.base.BaseActivity
import com.xyyz.abcd.okhttps.builder.ParamsBuilder
import com.xyyz.abcd.okhttps.builder.ResponModel
import com.yn.blockchainproject.R
import com.yn.blockchainproject.okhttps.CommonJson
import com.yn.blockchainproject.okhttps.ModelSuperImpl
import com.yn.blockchainproject.okhttps.NetWorkListener
import com.yn.blockchainproject.okhttps.SystemConst
import com.yn.blockchainproject.utils.ImageManager

import kotlinx.android.synthetic.main.activity_promotion_code2.*

class PromotionCodeActivity : BaseActivity() {
    override fun layout(): Int {
        return R.layout.activity_promotion_code2
    }

    // The request is sent from initView, so the poster loads each time the activity is created,
    // not on resume.
    override fun initView() {
        val json = CommonJson.getPublicPara("")
        ModelSuperImpl.netWork().gankPost(
            false,
            ParamsBuilder.build().json(json.toString()).context(getActivity()).command(32)
                .type(object : TypeToken<ResponModel<ArrayList<String>>>() {}.type),
            SystemConst.MEMBERPOSTER, object : NetWorkListener {
                @SuppressLint("SetTextI18n")
                override fun onNetCallBack(command: Int, result: Any?) {
                    // An empty list returns before loading, leaving codeImg as the layout defines
                    // it.
                    val path = (result as ArrayList<String>).firstOrNull() ?: return
                    // The host prefix already ends in "/", so the first poster path is added to it unchanged.
                    ImageManager.getInstance().loadImage(getActivity(),  "https://img.server.example/" +path, codeImg)
                }

                // Errors are ignored, which also leaves codeImg unchanged.
                override fun onError(code: Int) {
                }
            })

    }

}
