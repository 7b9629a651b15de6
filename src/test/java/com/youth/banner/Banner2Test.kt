package com.youth.banner

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader
import org.junit.After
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

    private val controller = Robolectric.buildActivity(Activity::class.java).create()
    private val banner = Banner2(controller.get(), Robolectric.buildAttributeSet().build())
    private val images = listOf(R.drawable.no_banner, R.drawable.accent_radius, R.drawable.white_radius)
    private val loader = Loader()

    private fun show(backgrounds: Boolean) {
        controller.get().setContentView(banner)
        controller.start().resume().visible()
        banner.setImageLoader(loader)
        banner.setOnPageChangeListener(ViewPager.SimpleOnPageChangeListener())
        if (backgrounds) banner.setBannerData(images, images.map { ColorDrawable(it) }, emptyList()) else banner.setImages(images)
    }

    /** The screen: a frame drawn every 16 ms, which moves the pager's scroll on; the pages seen. */
    private fun frames(ms: Long): List<Int> {
        val pager = banner.findViewById<ViewPager>(R.id.bannerViewPager)
        val canvas = Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888))
        return (0 until ms / 16).map {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            banner.draw(canvas)
            pager.currentItem
        }.fold(listOf()) { seen, page -> if (seen.lastOrNull() == page) seen else seen + page }
    }

    /** The animation clock that a test's frames moved on stays with the thread: the next test starts it afresh. */
    @After
    fun end() {
        (AnimationUtils::class.java.getDeclaredField("sAnimationState").apply { isAccessible = true }.get(null) as ThreadLocal<*>).remove()
    }

    @Test
    fun showsTheImagesPagesOnItsOwnAndReportsTheClickedOne() {
        val clicked = ArrayList<Int>()
        banner.setOnBannerListener(OnBannerListener { clicked += it })
        show(backgrounds = true)

        // the first image shows, between a copy of the last and a copy of the first
        assertEquals(listOf(images[2]) + images + images[0], loader.pages.map { it.second })
        assertEquals(listOf(1), frames(2500))
        // then it pages on by itself, through the copy of the first back to the first
        assertEquals(listOf(1, 2, 3, 4, 1), frames(12000).take(5))

        listOf(0, 2, 4).forEach { loader.pages[it].first.performClick() }
        assertEquals(listOf(2, 1, 0), clicked)
    }

    @Test
    fun imagesSetWithoutBackgroundsPageOnToo() {
        show(backgrounds = false)
        assertEquals(listOf(1, 2, 3, 4, 1), frames(14500).take(5))
    }
}
