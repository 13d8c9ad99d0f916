/*
 * An Int is set at once as a drawable resource id; any other value, including null, is handed to
 * Glide to load into this view.
 */
package com.moving.kotlin.frame.ext

import android.widget.ImageView
import com.bumptech.glide.Glide

fun ImageView.loadImage(res: Any?) {
    if (res is Int) {
        setImageResource(res)
    } else {
        Glide.with(this).load(res).into(this)
    }
}
