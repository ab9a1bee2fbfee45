/*
 * Robolectric tests of the app's startup and its main screen. They cover preparing the app list in
 * the background, the two permission check boxes and what checking them opens, the enable and
 * close actions on the launcher service, and the remove-ads flow through Main3Activity. Dialog
 * buttons are pressed on ShadowAlertDialog's latest dialog. Owned purchases are read from
 * IabHelper.owned, which the @After method clears so one test's purchase never reaches the next.
 */
package com.dorrator.myquicklauncher

import android.app.AlertDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import com.dorrator.myquicklauncher.RemovAds.Main3Activity
import com.dorrator.myquicklauncher.RemovAds.util.IabHelper
import com.dorrator.myquicklauncher.RemovAds.util.Purchase
import com.dorrator.myquicklauncher.TestApp.app
import com.dorrator.myquicklauncher.TestApp.idle
import com.dorrator.myquicklauncher.Utials.Utials
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /**
     * Builds the activity through its whole setup lifecycle, then idles so any work posted during
     * creation has run.
     */
    private fun mainScreen() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    private fun press(button: Int) {
        dialog().getButton(button).performClick()
        idle()
    }

    /**
     * JUnit runs this after every test, failed ones included.
     */
    @After
    fun unpaid() = IabHelper.owned.clear()

    @Test
    fun startSetsTheInstanceAndPreparesTheAppListInTheBackground() {
        assertEquals(app, LauncherApplication.inctance)
        TestApp.install("com.example.zebra", "Zebra")
        // Clearing the letters first lets the poll tell this preparation from any earlier one.
        // PreperList sets avalibaleAlpha to the list's letters, so Z appears once Zebra is listed.
        Utials.avalibaleAlpha = emptyList()
        app.onCreate()
        TestApp.poll { Utials.avalibaleAlpha.contains("Z") }
        assertTrue(Utials.avalibaleAlpha.contains("Z"))
    }

    @Test
    fun checkBoxesShowThePermissions() {
        val without = mainScreen()
        assertFalse(without.findViewById<CheckBox>(R.id.checkbox_overly).isChecked)
        assertFalse(without.findViewById<CheckBox>(R.id.checkbox_usageAccess).isChecked)
        ShadowSettings.setCanDrawOverlays(true)
        // Recording a usage event is what makes the usage box show as checked on the next screen.
        TestApp.used("com.example.zebra", 1)
        val with = mainScreen()
        assertTrue(with.findViewById<CheckBox>(R.id.checkbox_overly).isChecked)
        assertTrue(with.findViewById<CheckBox>(R.id.checkbox_usageAccess).isChecked)
    }

    @Test
    fun checkingTheOverlayBoxOpensItsSettingsOnlyWhileThePermissionIsMissing() {
        val screen = mainScreen()
        screen.findViewById<CheckBox>(R.id.checkbox_overly).isChecked = true
        // Checking the box while the permission is missing opens the overlay settings for a result
        // with request code 200.
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.action)
        assertEquals(200, request.requestCode)
        ShadowSettings.setCanDrawOverlays(true)
        // The box is unchecked first so that setting it to true is a change. With the permission
        // granted, no activity starts.
        screen.findViewById<CheckBox>(R.id.checkbox_overly).apply { isChecked = false; isChecked = true }
        assertNull(shadowOf(screen).nextStartedActivityForResult)
    }

    @Test
    fun checkingTheUsageBoxAsksForUsageAccess() {
        val screen = mainScreen()
        screen.findViewById<CheckBox>(R.id.checkbox_usageAccess).isChecked = true
        assertEquals("Enable Permission", shadowOf(dialog()).title)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("Please go to settings and enable usage access", ShadowToast.getTextOfLatestToast())

        // With no activity answering ACTION_USAGE_ACCESS_SETTINGS, the positive button only shows
        // a toast. Once this exported activity is registered with a filter for that action and the
        // default category, the same press opens it.
        val settings = ActivityInfo().apply { packageName = "com.android.settings"; name = "UsageAccess"; exported = true }
        shadowOf(app.packageManager).addOrUpdateActivity(settings)
        shadowOf(app.packageManager).addIntentFilterForActivity(
            ComponentName(settings.packageName, settings.name),
            IntentFilter(Settings.ACTION_USAGE_ACCESS_SETTINGS).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        screen.findViewById<CheckBox>(R.id.checkbox_usageAccess).apply { isChecked = false; isChecked = true }
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(screen).nextStartedActivity.action)

        // The negative button finishes the main screen.
        screen.findViewById<CheckBox>(R.id.checkbox_usageAccess).apply { isChecked = false; isChecked = true }
        press(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun enableAsksForTheOverlayPermissionOrStartsTheLauncherAndCloseStopsIt() {
        val screen = mainScreen()
        // Without the overlay permission, enableLauncher starts no service. Instead it shows a
        // dialog whose positive button asks for the permission.
        screen.enableLauncher(View(screen))
        assertNull(shadowOf(app).nextStartedService)
        press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(screen).nextStartedActivityForResult.intent.action)

        ShadowSettings.setCanDrawOverlays(true)
        screen.enableLauncher(View(screen))
        assertEquals(LauncherService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // CloseLauncher stops the same service that enableLauncher started.
        screen.CloseLauncher(View(screen))
        assertEquals(LauncherService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    /**
     * Looks through the first ten children of the check box's parent for a Button with this text.
     * A missing child is null and is skipped, and first throws if nothing matches.
     */
    private fun buttonWithText(screen: MainActivity, text: String) =
        (0 until 10).map { (screen.findViewById<View>(R.id.checkbox_overly).parent as android.view.ViewGroup).getChildAt(it) }
            .first { it is Button && it.text == text }

    @Test
    fun removeAdsButtonLeadsToAPurchaseThatTheStandInAnswersUnpaid() {
        val screen = mainScreen()
        assertFalse(Utials(app).removeAds)
        buttonWithText(screen, "Remove ads").performClick()
        val purchase = shadowOf(screen).nextStartedActivity
        assertEquals(Main3Activity::class.java.name, purchase.component!!.className)
        // Main3Activity runs from the very intent the main screen started. With no owned purchase,
        // removeAds stays false and no dialog appears.
        Robolectric.buildActivity(Main3Activity::class.java, purchase).setup()
        idle()
        assertFalse(Utials(app).removeAds)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun anOwnedSubscriptionRemovesTheAdsAtStartAndIsRestoredByThePurchase() {
        // The monthly subscription is owned before the main screen starts, so the start sets
        // removeAds to true.
        IabHelper.owned.add(Purchase("my.quick.launcher.monthly", true, ""))
        mainScreen()
        assertTrue(Utials(app).removeAds)
        // After the flag is cleared, the purchase screen alone must set it again. It is checked
        // after two idles, together with the success dialog's message.
        Utials(app).removeAds = false
        Robolectric.buildActivity(Main3Activity::class.java).setup()
        idle()
        idle()
        assertTrue(Utials(app).removeAds)
        assertEquals("Ads removed successfully. Please restart application for changes.",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }
}
