/*
 * Fills two vertical lists on the transaction buy screen, selloutRlv and buyRlv, with the same
 * five placeholder strings "0" to "4". Each list gets its own CommonRecyclerAdapter that inflates
 * fragment_transaction_item. Both adapters bind rows the same way: the table title shows only on
 * the first row, and rows alternate between two background colours. updateViews reads views from
 * the layout named by attachLayoutRes, so that layout must already be inflated.
 */
package com.yn.blockchainproject.fragment.transaction

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.classic.adapter.BaseAdapterHelper
import com.classic.adapter.CommonRecyclerAdapter
import com.yn.blockchainproject.R
import com.yn.blockchainproject.base.BaseFragment2
import kotlinx.android.synthetic.main.fragment_transaction_buy.*

class TransactionBuyFragment : BaseFragment2() {
    override fun attachLayoutRes(): Int {
        return R.layout.fragment_transaction_buy
    }


    override fun updateViews() {
        var list= arrayListOf<String>()
        var i=0
        // The loop adds before it tests, so i runs from 0 to 4 and the list holds five entries.
        do {
            list.add(i++.toString())
        }while (i<=4)

         selloutRlv.layoutManager= LinearLayoutManager(activity)
        selloutRlv.adapter=object :CommonRecyclerAdapter<String>(requireActivity(),R.layout.fragment_transaction_item,list){
            override fun onUpdate(helper: BaseAdapterHelper, item: String, position: Int) {

                // Only row 0 shows tableTitleLayoutView. The else branch matters because a
                // recycled row may still have the title visible.
                if (position==0) {
                    helper.setVisible(R.id.tableTitleLayoutView,true)
                } else {
                    helper.setVisible(R.id.tableTitleLayoutView,false)
                }

                // Even positions 0, 2 and 4 get c_27272B and odd positions 1 and 3 get c_1C1C1E,
                // which gives striped rows.
                if (position%2==0) {
                    helper.setBackgroundColor(R.id.itemContent,resources.getColor(R.color.c_27272B))
                } else {
                    helper.setBackgroundColor(R.id.itemContent,resources.getColor(R.color.c_1C1C1E))
                }
            }
        }

        // requireView throws if the fragment has no view yet, so this must run after the layout is
        // created.
        requireView().findViewById<RecyclerView>(R.id.buyRlv).layoutManager=LinearLayoutManager(activity)
        // This adapter uses the same list instance as the adapter for selloutRlv.
        requireView().findViewById<RecyclerView>(R.id.buyRlv).adapter= object :CommonRecyclerAdapter<String>(requireActivity(),R.layout.fragment_transaction_item,list){
            override fun onUpdate(helper: BaseAdapterHelper, item: String, position: Int) {

                if (position==0) {
                    helper.setVisible(R.id.tableTitleLayoutView,true)
                } else {
                    helper.setVisible(R.id.tableTitleLayoutView,false)
                }

                if (position%2==0) {
                    helper.setBackgroundColor(R.id.itemContent,resources.getColor(R.color.c_27272B))
                } else {
                    helper.setBackgroundColor(R.id.itemContent,resources.getColor(R.color.c_1C1C1E))
                }
            }
        }
    }

}
