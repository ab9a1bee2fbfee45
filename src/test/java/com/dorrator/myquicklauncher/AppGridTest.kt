/*
 * Robolectric tests of the panel's app grid. Each test opens the panel by starting the launcher,
 * tapping its bubble and taking the single overlay. The tests check the grid's order and letter
 * headers, the adapter's sections and view types, the alphabet strip and its scrolling, and the
 * swipe between the grid and the second panel. They also check that the custom views attach
 * without tab targets and that the pager adapter gives two pages. Apps are installed through
 * TestApp before the panel is opened.
 */
package com.dorrator.myquicklauncher

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dorrator.myquicklauncher.Adapter.AppsAdapter
import com.dorrator.myquicklauncher.Adapter.PagerAdapter
import com.dorrator.myquicklauncher.TestApp.app
import com.dorrator.myquicklauncher.TestApp.bubble
import com.dorrator.myquicklauncher.TestApp.find
import com.dorrator.myquicklauncher.TestApp.idle
import com.dorrator.myquicklauncher.TestApp.startLauncher
import com.dorrator.myquicklauncher.TestApp.tap
import com.dorrator.myquicklauncher.UIs.AppsRecyclerView
import com.dorrator.myquicklauncher.UIs.AppsRecyclerViewLandscape
import com.dorrator.myquicklauncher.UIs.Panale1
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppGridTest {

    /**
     * single throws on zero or several overlays, so this also requires that exactly one overlay
     * exists after the tap.
     */
    private fun openPanel(): View {
        startLauncher()
        tap(bubble())
        return TestApp.overlays().single()
    }

    /**
     * Shows each row as name/apptype, so a letter header reads like A/1 and an app like apple/0.
     */
    private fun names(adapter: AppsAdapter) = adapter.list.map { "${it.name}/${it.apptype}" }

    /**
     * Sends down, two moves and up at fractions 0, 1/3, 2/3 and 1 of the way, 10 ms apart, all at
     * y 100. From 250 to 20 the x values are 250, 173.3, 96.7 and 20. The events go straight to
     * the view, so they reach whatever touch listener it holds.
     */
    private fun swipe(view: View, fromX: Float, toX: Float) {
        val start = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)
            .forEachIndexed { i, action ->
                val x = fromX + (toX - fromX) * i / 3
                view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10L * i, action, x, 100f, 0))
            }
        idle(1000)
    }

    @Test
    fun gridListsTheAppsByNameUnderLetterHeadersInFiveColumns() {
        // The names mix case because the sort ignores case, so apple and avocado share the A
        // header. The expected list also holds My Quick Launcher under its own M header.
        TestApp.installApps("Zebra", "apple", "Banana", "avocado")
        val grid = openPanel().find(AppsRecyclerView::class.java)!!
        assertEquals(5, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(
            listOf("A/1", "apple/0", "avocado/0", "B/1", "Banana/0", "M/1", "My Quick Launcher/0", "Z/1", "Zebra/0"),
            names(grid.adapter as AppsAdapter)
        )
    }

    @Test
    fun adapterSectionsAndViewTypesFollowTheHeaders() {
        TestApp.installApps("Zebra", "apple")
        val adapter = openPanel().find(AppsRecyclerView::class.java)!!.adapter as AppsAdapter
        assertEquals(listOf("A", "M", "Z"), adapter.sections.toList())
        // The headers sit at 0 for A, 2 for M and 4 for Z, because each of these letters has a
        // single app after it; each section maps to its header's position.
        assertEquals(listOf(0, 2, 4), (0..2).map { adapter.getPositionForSection(it) })
        val parent = android.widget.FrameLayout(app)
        // View type 1 inflates the letter layout and type 0 inflates the app icon layout.
        assertTrue(adapter.onCreateViewHolder(parent, 1).itemview.findViewById<View>(R.id.appCharLayout) != null)
        assertTrue(adapter.onCreateViewHolder(parent, 0).itemview.findViewById<View>(R.id.appicon) != null)
        assertEquals(listOf(1, 0, 1, 0, 1, 0), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
    }

    @Test
    fun alphabetStripActivatesTheLettersWithAppsAndScrollsTheGridToTheTappedOne() {
        // Twelve A apps put Zebra's header at position 15: the A header at 0, Alpha1 to Alpha12 at
        // 1 to 12, then the M header and the launcher itself at 13 and 14.
        TestApp.installApps(*(1..12).map { "Alpha$it" }.toTypedArray(), "Zebra")
        val panel = openPanel()
        val strip = panel.findViewById<RecyclerView>(R.id.recyclerview_alphabet)
        assertEquals(26, strip.adapter!!.itemCount)
        val letters = (0 until strip.childCount).map { strip.getChildAt(it) as TextView }.associateBy { it.text.toString() }
        // Letters with apps are 14 in size and use the active colour. Letters without apps are 7
        // in size, use the disabled colour and take no clicks.
        assertEquals(14f, letters.getValue("Z").textSize, 0f)
        assertEquals(app.getColor(R.color.activeAlpha), letters.getValue("Z").currentTextColor)
        assertEquals(7f, letters.getValue("B").textSize, 0f)
        assertEquals(app.getColor(R.color.disableAlpha), letters.getValue("B").currentTextColor)
        assertFalse(letters.getValue("B").hasOnClickListeners())

        val grid = panel.find(AppsRecyclerView::class.java)!!
        val zebraHeader = names(grid.adapter as AppsAdapter).indexOf("Z/1")
        letters.getValue("Z").performClick()
        idle(2000)
        // This only asks that the Z header has come into view, not that it is at the top.
        assertTrue((grid.layoutManager as GridLayoutManager).findLastVisibleItemPosition() >= zebraHeader)
    }

    @Test
    fun swipeLeftShowsTheSecondPanelAndSwipeRightBringsTheGridBack() {
        val panel = openPanel()
        val grid = panel.find(AppsRecyclerView::class.java)!!
        val second = panel.find(Panale1::class.java)!!
        // A leftward swipe on the grid hides it and shows the second panel. The page dots then
        // swap drawables so the second dot is the filled one.
        swipe(grid, 250f, 20f)
        assertEquals(View.GONE, grid.visibility)
        assertEquals(View.VISIBLE, second.visibility)
        // createdFromResId tells which drawable resource the dot's image was loaded from.
        val dot = { id: Int -> shadowOf(panel.findViewById<ImageView>(id).drawable).createdFromResId }
        assertEquals(R.drawable.shape_circle, dot(R.id.image2))
        assertEquals(R.drawable.shape_circle_white, dot(R.id.image1))
        swipe(second, 20f, 250f)
        assertEquals(View.VISIBLE, grid.visibility)
        assertEquals(View.GONE, second.visibility)
        assertEquals(R.drawable.shape_circle, dot(R.id.image1))
    }

    @Test
    fun gridsAndSecondPanelAttachWhenTheTabIdsNameAnotherKindOfViewOrNone() {
        // Both tab attributes point at main_layout, which is a LinearLayout, and the last Panale1
        // is built with no attribute set. All four views must still attach.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.panelTab, "@id/main_layout").addAttribute(R.attr.gridTab, "@id/main_layout").build()
        val views = listOf(AppsRecyclerView(app, attrs), AppsRecyclerViewLandscape(app, attrs), Panale1(app, attrs), Panale1(app))
        val root = LinearLayout(app).apply { id = R.id.main_layout }
        views.forEach { root.addView(it) }
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(root)
        idle()
        assertTrue(views.all { it.isAttachedToWindow })
    }

    @Test
    fun pagerAdapterGivesTwoBlankFragmentPages() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val pager = ViewPager(activity).apply { id = View.generateViewId() }
        activity.setContentView(pager)
        pager.adapter = PagerAdapter(activity.supportFragmentManager)
        idle()
        val pages = activity.supportFragmentManager.fragments
        // Counts the BlankFragments that have a view, meaning pages the pager has created. Both
        // pages fall within the ViewPager's default offscreen range of one.
        assertEquals(2, pages.filterIsInstance<BlankFragment>().count { it.view != null })
    }
}
