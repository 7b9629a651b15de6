/*
 * Hosts the home screen: a toolbar over a banner, role entry points, a two-tab pager of
 * recommendations and pull-to-refresh. onViewCreated wires views and listeners and observes the
 * user detail through AuthStatusObserver; onActivityCreated2 then runs loadRecommendData, which
 * fetches recommended goods, re-requests the user detail and loads the banner through
 * BannerSubscriber. Pull-to-refresh runs the same loadRecommendData. The toolbarTransparent flag
 * is shared by the scroll listener so the toolbar background and banner autoplay change only when
 * the scroll crosses the banner threshold, and onPause2/onResume2 also stop and restart autoplay.
 */
package com.cloud.anybuy.v2.ui.main.home

import com.cloud.anybuy.v2.repository.RepositoryHolder
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v4.widget.NestedScrollView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.base.BaseFragmentV2
import com.cloud.anybuy.v2.constant.HomeSection
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.GoodIndexReq
import com.cloud.anybuy.v2.repository.api.GoodIndexResp
import com.cloud.anybuy.v2.repository.api.goodsIndex
import com.cloud.anybuy.v2.repository.api.queryUserDetail
import com.cloud.anybuy.v2.ui.goods.GoodClassificationFragment
import com.cloud.anybuy.v2.ui.goods.GoodSearchInputFragment
import com.cloud.anybuy.v2.ui.main.my.MyFragment
import com.cloud.anybuy.v2.ui.widget.CustomRefreshLayout
import com.cloud.anybuy.v2.util.subscribe
import com.cloud.anybuy.v2.work.location.LocationReporter
import com.flyco.tablayout.SlidingTabLayout
import com.jallalor.arch.common.extensions.getApplication
import com.jallalor.arch.common.extensions.percentOfScreenHeight
import com.jallalor.arch.common.extensions.setThrottledClickListener
import com.jallalor.arch.framework.fragment.configureStyle
import com.jallalor.arch.ui.adapter.InnerFragmentPagerAdapter
import com.jallalor.arch.ui.widget.EnableNestedScrollView
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import com.youth.banner.Banner2

class HomeFragment : BaseFragmentV2() {

    //是否toolbar透明
    var toolbarTransparent = true
    /**
     * Created once with the fragment and used as the first pager page; loadRecommendData pushes
     * results into this same instance, so it must remain the one given to the adapter.
     */
    val recommendFragment = GoodRecommendFragment()
    private val deliveryFragment = DeliveryRecommendFragment()

    /**
     * The style is configured in init, so it is set from construction on, before any view is
     * created.
     */
    init {
        configureStyle {
            themeResId = R.style.AppThemeV2_Accent
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.main_fragment_home, null, false)
    }

    private fun initNestScrollView() {
        // Half the screen height, fixed when the listener is installed; for a 2000 px screen the
        // back-to-top icon appears once scrollY passes 1000.
        val verticalOffset = percentOfScreenHeight(0.5f)
        requireView().findViewById<EnableNestedScrollView>(R.id.scrollView)
            .setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
                override fun onScrollChange(
                    v: NestedScrollView?,
                    scrollX: Int,
                    scrollY: Int,
                    oldScrollX: Int,
                    oldScrollY: Int
                ) {
                    val banner = requireView().findViewById<Banner2>(R.id.banner)
                    val clToolBar = requireView().findViewById<LinearLayout>(R.id.clToolBar)
                    // The threshold is where the toolbar's bottom meets the banner's bottom; with
                    // a 600 px banner and a 150 px toolbar, scrolling past 450 makes the toolbar
                    // solid and stops autoplay.
                    if (scrollY > banner.height - clToolBar.height) {
                        // Checking the flag means the background and autoplay change once per
                        // threshold crossing instead of on every scroll event.
                        if (toolbarTransparent) {
                            clToolBar.setBackgroundResource(R.color.colorAccent)
                            toolbarTransparent = false
                            banner.stopAutoPlay()
                        }

                    } else {
                        if (!toolbarTransparent) {
                            clToolBar.setBackgroundResource(android.R.color.transparent)
                            toolbarTransparent = true
                            banner.startAutoPlay()
                        }
                    }

                    val ivBackTop = requireView().findViewById<ImageView>(R.id.ivBackTop)
                    // findViewById may return null, so the visibility update is skipped when the
                    // icon is absent.
                    ivBackTop?.apply {
                        if (scrollY > verticalOffset) {
                            visibility = View.VISIBLE
                        } else {
                            visibility = View.GONE
                        }
                    }


                }
            })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initNestScrollView()

        // Observed with the fragment as lifecycle owner; each new UserDetail re-binds the shop,
        // driver and rider entries.
        RepositoryHolder.getRepository2().getUserDetail().observe(this, AuthStatusObserver(this))

        // The two titles pair with the two fragments by index in the adapter.
        val titles = arrayListOf<String>("", "")
        val fragments =
            arrayListOf<Fragment>(
                recommendFragment,
                deliveryFragment
            )
        val fragmentAdapter =
            InnerFragmentPagerAdapter(childFragmentManager)
        fragmentAdapter.setData(fragments, titles)
        requireView().findViewById<ViewPager>(R.id.viewpager).adapter =
            fragmentAdapter
        val tabLayout =
            requireView().findViewById<SlidingTabLayout>(R.id.tabLayout).apply {
                setViewPager(requireView().findViewById<ViewPager>(R.id.viewpager))
                setOnTabSelectListener(object : com.flyco.tablayout.listener.OnTabSelectListener {
                    override fun onTabSelect(position: Int) {
                        // The listener has no unselect callback: the other tabs are greyed here.
                        for (i in 0 until this@apply.tabCount) if (i != position) greyTab(i)
                        this@apply.getTitleView(position)
                            .setBackgroundColor(this@HomeFragment.resources.getColor(R.color.bg_white))
                    }

                    fun greyTab(position: Int) {
                        this@apply.getTitleView(position)
                            .setBackgroundColor(this@HomeFragment.resources.getColor(R.color.bg_gray))
                    }

                    override fun onTabReselect(position: Int) {

                    }

                })

            }
        requireView().findViewById<TextView>(R.id.tvClassify).setOnClickListener {
            val classificationFragment = GoodClassificationFragment()
            startFragment(classificationFragment)
        }
        requireView().findViewById<TextView>(R.id.tvMy).setOnClickListener {
            startFragment(MyFragment())
        }



        // The starting tab gets the same white-selected, grey-others colouring that onTabSelect
        // applies later.
        for (i in 0 until tabLayout.tabCount) {
            if (i == tabLayout.currentTab) {
                tabLayout.getTitleView(i)
                    .setBackgroundColor(resources.getColor(R.color.bg_white))
            } else {
                tabLayout.getTitleView(i)
                    .setBackgroundColor(resources.getColor(R.color.bg_gray))
            }
        }

        requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout).apply {
            setEnableLoadMore(false)
            setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
                override fun onHeaderMoving(
                    header: RefreshHeader?,
                    isDragging: Boolean,
                    percent: Float,
                    offset: Int,
                    headerHeight: Int,
                    maxDragHeight: Int
                ) {
                    super.onHeaderMoving(header, isDragging, percent, offset, headerHeight, maxDragHeight)
                    this@HomeFragment.view?.findViewById<LinearLayout>(R.id.clToolBar)?.apply {
                        // Past a third of the toolbar height the status bar switches to light;
                        // with a 150 px toolbar that happens once offset exceeds 50.
                        if (offset > height / 3) {
                            styleConfig?.lightStatusBar = true
                            styleConfig?.applyStatusBar(this@HomeFragment)
                        } else {
                            styleConfig?.lightStatusBar = false
                            styleConfig?.applyStatusBar(this@HomeFragment)
                        }
                        // Fades the toolbar as the header is pulled: offset 0 gives alpha 1,
                        // offset 75 of a 150 px toolbar gives 0.5, and offset equal to the height
                        // gives 0.
                        alpha = (height - offset).toFloat() / height
                    }
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    super.onRefresh(refreshLayout)
                    // A refresh reloads recommendations, the user detail and the banner together,
                    // since loadRecommendData does all three.
                    loadRecommendData()
                }
            })


        }
        requireView().findViewById<EditText>(R.id.etSearch).setOnClickListener {
            startFragment(GoodSearchInputFragment())
        }
        requireView().findViewById<TextView>(R.id.tvLogistics).run {
            setThrottledClickListener {
            }
        }
    }

    override fun onActivityCreated2(savedInstanceState: Bundle?) {
        super.onActivityCreated2(savedInstanceState)
        // First load of all home data; LocationReporter is also started here with the application
        // object.
        loadRecommendData()
        LocationReporter.start(getApplication())
    }

    /**
     * 加载自定义展示的轮播
     */
    fun loadBanners() {
        val indexReq = GoodIndexReq(HomeSection.Banner.value)
        // bindUntilDestroyView ties the subscription to the view's lifetime, matching
        // BannerSubscriber's use of requireView.
        RepositoryHolder.getRepository2().goodsIndex(indexReq).subscribe(bindUntilDestroyView(), BannerSubscriber(this))
    }

    override fun onPause2() {
        super.onPause2()
        // Autoplay is stopped while paused and resumed in onResume2, in addition to the
        // scroll-driven toggling.
        requireView().findViewById<Banner2>(R.id.banner).stopAutoPlay()
    }

    override fun onResume2() {
        super.onResume2()
        requireView().findViewById<Banner2>(R.id.banner).startAutoPlay()
    }


    /**
     * 加载推荐商品
     */
    fun loadRecommendData() {
        //加载推荐商品
        val indexReq = GoodIndexReq(HomeSection.Recommend.value)
        // Both outcomes end the refresh: success passes the goods with true, an error passes null
        // with false, so the header never stays spinning.
        RepositoryHolder.getRepository2().goodsIndex(indexReq).subscribe(bindUntilDestroyView(), object : CallbackObserver<GoodIndexResp>() {
            override fun onNext(t: GoodIndexResp) {
                super.onNext(t)
                recommendFragment.updateGoods(true, t.data)
                requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout).run {
                    finishRefresh(true)
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                recommendFragment.updateGoods(false, null)
                requireView().findViewById<CustomRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
            }

        })
        // Only the lifetime binding is passed here, so this call issues the user-detail request
        // without handling its result itself.
        RepositoryHolder.getRepository2().queryUserDetail().subscribe(bindUntilDestroyView())

        // Banners are reloaded on every recommendation load, so pull-to-refresh also refreshes the
        // banner and its colours.
        loadBanners()

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
