/*
 * Feeds a ViewPager its fragment pages and their titles from two lists that setData replaces
 * together before telling the pager to refresh.
 */
package com.jallalor.arch.ui.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * Pages of fragments, each with its title.
 */
class InnerFragmentPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private var fragments: List<Fragment> = emptyList()
    private var titles: List<String> = emptyList()

    fun setData(fragments: List<Fragment>, titles: List<String>) {
        this.fragments = fragments
        this.titles = titles
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * If the titles list is shorter than fragments, the later pages get a null title instead of an
     * exception.
     */
    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)
}
