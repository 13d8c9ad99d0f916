/*
 * Extension properties giving any Activity typed access to this layout's views by id. Every read
 * calls findViewById again with no caching. Because the types are non-null, a view missing from
 * the current content fails on access instead of returning null. Only views from the imported
 * package's layout are exposed.
 */
package kotlinx.android.synthetic.main.activity_output_flame

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yn.blockchainproject.R

val Activity.title_name: TextView get() = findViewById(R.id.title_name)
val Activity.recyclerview: RecyclerView get() = findViewById(R.id.recyclerview)
val Activity.refreshLayout: SmartRefreshLayout get() = findViewById(R.id.refreshLayout)
val Activity.allCount: View get() = findViewById(R.id.allCount)
val Activity.count: EditText get() = findViewById(R.id.count)
val Activity.hint: TextView get() = findViewById(R.id.hint)
val Activity.submit: View get() = findViewById(R.id.submit)
val Activity.requestHint: TextView get() = findViewById(R.id.requestHint)
val Activity.account: TextView get() = findViewById(R.id.account)
val Activity.nodata_lv: LinearLayout get() = findViewById(R.id.nodata_lv)
