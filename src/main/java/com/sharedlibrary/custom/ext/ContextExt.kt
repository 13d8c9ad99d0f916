/*
 * Converts dp to pixels, adding 0.5 before truncating to round to nearest: at density 2.75, 10 dp
 * gives 27.5 + 0.5, which is 28.
 */
package com.sharedlibrary.custom.ext

import android.content.Context

fun Context.dp2px(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()
