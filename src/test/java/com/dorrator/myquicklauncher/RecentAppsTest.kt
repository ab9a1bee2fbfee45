/*
 * Tests the recent-apps list that Utials keeps in preferences. They check that it is newest first,
 * holds no duplicates and is named by label, that it reads back through a second context, and that
 * polling foreground usage adds an app while skipping a launcher.
 */
package com.dorrator.myquicklauncher

import com.dorrator.myquicklauncher.TestApp.app
import com.dorrator.myquicklauncher.TestApp.poll
import com.dorrator.myquicklauncher.Utials.Utials
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecentAppsTest {

    private fun recent() = Utials(app).getFavouritApps().map { it.name }

    @Test
    fun recentListIsNewestFirstWithoutDuplicatesNamedByLabelAndKept() {
        TestApp.install("com.example.zebra", "Zebra")
        TestApp.install("com.example.apple", "Apple")
        assertEquals(emptyList<String>(), recent())
        TestApp.addRecent("com.example.zebra")
        TestApp.addRecent("com.example.apple")
        // Adding zebra again moves it back to the front instead of listing it twice.
        TestApp.addRecent("com.example.zebra")
        assertEquals(listOf("Zebra", "Apple"), recent())
        // A fresh package context reads the same stored list, in package order.
        assertEquals(listOf("com.example.zebra", "com.example.apple"),
            Utials(app.createPackageContext(app.packageName, 0)).getFavouritApps().map { it.getpackge() })
    }

    @Test
    fun pollingSkipsLaunchersAndAddsEachNewForegroundAppAfterAStickyRestart() {
        TestApp.install("com.example.zebra", "Zebra")
        TestApp.install("com.android.launcher3", "Home")
        // Starting with a null intent is the sticky-restart case that the test name refers to.
        val service = TestApp.startRecentApps(null)
        // A launcher in the foreground adds nothing, so the list is still empty after the poll.
        TestApp.used("com.android.launcher3", 1)
        poll { recent().isNotEmpty() }
        assertEquals(emptyList<String>(), recent())
        TestApp.used("com.example.zebra", 2)
        poll { recent().isNotEmpty() }
        assertEquals(listOf("Zebra"), recent())
        service.destroy()
    }
}
