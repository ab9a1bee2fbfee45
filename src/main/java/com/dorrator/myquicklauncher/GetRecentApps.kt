/*
 * Runs as a started service that follows which app is in the foreground and adds each newly seen
 * app to favourites through Utials. onCreate creates that Utials and, on Android O and later,
 * posts the foreground notification. Each onStartCommand checks usage access and starts a
 * GetTopActivaty task, which polls getForegroundApp every 100 ms on a scheduled executor and
 * publishes only changes. onProgressUpdate wraps each change in an AppsInfo and saves it, and
 * onDestroy shuts down the shared executor.
 */
package com.dorrator.myquicklauncher

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import com.dorrator.myquicklauncher.Model.AppsInfo
import com.dorrator.myquicklauncher.Utials.Utials
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric
import java.util.TreeMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class GetRecentApps : Service() {

    internal var TAG = "Flocker"
    private var utials: Utials? = null
    /**
     * Returns the package of the most recently used app, or "NULL" when the usage stats query
     * yields nothing.
     */
    @SuppressLint("NewApi")
    fun getForegroundApp(): String {

        var currentApp = "NULL"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val usm = this.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val time = System.currentTimeMillis()
            // Looks back 1000 * 1000 ms, about 16.7 minutes, so an app not used within that window
            // is not found.
            val appList =
                usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time)
            if (appList != null && appList.size > 0) {
                // Keyed by lastTimeUsed, so lastKey is the latest use; when two entries share a
                // timestamp, only the one seen last is kept.
                val mySortedMap = TreeMap<Long, UsageStats>()
                for (usageStats in appList) {
                    mySortedMap[usageStats.lastTimeUsed] = usageStats
                }
                if (!mySortedMap.isEmpty()) {

                    currentApp = mySortedMap[mySortedMap.lastKey()]!!.packageName

                }
            }
        } else {
            val am = this.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Below Lollipop, the first running task is taken as the foreground one; a null
            // topActivity gives the string "null".
            val tasks = am.getRunningTasks(10)
            currentApp = tasks[0].topActivity?.packageName.toString()
        }
        return currentApp
    }

    val CHANNEL_ONE_ID = "Package.Service"
    val CHANNEL_ONE_NAME = "Lite Launcher"
    private var manager: NotificationManager? = null
    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            try {

                val notificationChannel =
                    NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT)

                this.manager = getSystemService(NotificationManager::class.java)

                notificationChannel.enableLights(false)
                notificationChannel.enableVibration(false)
                notificationChannel.lightColor = Color.GRAY
                notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                if (this.manager != null) {
                    this.manager!!.createNotificationChannel(notificationChannel)
                }

                val notification = NotificationCompat.Builder(this, CHANNEL_ONE_ID)
                    .setContentTitle("")
                    .setDefaults(0).setSound(null)
                    .setContentText("").build()


                // Promotes the service to the foreground with this empty notification, under id
                // 101, on the channel created above.
                startForeground(101, notification)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        Fabric.with(this, Crashlytics())
        utials = Utials(this)

    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }


    private var doHavePermission: Boolean = false
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {


        try {
            doHavePermission = doIHavePermission()
            // Each call starts a new GetTopActivaty, and the executor it creates replaces the one
            // held in scheduleTaskExecutor.
            GetTopActivaty().execute()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("TAG", "error  ")
        }



        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return Service.START_STICKY
    }

    /**
     * Takes a non-empty daily stats query from time 0 to now as usage access; below API 22, or on
     * a null or empty result or any exception, it returns false.
     */
    fun doIHavePermission(): Boolean {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                val usageStatsManager = this.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
                val stats = usageStatsManager.queryUsageStats(
                    UsageStatsManager.INTERVAL_DAILY, 0, System.currentTimeMillis()
                )
                return stats != null && !stats.isEmpty()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Background task whose doInBackground drives the polling and whose onProgressUpdate, run on
     * the main thread, stores each new package.
     */
    inner class GetTopActivaty : AsyncTask<Void, String, String>() {
        /**
         * Last package published, so the same app is reported once until another app takes the
         * foreground.
         */
        var lastApp = ""

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg objects: Void): String? {

            try {

                // Gives this worker thread a looper; Looper.loop then blocks here, so
                // doInBackground does not return while polling runs.
                Looper.prepare()
                scheduleTaskExecutor = Executors.newSingleThreadScheduledExecutor()
                // Poll the foreground app every 100 ms and report each new one
                scheduleTaskExecutor!!.scheduleAtFixedRate({
                    val appName = getForegroundApp()
                    // Skips packages containing "launcher", this app itself, and repeats of the
                    // previous result, so a poll sequence A, A, B publishes A and then B.
                    if (appName.contains("launcher") || appName == packageName || lastApp == appName) {

                    } else {
                        if (!lastApp.equals(appName)) {
                            lastApp = appName
                            publishProgress(appName)
                        }

                    }
                }, 0, 100, TimeUnit.MILLISECONDS)
                Looper.loop()

            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        protected override fun onProgressUpdate(vararg values: String) {

            try {
                // Builds an entry with apptype 0 for the reported package and passes it to Utials;
                // nothing is saved while utials is null.
                val appsInfo = AppsInfo()
                appsInfo.apptype = 0
                appsInfo.setPackeg(values[0])
                utials?.addAppToFaviourt(appsInfo, this@GetRecentApps)





                super.onProgressUpdate(values.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


    }

    override fun onDestroy() {
        try {
            // Stops further polls; the !! throws if no task ever started, and the catch absorbs
            // that.
            scheduleTaskExecutor!!.shutdown()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            stopForeground(true)
            manager!!.cancel(100)

        }
        super.onDestroy()
    }

    private var scheduleTaskExecutor: ScheduledExecutorService? = null
    private fun updateApps() {}

    companion object {
        internal var lastActivaty: String?=null
    }

}
