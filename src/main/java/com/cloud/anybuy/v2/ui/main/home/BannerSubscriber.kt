/*
 * Renders the home banner from a goods-index response and tints each slide with a colour taken
 * from its own image. It builds one image URL and one ColorDrawable per item, hands both lists to
 * the Banner2 view, and makes a click open that item's detail page. Every drawable starts as the
 * accent colour; Glide then loads each URL as a bitmap and Palette swaps that drawable's colour
 * for a darkened swatch once it has been analysed. When the response data is null nothing on
 * screen changes.
 */
package com.cloud.anybuy.v2.ui.main.home

import com.jallalor.arch.common.extensions.darken
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.support.v4.view.ViewPager
import android.support.v7.graphics.Palette
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cloud.anybuy.R
import com.cloud.anybuy.v2.observer.CallbackObserver
import com.cloud.anybuy.v2.repository.api.GoodIndexResp
import com.cloud.anybuy.v2.ui.goods.GoodDetailFragment
import com.cloud.anybuy.v2.ui.widget.banner.BannerRoundImageLoader
import com.cloud.anybuy.v2.util.toResourceUrl
import com.youth.banner.Banner2

/**
 * Created by HomeFragment.loadBanners and subscribed with a lifetime bound to the fragment's view.
 */
class BannerSubscriber(private val homeFragment: HomeFragment) :
    CallbackObserver<GoodIndexResp>() {

    override fun onNext(t: GoodIndexResp) {
        showBanners(t)
    }

    private fun showBanners(t: GoodIndexResp) {
        // onNext is overridden, so the base CallbackObserver handling is invoked explicitly before
        // drawing.
        super.onNext(t)
        t.data?.apply {
            // urls and bannerColors are both mapped from the same list, so index i in either
            // refers to item i; the colour step at the end relies on that pairing.
            val urls = this.map { toResourceUrl(it.picture0) }
            val bannerColors = this.map {
                // Each item gets its own ColorDrawable, so a later setColor recolours only one
                // slide; three items give three separate drawables.
                ColorDrawable(homeFragment.resources.getColor(R.color.colorAccent))
            }
            val banner = homeFragment.requireView().findViewById<Banner2>(R.id.banner)
            banner.setImageLoader(BannerRoundImageLoader())
            banner.setBannerData(urls, bannerColors, arrayListOf<String>())

            banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                override fun onPageSelected(position: Int) {

                }
            })
            banner.setOnBannerListener(object : com.youth.banner.listener.OnBannerListener {
                override fun OnBannerClick(position: Int) {
                    println("OnBannerListener:$position")
                    // position indexes the data list, reached through this@apply because this
                    // inside the listener is the listener object.
                    val selected = this@apply[position]

                    val detailFragment = GoodDetailFragment()
                    detailFragment.good = selected
                    homeFragment.startFragment(detailFragment)
                }
            })

            //解析主题色
            urls.forEachIndexed { index, url ->
                Glide.with(homeFragment).asBitmap().load(url).into(object :
                    SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        Palette.from(resource).generate { palette ->
                            palette?.apply {
                                // The vibrant swatch is preferred, then the first swatch found; if
                                // the palette has none the slide keeps the accent colour.
                                val swatch = vibrantSwatch ?: swatches?.firstOrNull()
                                swatch?.apply {
                                    // Runs asynchronously after decoding and mutates the drawable
                                    // the banner already holds, so the banner data is not set
                                    // again.
                                    bannerColors[index].setColor(darken(rgb))
                                }
                            }
                        }
                    }
                })
            }
        }


    }

}
