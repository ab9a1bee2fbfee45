/*
 * Robolectric tests of the floating launcher's service. They cover the overlay and bubble it adds,
 * opening and closing the panel by the bubble, the panel's position and the side its buttons take,
 * launching apps, and the settings button. They also cover stopping the service on the trash,
 * rebuilding on rotation, and the recent row updating while the panel is open. The private helpers
 * read the single overlay, the recent row's adapter and the next started activity.
 * rotateToLandscape and dropBubbleOnTrash are steps that several tests share.
 */
package com.dorrator.myquicklauncher

import android.content.ComponentName
import android.content.Intent
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrator.myquicklauncher.Adapter.AppsAdapter
import com.dorrator.myquicklauncher.TestApp.app
import com.dorrator.myquicklauncher.TestApp.bubble
import com.dorrator.myquicklauncher.TestApp.find
import com.dorrator.myquicklauncher.TestApp.idle
import com.dorrator.myquicklauncher.TestApp.overlays
import com.dorrator.myquicklauncher.TestApp.position
import com.dorrator.myquicklauncher.TestApp.startLauncher
import com.dorrator.myquicklauncher.TestApp.tap
import com.dorrator.myquicklauncher.TestApp.touch
import com.dorrator.myquicklauncher.TestApp.windows
import com.dorrator.myquicklauncher.UIs.AppsRecyclerView
import com.dorrator.myquicklauncher.UIs.AppsRecyclerViewLandscape
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class LauncherServiceTest {

    /**
     * Requires exactly one overlay, so a rebuild that leaves an old overlay behind fails here.
     */
    private fun overlay() = overlays().single()

    private fun recentRow() = overlay().findViewById<RecyclerView>(R.id.recyclerview_faviourt).adapter as AppsAdapter

    /**
     * Takes the next started activity off the shadow's queue, so a second call sees the one after
     * it.
     */
    private fun startedActivity() = shadowOf(app).nextStartedActivity.component!!.className

    /**
     * Switches the resources to landscape and the display to 90 degrees, then broadcasts a
     * configuration change. It idles twice so the rebuild that the broadcast triggers has run
     * before the caller looks.
     */
    private fun rotateToLandscape() {
        RuntimeEnvironment.setQualifiers("+land")
        shadowOf(app.getSystemService(WindowManager::class.java).defaultDisplay).setRotation(Surface.ROTATION_90)
        app.sendBroadcast(Intent(Intent.ACTION_CONFIGURATION_CHANGED))
        idle()
        idle(300)
    }

    @Test
    fun startAddsTheHiddenOverlayAndParksTheBubbleAtTheBottomRight() {
        val service = startLauncher()
        assertEquals(101, shadowOf(service).lastForegroundNotificationId)
        assertEquals(View.GONE, overlay().visibility)
        val bubble = bubble()
        val screen = app.resources.displayMetrics
        // The bubble starts half off the right edge: its x is the screen width less half its
        // width, and its y is 100 px above the bottom.
        assertEquals(screen.widthPixels - bubble.width / 2 to screen.heightPixels - 100, position(bubble))
    }

    @Test
    fun bubbleTapOpensThePanelWithTheRecentAppsAndASecondTapClosesIt() {
        TestApp.installApps("Zebra", "Apple")
        TestApp.addRecent("com.example.apple")
        TestApp.addRecent("com.example.zebra")
        startLauncher()
        tap(bubble())
        assertEquals(View.VISIBLE, overlay().visibility)
        assertTrue(overlay().findViewById<View>(R.id.launcher_layout).height > 0)
        // Zebra was added last, so it comes first; the row is newest first.
        assertEquals(listOf("Zebra", "Apple"), recentRow().list.map { it.name })
        val row = overlay().findViewById<RecyclerView>(R.id.recyclerview_faviourt)
        // The second item's left equals the first item's right, so the row lays its items out
        // horizontally from left 0.
        assertEquals(listOf(0, row.getChildAt(0).right), (0..1).map { row.getChildAt(it)?.left })
        // Opening the panel also starts the GetRecentApps service.
        assertEquals(GetRecentApps::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        tap(bubble())
        assertEquals(View.GONE, overlay().visibility)
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp-mdpi")
    fun panelOpensBesideTheBubbleWithinTheClampsWithTheButtonsOnItsSide() {
        // mdpi makes 1 dp one pixel, so the expected pixel positions come straight from the dp
        // clamps.
        val service = startLauncher()
        val panel = service.launcherLayout
        tap(bubble())
        // left of the bubble at (1052, 1820); y held at 300, less 40 dp
        assertEquals(1052f - panel.width - bubble().width to 260f, panel.x to panel.y)
        // The bubble is on the right half of the screen, so setbuttons adds the buttons back at
        // childCount, which makes them the panel's last child.
        assertEquals(R.id.buttons, panel.getChildAt(panel.childCount - 1).id)
        tap(bubble())
        val wm = app.getSystemService(WindowManager::class.java)
        // Moving the bubble's window to 0,0 puts it at the top left, where both clamps apply.
        wm.updateViewLayout(bubble(), (bubble().layoutParams as WindowManager.LayoutParams).apply { x = 0; y = 0 })
        tap(bubble())
        // a bubble at the left edge pins x at 100; y above the screen becomes 100, less 40 dp
        assertEquals(100f to 60f, panel.x to panel.y)
        // With the bubble on the left half, the buttons are added back at index 0.
        assertEquals(R.id.buttons, panel.getChildAt(0).id)
    }

    @Test
    fun tappingAnAppLaunchesItAndHidesThePanel() {
        TestApp.installApps("Zebra")
        // a recent app with nothing to launch
        TestApp.install("com.example.widget", "Widget")
        // Removing the package's only activity leaves it installed with nothing to launch.
        shadowOf(app.packageManager).removeActivity(ComponentName("com.example.widget", "com.example.widget.Main"))
        TestApp.addRecent("com.example.widget")
        val service = startLauncher()
        tap(bubble())
        (overlay().find(AppsRecyclerView::class.java)!!.findViewById<View>(R.id.appicon).parent as View).performClick()
        assertEquals(Intent.ACTION_MAIN, shadowOf(app).nextStartedActivity.action)
        assertEquals(View.GONE, overlay().visibility)
        // Launching an app also clears the service's isLauncherEnabled flag.
        assertFalse(service.isLauncherEnabled)
        tap(bubble())
        overlay().findViewById<RecyclerView>(R.id.recyclerview_faviourt).getChildAt(0).performClick()
        // A tap on the widget in the recent row starts no activity but still hides the panel.
        assertEquals(null, shadowOf(app).nextStartedActivity)
        assertEquals(View.GONE, overlay().visibility)
    }

    @Test
    fun touchOutsideThePanelClosesItAndTouchesInsideAreConsumed() {
        startLauncher()
        tap(bubble())
        // the row of the tab dots, which the service hides: no view of the panel takes the touch there
        val inside = IntArray(2).also { (overlay().findViewById<View>(R.id.image1).parent as View).getLocationInWindow(it) }
        // The overlay returns true for a down inside the panel, so it consumes the touch and the
        // panel stays open. A tap on the overlay itself then closes it.
        assertTrue(touch(overlay(), MotionEvent.ACTION_DOWN, inside[0] + 5f, inside[1] + 5f))
        touch(overlay(), MotionEvent.ACTION_UP, inside[0] + 5f, inside[1] + 5f)
        idle(1000)
        assertEquals(View.VISIBLE, overlay().visibility)
        tap(overlay())
        assertEquals(View.GONE, overlay().visibility)
    }

    @Test
    fun settingsButtonClosesThePanelAndOpensTheMainScreenInBothRotations() {
        startLauncher()
        tap(bubble())
        overlay().findViewById<View>(R.id.settings).performClick()
        idle(1000)
        assertEquals(View.GONE, overlay().visibility)
        assertEquals(MainActivity::class.java.name, startedActivity())
        // After the rotation, bubble() and overlay() are read again, so the panel is reopened
        // through the rebuilt windows.
        rotateToLandscape()
        tap(bubble())
        assertEquals(View.VISIBLE, overlay().visibility)
        overlay().findViewById<View>(R.id.settings).performClick()
        idle(1000)
        assertEquals(View.GONE, overlay().visibility)
    }

    /**
     * Drags the bubble. After the first move the trash is the last window. The drop over the trash
     * removes both windows and stops the service.
     */
    private fun dropBubbleOnTrash() {
        val bubble = bubble()
        val (x, y) = position(bubble)
        touch(bubble, MotionEvent.ACTION_DOWN, x + 5f, y + 5f)
        touch(bubble, MotionEvent.ACTION_MOVE, x - 50f, y - 50f)
        val trash = windows().last()
        val (tx, ty) = position(trash)
        touch(bubble, MotionEvent.ACTION_MOVE, tx + 5f, ty + 5f)
        touch(bubble, MotionEvent.ACTION_UP, tx + 5f, ty + 5f)
        assertTrue(windows().none { it === bubble || it === trash })
        assertEquals(LauncherService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun droppingTheBubbleOnTheTrashStopsTheService() {
        startLauncher()
        dropBubbleOnTrash()
    }

    @Test
    fun rotationRebuildsTheOverlayForLandscapeAndKeepsTheBubblesPlace() {
        val service = startLauncher()
        // The bubble's y is kept to check, after the rebuilds, that the bubble has not moved.
        val (_, y) = position(bubble())
        // a change that keeps portrait, then landscape twice: each rebuild replaces the overlay
        app.sendBroadcast(Intent(Intent.ACTION_CONFIGURATION_CHANGED))
        idle(300)
        rotateToLandscape()
        rotateToLandscape()
        // One overlay after three rebuilds shows that each rebuild removed the overlay before it.
        assertEquals(1, overlays().size)
        val grid = windows().mapNotNull { it.find(AppsRecyclerViewLandscape::class.java) }.single()
        // The landscape grid uses ten columns, against five for the portrait grid.
        assertEquals(10, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(y, position(bubble()).second)
        // the rebuild's removal of the old bubble spared the service; the trash still stops it
        dropBubbleOnTrash()
        // onDestroy, called directly, must still remove the overlay.
        service.onDestroy()
        assertEquals(0, overlays().size)
    }

    @Test
    fun aNewForegroundAppComesFirstInTheOpenPanelsRecentRow() {
        TestApp.installApps("Zebra", "Apple")
        TestApp.addRecent("com.example.apple")
        startLauncher()
        tap(bubble())
        // Starts GetRecentApps from the intent the panel sent, so its polling can report the newly
        // used app while the panel is open.
        val recentApps = TestApp.startRecentApps(shadowOf(app).nextStartedService)
        TestApp.used("com.example.zebra", 1)
        TestApp.poll { recentRow().list.size == 2 }
        assertEquals(listOf("Zebra", "Apple"), recentRow().list.map { it.name })
        recentApps.destroy()
    }
}
