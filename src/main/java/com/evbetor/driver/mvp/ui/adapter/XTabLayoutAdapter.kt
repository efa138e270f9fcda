/*
 * Supplies a FragmentPagerAdapter with fixed fragments and their tab titles by position.
 */
package com.evbetor.driver.mvp.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * ViewPager pages for an XTabLayout: titles and fragments are matched by index.
 */
class XTabLayoutAdapter(
    fm: FragmentManager,
    private val titles: List<String>,
    private val fragments: List<Fragment>
) : FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * The page count follows fragments only, so titles needs at least as many entries or
     * getPageTitle throws.
     */
    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }
}
