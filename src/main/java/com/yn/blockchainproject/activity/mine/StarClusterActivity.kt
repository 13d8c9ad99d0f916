/*
 * Shows three StarClusterItemFragment pages in a ViewPager, created with the arguments "0", "1"
 * and "2", under three text tabs. Tabs and pages match by index: tapping tab i opens page i. Every
 * page change, by tap or swipe, recolours the tabs through select.
 */
package com.yn.blockchainproject.activity.mine

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.xyyz.abcd.base.BaseActivity
import com.yn.blockchainproject.R
import com.yn.blockchainproject.fragment.mine.StarClusterItemFragment

class StarClusterActivity : BaseActivity() {
    override fun layout(): Int = R.layout.activity_star_cluster

    override fun initView() {
        initTitle(true, true, "星团")
        // The order here must match the tabs list below, because tab i selects page i.
        val fragments = listOf("0", "1", "2").map { StarClusterItemFragment().getInstance(it) }
        val tabs = listOf(R.id.tabAll, R.id.tabExchanged, R.id.tabFull).map { findViewById<TextView>(it) }
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = fragments[position]

            override fun getCount(): Int = fragments.size
        }
        // Marks only the tab at position as selected and resets every other tab, so calling it
        // again is harmless.
        val select = { position: Int ->
            tabs.forEachIndexed { i, tab ->
                tab.setTextColor(resources.getColor(
                    if (i == position) R.color.home_tab_select_text_color else R.color.home_tab_unselect_text_color))
            }
        }
        tabs.forEachIndexed { i, tab -> tab.setOnClickListener { viewPager.currentItem = i } }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = select(position)
        })
        // ViewPager does not call onPageSelected for the first page, so the first colours are set
        // by hand.
        select(0)
    }
}
