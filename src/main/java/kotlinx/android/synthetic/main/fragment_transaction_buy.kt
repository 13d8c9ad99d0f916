/*
 * Fragment access to selloutRlv through requireView, so it throws when the fragment's view does
 * not exist.
 */
package kotlinx.android.synthetic.main.fragment_transaction_buy

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.yn.blockchainproject.R

val Fragment.selloutRlv: RecyclerView get() = requireView().findViewById(R.id.selloutRlv)
