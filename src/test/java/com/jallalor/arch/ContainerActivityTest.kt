/*
 * Tests WhiteContainerActivity, a host that shows a fragment handed to its static start method.
 * launch checks that the started intent targets the container and then runs that intent through
 * Robolectric. PageFragment is a bare MvxFragment with no presenter and an empty FrameLayout as
 * its view. The tests check that the handed fragment ends up in flContainer. They also check the
 * back handling with double-back exit: started fragments are popped first, the next press shows a
 * snackbar, and the press after that finishes.
 */
package com.jallalor.arch

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.jallalor.arch.framework.R
import com.jallalor.arch.framework.activity.WhiteContainerActivity
import com.jallalor.arch.framework.fragment.MvxFragment
import com.jallalor.arch.framework.prestenter.Presenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContainerActivityTest {

    /**
     * A minimal page: createPresenter returns null, so no presenter is involved, and the view is
     * an empty FrameLayout.
     */
    class PageFragment : MvxFragment<Presenter>() {
        override fun createPresenter(): Presenter? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
                FrameLayout(inflater.context)
    }

    private fun launch(fragment: PageFragment): WhiteContainerActivity {
        WhiteContainerActivity.start(fragment)
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // Confirms that start produced an intent for the container itself before that intent is
        // replayed.
        assertEquals(WhiteContainerActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(WhiteContainerActivity::class.java, intent).setup().get()
    }

    @Test
    fun showsTheFragmentPostedBeforeItStarts() {
        val fragment = PageFragment()
        val activity = launch(fragment)

        assertSame(fragment, activity.supportFragmentManager.findFragmentById(R.id.flContainer))
        assertTrue(fragment.isVisible)
        // the args were taken: a container started without them stays empty
        val empty = Robolectric.buildActivity(WhiteContainerActivity::class.java).setup().get()
        // A container built with no intent has nothing in flContainer, so the first container
        // received its fragment only through the intent from start.
        assertNull(empty.supportFragmentManager.findFragmentById(R.id.flContainer))
    }

    @Test
    fun doubleBackExitsOnlyOnTheSecondPressAfterPoppingStartedFragments() {
        val activity = launch(PageFragment())
        // Double-back exit is switched on before another fragment is started, so the later presses
        // go through that path.
        activity.setDoubleBackExit(true)
        val next = PageFragment()
        activity.startFragment(next)
        // Idling lets the fragment transaction commit before findFragmentById looks at the
        // container.
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(next, activity.supportFragmentManager.findFragmentById(R.id.flContainer))

        // The first press is taken by the fragment stack, which leaves one entry, so no snackbar
        // appears.
        activity.onBackPressed()
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
        assertFalse(activity.snackBar.isShown)

        // With nothing more to pop, this press shows the snackbar instead of finishing; idling
        // lets the snackbar appear.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.snackBar.isShown)
        assertFalse(activity.isFinishing)

        // A press while the snackbar is shown finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
