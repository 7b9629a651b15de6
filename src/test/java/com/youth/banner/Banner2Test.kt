package com.youth.banner

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.support.v4.view.ViewPager
import android.widget.ImageView
import com.youth.banner.listener.BannerListener
import com.youth.banner.loader.ImageLoader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class Banner2Test {

    /** Shows resource images and keeps the pages in the order they were filled. */
    class Loader : ImageLoader() {
        val pages = ArrayList<Pair<ImageView, Any>>()

        override fun displayImage(context: Context, path: Any, imageView: ImageView) {
            imageView.setImageResource(path as Int)
            pages += imageView to path
        }
    }

    @Test
    fun showsTheImagesPagesOnItsOwnAndReportsTheClickedOne() {
        val controller = Robolectric.buildActivity(Activity::class.java).create()
        val banner = Banner2(controller.get(), Robolectric.buildAttributeSet().build())
        controller.get().setContentView(banner)
        controller.start().resume().visible()
        val images = listOf(R.drawable.no_banner, R.drawable.accent_radius, R.drawable.white_radius)
        val loader = Loader()
        val clicked = ArrayList<Int>()
        banner.setImageLoader(loader)
        banner.setOnBannerListener(BannerListener { clicked += it })
        banner.setOnPageChangeListener(ViewPager.SimpleOnPageChangeListener())
        banner.setBannerData(images, images.map { ColorDrawable(it) }, emptyList())
        val pager = banner.findViewById<ViewPager>(R.id.bannerViewPager)
        // the screen: a frame drawn every 16 ms, which moves the pager's scroll on; the pages seen
        val canvas = Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888))
        fun frames(ms: Long) = (0 until ms / 16).map {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            banner.draw(canvas)
            pager.currentItem
        }.fold(listOf<Int>()) { seen, page -> if (seen.lastOrNull() == page) seen else seen + page }

        // the first image shows, between a copy of the last and a copy of the first
        assertEquals(listOf(images[2]) + images + images[0], loader.pages.map { it.second })
        assertEquals(listOf(1), frames(2500))
        // then it pages on by itself, through the copy of the first back to the first
        assertEquals(listOf(1, 2, 3, 4, 1), frames(12000).take(5))

        listOf(0, 2, 4).forEach { loader.pages[it].first.performClick() }
        assertEquals(listOf(2, 1, 0), clicked)
    }
}
