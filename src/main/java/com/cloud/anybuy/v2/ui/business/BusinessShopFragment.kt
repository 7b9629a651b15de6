/*
 * Shows a store page with a back button, a search bar and a three-tab pager of goods lists. The
 * search button reads the trimmed text of etSearch and either shows a toast or opens a
 * GoodSearchFragment carrying that keyword. The pages live in the fragments list and their tab
 * labels in titles. The inner pager adapter reads both lists by the same position, so the two must
 * stay the same length.
 */
package com.cloud.anybuy.v2.ui.business

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.ui.goods.GoodSearchFragment
import com.cloud.anybuy.v2.ui.goods.GoodSearchInputFragment
import com.flyco.tablayout.SlidingTabLayout
import com.jallalor.arch.common.extensions.getTrimmedText
import com.jallalor.arch.common.extensions.showToast

/**
 * 商家详情-店铺
 */
class BusinessShopFragment  : BaseFragmentV2() {

    private val fragments = arrayListOf<Fragment>()
    private val titles = arrayOf("首页","宝贝","新品")

    private lateinit var pagerAdapter: BusinessShopPagerAdapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The layout is inflated with no parent, so the root's layout_ attributes are not resolved
        // against the container.
        return inflater.inflate(R.layout.business_fragment_shop, null, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            activity?.onBackPressed()
        }
        requireView().findViewById<ImageView>(R.id.ivClear).setOnClickListener {
            requireView().findViewById<EditText>(R.id.etSearch).setText("")
        }
        requireView().findViewById<TextView>(R.id.tvSearch).setOnClickListener {
            val etSearch = requireView().findViewById<EditText>(R.id.etSearch)
            val keyword = etSearch.getTrimmedText()
            // A null keyword and one that is empty after trimming both end here, and nothing is
            // opened.
            if (keyword.isNullOrEmpty()) {
                showToast("请输入要搜索的商品")
            } else {
                val fragment = GoodSearchFragment().apply {
                    this.keyword = keyword
                }
                startFragment(fragment, GoodSearchInputFragment::class.java, true)
            }
        }

        // All three tabs get the same keyword, so each one requests the same goods list.
        val fragment1 = BusinessShopTabFragment()
        fragment1.keyword = "家纺"

        val fragment2 = BusinessShopTabFragment()
        fragment2.keyword = "家纺"


        val fragment3 = BusinessShopTabFragment()
        fragment3.keyword = "家纺"

        // The view can be created again for this same fragment, so the pages are not added twice.
        fragments.clear()
        fragments.add(fragment1)
        fragments.add(fragment2)
        fragments.add(fragment3)
        // The pages are children of this fragment's own manager, and FragmentPagerAdapter calls
        // getItem only for positions whose fragment that manager does not already hold.
        pagerAdapter = BusinessShopPagerAdapter(childFragmentManager)
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter

        // The tab strip takes its tab count and labels from the pager's adapter, so the adapter is
        // set first.
        requireView().findViewById<SlidingTabLayout>(R.id.tabLayout)
                .setViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    private inner class BusinessShopPagerAdapter(fm: FragmentManager)
        : FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {

            // Indexes titles with a position bounded by fragments.size, so a fourth page would
            // throw here.
            return titles[position]
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
    }

}
