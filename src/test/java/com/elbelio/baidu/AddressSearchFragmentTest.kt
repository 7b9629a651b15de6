/*
 * Opens AddressSearchFragment the way the app does. WhiteContainerActivity.start launches it, and
 * the test builds the activity from the intent that was started. Typing fills the suggestion list,
 * a search fills the results list, and tapping a result hands its PoiAddress to the pick listener
 * and closes the activity. Every step idles the main looper for 100 ms so posted work settles.
 */
package com.elbelio.baidu

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.jallalor.arch.framework.activity.WhiteContainerActivity
import com.jallalor.easyrecyclerview.EasyRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AddressSearchFragmentTest {
    private val picked = mutableListOf<PoiAddress>()
    /**
     * The listener is set before open(), so a pick made later is recorded.
     */
    private val fragment = AddressSearchFragment().apply { setOnAddressPickListener { picked.add(it) } }
    private lateinit var activity: WhiteContainerActivity

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun open() {
        WhiteContainerActivity.start(fragment)
        // start() only records an intent on the application; the activity is built from that
        // intent.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        activity = Robolectric.buildActivity(WhiteContainerActivity::class.java, intent).setup().get()
        idle()
    }

    private fun <T : View> find(id: Int): T = fragment.view!!.findViewById(id)

    /**
     * Both lists use a SugAdapter, so rows of either read as "name/address".
     */
    private fun rows(id: Int) = (find<EasyRecyclerView>(id).adapter as SugAdapter).allData.map { "${it.name}/${it.address}" }

    private fun type(text: String) {
        find<EditText>(R.id.etSearch).setText(text)
        idle()
    }

    private fun search() {
        find<View>(R.id.tvSearch).performClick()
        idle()
    }

    @Test
    fun aKeywordBringsSuggestionsThenThePlacesOfTheCityAndTheOneTappedIsHandedBack() {
        open()
        type("广场")
        // the located city (北京市) first
        assertEquals(listOf("天安门广场/北京市东城区", "人民广场/上海市黄浦区"), rows(R.id.recyclerSug))
        assertEquals(View.VISIBLE, find<View>(R.id.recyclerSug).visibility)

        search()
        // The search runs in the located city, so all results are in 北京市.
        assertEquals(listOf("天安门广场/北京市东城区东长安街", "人民英雄纪念碑/北京市东城区天安门广场", "毛主席纪念堂/北京市东城区天安门广场南侧"),
                rows(R.id.recyclerSearch))
        assertEquals(View.INVISIBLE, find<View>(R.id.recyclerSug).visibility)

        // Tapping the second result picks 人民英雄纪念碑 and finishes the activity.
        find<EasyRecyclerView>(R.id.recyclerSearch).recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(listOf("人民英雄纪念碑"), picked.map { it.name })
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aSuggestionSearchesInItsOwnCityAndNoKeywordOrNoPlaceIsTold() {
        open()
        type("人民广场")
        // Tapping a suggestion fills in its name and searches in its own city, 上海市.
        find<EasyRecyclerView>(R.id.recyclerSug).recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        assertEquals("人民广场", find<EditText>(R.id.etSearch).text.toString())
        assertEquals(listOf("人民广场/上海市黄浦区人民大道"), rows(R.id.recyclerSearch))

        type("没有这个地方")
        search()
        assertEquals("未找到结果", ShadowToast.getTextOfLatestToast())
        // No place found gives a toast and shows the list's empty view.
        assertEquals(View.VISIBLE, find<View>(R.id.recyclerSearch).findViewById<View>(R.id.easy_recycler_empty).visibility)

        // Clearing the text hides the results list, and a search with no keyword is refused with a
        // toast.
        type("")
        assertEquals(View.INVISIBLE, find<View>(R.id.recyclerSearch).visibility)
        search()
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast())
    }
}
