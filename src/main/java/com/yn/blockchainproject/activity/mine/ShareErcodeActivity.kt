/*
 * Builds a poster list from the string paths in the promotionBean extra. For each path it adds a
 * full-width ImageView with adjustViewBounds, so the height follows the image's aspect ratio. It
 * then has Glide, via ImageManager, load a fixed host prefix plus that path. A missing extra
 * leaves posterLayout empty.
 */
package com.yn.blockchainproject.activity.mine

import android.widget.ImageView
import android.widget.LinearLayout
import com.xyyz.abcd.base.BaseActivity
import com.yn.blockchainproject.R
import com.yn.blockchainproject.utils.ImageManager

class ShareErcodeActivity : BaseActivity() {
    override fun layout(): Int = R.layout.activity_share_ercode

    override fun initView() {
        initTitle(true, true, "邀请好友")
        val posterLayout = findViewById<LinearLayout>(R.id.posterLayout)
        intent.getStringArrayListExtra("promotionBean")?.forEach { path ->
            val imageView = ImageView(this)
            imageView.adjustViewBounds = true
            posterLayout.addView(imageView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            ImageManager.getInstance().loadImage(getActivity(), "https://img.server.example/" + path, imageView)
        }
    }
}
