/*
 * Drives MapPickerFragment inside a WhiteContainerActivity started the way the app starts it. The
 * fragment is handed to WhiteContainerActivity.start, the recorded intent is replayed through
 * Robolectric, and the main looper is advanced so the nearby places get listed. Each address
 * handed back reaches the picked list through the listener set on the fragment. Each test ends by
 * pressing the toolbar's sure item through confirm. The three tests cover paging of nearby places,
 * listing again around the map centre after a drag, and returning from the address search screen
 * with a found place.
 */
package com.elbelio.baidu

import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.Toolbar
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.baidu.mapapi.map.TextureMapView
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
class MapPickerFragmentTest {
    /**
     * Collects, in order, every address the fragment's listener receives.
     */
    private val picked = mutableListOf<PoiAddress>()
    private val fragment = MapPickerFragment().apply { setListener(AddressReceiver { picked.add(it) }) }
    private lateinit var activity: WhiteContainerActivity

    /**
     * idleFor moves the fake clock forward by 100 ms as well as running queued tasks, so work
     * posted with a short delay also runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * start only records an intent on the shadow application; the activity exists once
     * buildActivity runs it through its lifecycle with that intent.
     */
    private fun open(): EasyRecyclerView {
        WhiteContainerActivity.start(fragment)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        activity = Robolectric.buildActivity(WhiteContainerActivity::class.java, intent).setup().get()
        idle()
        // fragment.view!! relies on setup having created the fragment's view inside the container.
        return fragment.view!!.findViewById(R.id.recycler)
    }

    /**
     * Reads the adapter's data rather than the visible rows, so places scrolled off screen are
     * counted too.
     */
    private fun names(list: EasyRecyclerView) = (list.adapter as AddressAdapter).allData.map { it.name }

    /**
     * performIdentifierAction runs the same handler that a tap on the menu_sure item would run.
     */
    private fun confirm() = fragment.view!!.findViewById<Toolbar>(R.id.toolBar).menu.performIdentifierAction(R.id.menu_sure, 0)

    @Test
    fun thePlacesAroundTheLocationArePagedNearestFirstAndTheOneTappedIsHandedBack() {
        val list = open()
        assertEquals(listOf("天安门", "端门", "菖蒲河公园", "劳动人民文化宫", "中山公园", "南长街", "中国国家博物馆", "故宫博物院",
                "北京贵宾楼饭店", "天安门广场"), names(list))

        // the end of the list in sight asks for the next page: the other places within 1 km
        list.recyclerView.scrollToPosition(list.adapter.itemCount - 1)
        // Idling after the scroll lets the list ask for the next page and append the results;
        // drop(10) then keeps only the appended places.
        idle()
        assertEquals(listOf("人民大会堂", "人民英雄纪念碑", "国家大剧院", "北京饭店"), names(list).drop(10))

        // Scrolling to position 3 first makes sure its view holder is laid out, otherwise
        // findViewHolderForAdapterPosition would return null.
        list.recyclerView.scrollToPosition(3)
        idle()
        list.recyclerView.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        confirm()
        assertEquals(listOf("劳动人民文化宫"), picked.map { it.name })
        // isFinishing shows that confirming with a place chosen also closed the container.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun draggingTheMapClearsTheChoiceAndDroppingItListsAndChoosesThePlaceAtTheNewCentre() {
        val list = open()
        val map = fragment.view!!.findViewById<TextureMapView>(R.id.mapview)
        // Every event is at x = 100 with the given y and a down time of 0, so the three calls form
        // one gesture.
        fun touch(action: Int, y: Float) =
                map.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100f, y, 0))

        // A press on its own already clears the current choice, so confirming now only shows the
        // prompt toast and adds nothing to picked.
        touch(MotionEvent.ACTION_DOWN, 200f)
        confirm()
        assertEquals("请选择地址", ShadowToast.getTextOfLatestToast())
        // 80 px up at zoom 14 carries the centre 770 m south, onto the monument
        touch(MotionEvent.ACTION_MOVE, 120f)
        touch(MotionEvent.ACTION_UP, 120f)
        // After the finger lifts, idling lets the map settle and the places around its new centre
        // replace the list.
        idle()
        // Read after idling, so it is the centre that the chosen address is compared with.
        val centre = map.map.mapStatus.target
        assertEquals("人民英雄纪念碑", names(list)[0])
        assertEquals(10, names(list).size)

        confirm()
        assertEquals(listOf("人民英雄纪念碑"), picked.map { it.name })
        // A delta of 0.0 requires the handed-back address to carry exactly the map centre's
        // latitude.
        assertEquals(centre.latitude, picked[0].latitude, 0.0)
    }

    @Test
    fun aPlaceFoundBySearchBringsThePickerBackAroundIt() {
        val list = open()
        // Tapping the search field opens an AddressSearchFragment in the same activity; single()
        // fails unless exactly one exists.
        fragment.view!!.findViewById<View>(R.id.etSearch).performClick()
        idle()
        val search = activity.supportFragmentManager.fragments.filterIsInstance<AddressSearchFragment>().single().view!!
        search.findViewById<EditText>(R.id.etSearch).setText("北京站")
        search.findViewById<View>(R.id.tvSearch).performClick()
        idle()
        // Tapping the first search result closes the search screen and passes the place back to
        // the picker.
        search.findViewById<EasyRecyclerView>(R.id.recyclerSearch).recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()

        // The picker is showing again, and its list now holds only the place that was found.
        assertTrue(fragment.isVisible)
        assertEquals(listOf("北京站"), names(list))
        confirm()
        assertEquals(listOf("北京站"), picked.map { it.name })
    }
}
