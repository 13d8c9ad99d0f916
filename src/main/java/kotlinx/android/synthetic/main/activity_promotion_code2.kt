/*
 * Exposes codeImg as a typed Activity property, looked up by id on every access.
 */
package kotlinx.android.synthetic.main.activity_promotion_code2

import android.app.Activity
import android.widget.ImageView
import com.yn.blockchainproject.R

val Activity.codeImg: ImageView get() = findViewById(R.id.codeImg)
