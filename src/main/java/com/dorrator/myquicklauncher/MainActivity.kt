/*
 * Settings screen that shows whether overlay drawing and usage access are granted, and starts or
 * stops LauncherService. Each checkbox is set from a live permission check at creation. Ticking a
 * box opens the matching system settings screen, and unticking does nothing. enableLauncher starts
 * the service only once overlay permission is confirmed on Android M and later; otherwise it
 * explains and links to that permission. CloseLauncher stops the service.
 */
package com.dorrator.myquicklauncher

import android.app.AlertDialog
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat

import com.dorrator.myquicklauncher.RemovAds.Main3Activity
import com.dorrator.myquicklauncher.RemovAds.RemovAds
import com.txusballesteros.bubbles.BubbleLayout
import com.txusballesteros.bubbles.BubblesManager

class MainActivity : AppCompatActivity() {

    private var bubblesManager: BubblesManager? = null
    private var bubbleView: BubbleLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        RemovAds(this, false)


        val checkBox =
            findViewById<AppCompatCheckBox>(R.id.checkbox_overly)

        val checkboxUsage =
            findViewById<AppCompatCheckBox>(R.id.checkbox_usageAccess)

        checkboxUsage.isChecked = doIHavePermission()
        // Below Android M there is no runtime overlay check, so the overlay box keeps the state
        // given by the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkBox.isChecked = Settings.canDrawOverlays(this)
        }
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val myIntent = Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:$packageName")
                    )
                    // Settings opens only while the permission is still missing. Request code 200
                    // is shared with enableLauncher.
                    if (!Settings.canDrawOverlays(this)) {
                        startActivityForResult(myIntent, 200)
                    }
                }
            }
        }

        checkboxUsage.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The explanation dialog appears only when the stats query comes back empty.
                    if (!doIHavePermission()) {
                        showDialogUsageStatsPermission()
                    }
                }
            }
        }

    }

    /**
     * Click handler that takes the tapped View. On M and later without overlay permission, it
     * shows a dialog instead of starting the service, and the user must tap again after granting.
     */
    fun enableLauncher(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                val alertDialog = AlertDialog.Builder(this)
                alertDialog.setMessage("Enable Overly permission in order to show launcher over other Apps")
                alertDialog.setPositiveButton(
                    "OK"
                ) { dialog, which ->
                    dialog.dismiss()
                    // this request permission to use over draw
                    val myIntent = Intent(
                        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:$packageName")
                    )
                    startActivityForResult(myIntent, 200)
                }
                alertDialog.setNegativeButton(
                    "Cancel"
                ) { dialog, which -> dialog.dismiss() }
                alertDialog.show()
            } else {
                showBubble()
            }
        } else {
            showBubble()
        }
    }

    private fun showBubble() {
        try {
            // ContextCompat calls startForegroundService on Android O and later and startService
            // before that. Any exception is printed, and the launcher does not start.
            ContextCompat.startForegroundService(this, Intent(this, LauncherService::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun removeAds(view: View) {
        startActivity(Intent(this, Main3Activity::class.java))
    }

    fun CloseLauncher(view: View) {
        try {
            // Any exception from stopping the service is ignored.
            stopService(Intent(this, LauncherService::class.java))
        } catch (e: Exception) {
        }
    }

    fun doIHavePermission(): Boolean {
        // The second check implies the first, so the query runs only on API 22 and later. Older
        // devices always report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            val usageStatsManager = getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            // Queries daily buckets from the epoch to now. The list is empty without usage access
            // and also when no history exists, so both cases read as not granted.
            val queryUsageStats = usageStatsManager.queryUsageStats(
                UsageStatsManager.INTERVAL_DAILY,
                0,
                System.currentTimeMillis()
            )
            return !queryUsageStats.isEmpty()
        }
        return false
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun showDialogUsageStatsPermission() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Enable Permission")
        builder.setMessage("Enable Usage Permission in order to secure your apps")
        builder.setPositiveButton(
            "OK"
        ) { dialog, which ->
            dialog.dismiss()
            val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
            // If no exported activity answers the settings intent, a toast asks the user to enable
            // usage access by hand.
            if (isCallable(this, intent)) startActivity(intent) else Toast.makeText(
                this,
                "Please go to settings and enable usage access",
                Toast.LENGTH_LONG
            )
                .show()
        }
        builder.setNegativeButton(
            "Cancel"
        ) { dialog, which ->
            dialog.dismiss()
            // Cancel also backs out of this activity. Pressing back or touching outside only
            // closes the dialog.
            onBackPressed()
        }
        val dialog = builder.create()
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    /**
     * Only the first resolved activity is checked: its exported flag is returned at once, and an
     * empty result gives false.
     */
    fun isCallable(context: Context, intent: Intent): Boolean {
        val list = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        if (list.size > 0) {
            for (resolveInfo in list) {
                return resolveInfo.activityInfo.exported
            }
        }
        return false
    }


}
