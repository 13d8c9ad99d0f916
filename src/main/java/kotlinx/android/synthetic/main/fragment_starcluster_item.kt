/*
 * Fragment extension properties for the star cluster list views. requireView throws
 * IllegalStateException when the fragment has no view, so use them only between onCreateView and
 * onDestroyView.
 */
package kotlinx.android.synthetic.main.fragment_starcluster_item

import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yn.blockchainproject.R

val Fragment.recyclerview: RecyclerView get() = requireView().findViewById(R.id.recyclerview)
val Fragment.refreshLayout: SmartRefreshLayout get() = requireView().findViewById(R.id.refreshLayout)
val Fragment.nodata_lv: LinearLayout get() = requireView().findViewById(R.id.nodata_lv)
