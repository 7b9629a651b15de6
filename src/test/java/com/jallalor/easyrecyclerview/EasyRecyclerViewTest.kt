/*
 * Tests EasyRecyclerView with Rows, a small EditAbleRecyclerAdapter whose items are fixed-height
 * TextViews. Each test gets a fresh activity, list and adapter, with the item animator removed so
 * changes are laid out as soon as the looper is idled. The tests cover switching between the
 * progress, list, error and empty views, and click positions shifted by a header. They also cover
 * load-more paging counted through onMoreShow, the error footer and its resume, and checked items
 * with edit-mode events.
 */
package com.jallalor.easyrecyclerview

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cloud.anybuy.R
import com.jallalor.easyrecyclerview.adapter.BaseViewHolder
import com.jallalor.easyrecyclerview.adapter.EditAbleRecyclerAdapter
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EasyRecyclerViewTest {

    /** Rows 100px high, each showing its item. */
    class Rows(context: Context) : EditAbleRecyclerAdapter<String>(context) {
        /**
         * Each row is a TextView 100 px high and as wide as the list (-1), and binding sets its
         * text to the item.
         */
        override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> =
                object : BaseViewHolder<String>(TextView(parent.context).apply { layoutParams = RecyclerView.LayoutParams(-1, 100) }) {
                    override fun setData(data: String?) {
                        (itemView as TextView).text = data
                    }
                }
    }

    /**
     * setup takes the activity through create, start and resume, so the content view can be
     * measured and laid out.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val list = EasyRecyclerView(activity).apply {
        setLayoutManager(LinearLayoutManager(activity))
        // Without an animator, removed or changed rows are laid out at once, so rows() after idle
        // sees the final children.
        recyclerView.itemAnimator = null
        activity.setContentView(this)
    }
    private val adapter = Rows(activity)
    private var asked = 0
    /**
     * The load-more footer view, later compared by identity to tell it apart from the error view.
     */
    private val more = TextView(activity)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun shown(id: Int) = list.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Reads the attached children in order; a child that is not a TextView, such as a footer
     * wrapper, reads as null.
     */
    private fun rows() = (0 until list.recyclerView.childCount).map { (list.recyclerView.getChildAt(it) as? TextView)?.text?.toString() }

    /**
     * Every onMoreShow increments asked, which is how the tests count requests for another page.
     */
    private fun pageOnShow() = adapter.setMore(more, object : RecyclerArrayAdapter.OnMoreListener {
        override fun onMoreShow() {
            asked++
        }

        override fun onMoreClick() {}
    })

    @Test
    fun showsItsRowsOrItsProgressEmptyAndErrorStates() {
        // The progress view shows until the adapter receives data.
        list.setAdapterWithProgress(adapter)
        assertTrue(shown(R.id.easy_recycler_progress))
        adapter.addAll(listOf("a", "b", "c"))
        idle()
        assertTrue(shown(R.id.easy_recycler_list))
        assertEquals(listOf("a", "b", "c"), rows())

        // showError hides the list; clearing the adapter then shows the empty view in place of the
        // error.
        list.showError()
        assertTrue(shown(R.id.easy_recycler_error) && !shown(R.id.easy_recycler_list))
        adapter.clear()
        assertTrue(shown(R.id.easy_recycler_empty) && !shown(R.id.easy_recycler_error))
    }

    @Test
    fun reportsTheClickedRowByItsDataPosition() {
        // The header takes adapter position 0, so data rows start at position 1.
        adapter.addHeader(object : RecyclerArrayAdapter.ItemView {
            override fun onCreateView(parent: ViewGroup) = TextView(parent.context)
            override fun onBindView(view: View) {}
        })
        adapter.addAll(listOf("a", "b", "c"))
        list.setAdapter(adapter)
        var clicked: List<Any?>? = null
        adapter.setOnItemClickListener { recyclerView, holder, position, id -> clicked = listOf(recyclerView, holder.itemView, position, id) }
        idle()

        // Child 2 is the second data row, "b", since the header is child 0; the listener receives
        // its data position 1 and NO_ID as the id.
        val row = list.recyclerView.getChildAt(2)
        row.performClick()
        assertEquals(listOf(list.recyclerView, row, 1, RecyclerView.NO_ID), clicked)
    }

    @Test
    fun asksForTheNextPageOnceItsEndComesInSightUntilAShortPage() {
        // A page size of 10 lets a page shorter than 10 items end the paging.
        adapter.pager.setPageSize(10)
        pageOnShow()
        list.setAdapter(adapter)
        adapter.addAll((1..10).map { "$it" })
        idle()
        // After the first full page, no request has been made while the end of the list is out of
        // sight.
        assertEquals(0, asked)

        list.recyclerView.scrollToPosition(adapter.itemCount - 1)
        idle()
        // Bringing the end of the list into view asks for the next page exactly once.
        assertEquals(1, asked)
        adapter.addAll((11..13).map { "$it" })
        idle()
        // Three items is under the page size of 10, so paging ends and no further request follows.
        assertEquals(1, asked)
        assertEquals(13, adapter.itemCount)
    }

    @Test
    fun aPausedPageShowsTheErrorFooterAndAsksAgainOnlyAfterItsClick() {
        // No page size is set here, and two rows already leave the footer in view, so one request
        // is made on the first idle.
        pageOnShow()
        adapter.setError(android.R.layout.simple_list_item_1, object : RecyclerArrayAdapter.OnErrorListener {
            override fun onErrorShow() {}
            override fun onErrorClick() = adapter.resumeMore()
        })
        list.setAdapter(adapter)
        adapter.addAll(listOf("a", "b"))
        idle()
        assertEquals(1, asked)

        // pauseMore puts the error view in the footer; notifyDataSetChanged rebinds so the change
        // is shown.
        adapter.pauseMore()
        adapter.notifyDataSetChanged()
        idle()
        // The footer follows rows a and b as child 2 and is a ViewGroup whose first child is the
        // view currently shown in it.
        val footer = list.recyclerView.getChildAt(2) as ViewGroup
        val error = footer.getChildAt(0)
        assertNotSame(more, error)
        assertEquals(1, asked)
        // The click runs onErrorClick, which calls resumeMore; that puts the more view back and
        // asks once more, making asked 2.
        error.performClick()
        idle()
        assertEquals(listOf(more, 2), listOf(footer.getChildAt(0), asked))

        // An empty page ends the paging, and the footer leaves the list, so only the two rows
        // remain as children.
        adapter.addAll(listOf())
        idle()
        assertEquals(listOf("a", "b"), rows())
    }

    @Test
    fun checkedItemsAreReportedAndOutliveAReload() {
        val events = mutableListOf<String>()
        adapter.setOnCheckChangedListener(object : EditAbleRecyclerAdapter.OnCheckChangedListener<String> {
            override fun onCheckChanged(adapter: EditAbleRecyclerAdapter<out String>?, position: Int, checkedData: MutableList<String>?) {
                events += "$position $checkedData"
            }

            override fun onEditModeChanged(adapter: EditAbleRecyclerAdapter<out String>?, editMode: Boolean) {
                events += "edit $editMode"
            }
        })
        adapter.addAll(listOf("a", "b", "c"))
        // Checking "b" reports its position 1 and the checked list [b].
        adapter.checkItem("b", false)
        adapter.checkItem("c", true)
        // Checking "c" a second time reports nothing.
        adapter.checkItem("c", true)
        adapter.uncheckItem("b", false)
        // Clearing the list returned by checkedData reports nothing, and "c" is still checked at
        // the end.
        adapter.checkedData.clear()
        adapter.setEditMode(true)
        // Entering edit mode a second time reports nothing, so exactly one "edit true" event is
        // recorded.
        adapter.setEditMode(true)
        adapter.clear()
        // After clearing and re-adding "c", the item is still checked, because the check is kept
        // by value rather than by row.
        adapter.addAll(listOf("c"))

        assertTrue(adapter.isChecked("c"))
        assertEquals(listOf("1 [b]", "2 [b, c]", "1 [c]", "edit true"), events)
    }
}
