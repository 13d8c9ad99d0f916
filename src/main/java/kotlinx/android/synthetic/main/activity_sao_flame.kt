/*
 * Typed Activity extension properties for the views of activity_sao_flame. Each read repeats
 * findViewById, and a view absent from the current content fails on access.
 */
package kotlinx.android.synthetic.main.activity_sao_flame

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.yn.blockchainproject.R

val Activity.mobileHas: View get() = findViewById(R.id.mobileHas)
val Activity.mobileHasOther: View get() = findViewById(R.id.mobileHasOther)
val Activity.mobileNoHas: View get() = findViewById(R.id.mobileNoHas)
val Activity.hintLabel: TextView get() = findViewById(R.id.hintLabel)
val Activity.avatar: ImageView get() = findViewById(R.id.avatar)
val Activity.phone: TextView get() = findViewById(R.id.phone)
val Activity.name: TextView get() = findViewById(R.id.name)
/**
 * account, count and submit reuse names from activity_output_flame, so a file importing both
 * packages needs an alias.
 */
val Activity.account: TextView get() = findViewById(R.id.account)
val Activity.mobileHasFlameCount: TextView get() = findViewById(R.id.mobileHasFlameCount)
val Activity.count: EditText get() = findViewById(R.id.count)
val Activity.mobileHasAllCount: View get() = findViewById(R.id.mobileHasAllCount)
val Activity.mobileNoHasMobile: EditText get() = findViewById(R.id.mobileNoHasMobile)
val Activity.mobileNoHasCount: EditText get() = findViewById(R.id.mobileNoHasCount)
val Activity.mobileNoHasAllCount: View get() = findViewById(R.id.mobileNoHasAllCount)
val Activity.submit: View get() = findViewById(R.id.submit)
