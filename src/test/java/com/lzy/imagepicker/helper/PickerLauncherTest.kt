/*
 * Robolectric tests drive PickerLauncher through a fragment host shown in WhiteContainerActivity.
 * Each test asks PickerLauncher to open a picker screen from the host, then answer() finds the
 * screen the container started for a result, builds it from the same intent, lets the test act on
 * it, and hands its result back to the container. The container passes that result to the host,
 * which forwards it to PickerLauncher.onActivityResult. ImageGridActivity.ALBUM and the listener
 * given to PickerLauncher.setListener are both reached through the class, not through an instance,
 * so a test fills what it needs.
 */
package com.lzy.imagepicker.helper

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import com.jallalor.arch.framework.activity.WhiteContainerActivity
import com.jallalor.arch.framework.fragment.MvxFragment
import com.jallalor.arch.framework.prestenter.Presenter
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.R
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.ui.ImagePreviewDelActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PickerLauncherTest {

    /** A screen of the app: a fragment that hands the picker's results to PickerLauncher. */
    class Host : MvxFragment<Presenter>(), ActivityProvider {
        override fun createPresenter(): Presenter? = null

        /**
         * A bare FrameLayout gives the fragment a view without needing a layout resource.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
                FrameLayout(inflater.context)

        /**
         * Every result is forwarded unfiltered; PickerLauncher decides which ones count, as the
         * last test checks.
         */
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
                PickerLauncher.onActivityResult(requestCode, resultCode, data)
    }

    private val host = Host()
    private lateinit var activity: WhiteContainerActivity

    @Before
    fun showHost() {
        // Under Robolectric this only records the start intent with the application, so the next
        // two lines fetch that intent and build the container from it.
        WhiteContainerActivity.start(host)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        activity = Robolectric.buildActivity(WhiteContainerActivity::class.java, intent).setup().get()
        // Runs the main looper's pending tasks so the container has finished showing the host
        // before a test uses it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun item(path: String) = ImageItem().also { it.path = path }

    /** Runs the picker screen the host started and hands its result back to the host. */
    private inline fun <reified T : android.app.Activity> answer(act: (T) -> Unit = {}) {
        // The host starts screens through its activity, so the request is recorded on the
        // container; it is null if nothing was started, and the next line then fails.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(T::class.java.name, request.intent.component!!.className)
        // Built from the request's own intent, so the screen sees whatever extras PickerLauncher
        // put in it.
        val screen = Robolectric.buildActivity(T::class.java, request.intent).setup().get()
        act(screen)
        // Robolectric finds the request code by matching the request intent, and the container
        // then passes the result on to the host.
        shadowOf(activity).receiveResult(request.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /**
     * ALBUM is shared across tests, so it is emptied after each one.
     */
    @After
    fun emptyAlbum() = ImageGridActivity.ALBUM.clear()

    @Test
    fun picksAnAlbumImageIntoTheView() {
        ImageGridActivity.ALBUM.addAll(listOf(item("/sdcard/a.jpg"), item("/sdcard/b.jpg")))
        // The picked item is read back below under this view's own id.
        val view = ImageView(activity).apply { id = R.id.dialog_item_bt }   // an id of the app, as a layout gives

        PickerLauncher.pickImageInto(host, view, R.drawable.ic_default_image)
        val dialog = ShadowDialog.getLatestDialog() as SelectDialog
        val list = dialog.findViewById<ListView>(R.id.dialog_list)
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1)   // 相册
        // Choosing an entry must also close the dialog.
        assertFalse(dialog.isShowing)
        // The grid is left untouched; the asserts below expect its answer to be the first album
        // image.
        answer<ImageGridActivity>()

        assertEquals("/sdcard/a.jpg", view.getTag(R.id.picpath))
        assertEquals("/sdcard/a.jpg", (view.getTag(view.id) as ImageItem).path)
    }

    @Test
    fun previewDeletesTheShownImage() {
        val changed = ArrayList<List<String>>()
        PickerLauncher.setListener(object : ImagePickCallback {
            override fun onImagesSelected(images: ArrayList<ImageItem>?) {}
            override fun onImagesChanged(images: ArrayList<ImageItem>?) { changed += images!!.map { it.path } }
        })

        // Index 1 makes b.jpg the image shown first.
        PickerLauncher.previewImages(host, arrayListOf(item("a.jpg"), item("b.jpg"), item("c.jpg")), 1)
        // The button deletes the shown image, and going back returns the remaining list.
        answer<ImagePreviewDelActivity> { it.findViewById<Button>(android.R.id.button1).performClick(); it.onBackPressed() }

        // Exactly one change is expected, holding the images that were not deleted.
        assertEquals(listOf(listOf("a.jpg", "c.jpg")), changed)
    }

    @Test
    fun onlyMatchingResultsReachTheListener() {
        val heard = ArrayList<String>()
        PickerLauncher.setListener(object : ImagePickCallback {
            override fun onImagesSelected(images: ArrayList<ImageItem>?) { heard += "selected" }
            override fun onImagesChanged(images: ArrayList<ImageItem>?) { heard += "changed" }
        })
        val data = Intent().putExtra("extra_result_items", arrayListOf(item("a.jpg")))

        // Request code 101 with an items result and data, 100 with a back result, a cancel with no
        // data, and an items result with no data: none of these may reach either listener method.
        PickerLauncher.onActivityResult(101, ImagePicker.RESULT_CODE_ITEMS, data)
        PickerLauncher.onActivityResult(100, ImagePicker.RESULT_CODE_BACK, data)
        PickerLauncher.onActivityResult(100, android.app.Activity.RESULT_CANCELED, null)
        PickerLauncher.onActivityResult(100, ImagePicker.RESULT_CODE_ITEMS, null)
        assertEquals(emptyList<String>(), heard)
    }
}
