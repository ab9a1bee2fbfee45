package com.dorrator.myquicklauncher

import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.dorrator.myquicklauncher.Model.AppsInfo
import com.dorrator.myquicklauncher.Utials.Utials
import com.txusballesteros.bubbles.BubbleLayout
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowUsageStatsManager
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration
import java.util.concurrent.Executors

/** Test helpers: installed apps, the launcher started as the app starts it, and touches. */
object TestApp {
    val app get() = RuntimeEnvironment.getApplication()

    fun install(pkg: String, label: String) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        })
        pm.setApplicationIcon(pkg, ColorDrawable(Color.BLUE))
        val main = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    /** Installs the apps and prepares the list as the app's start does. */
    fun installApps(vararg labels: String) {
        labels.forEach { install("com.example.${it.lowercase()}", it) }
        Utials.PreperList(app)
    }

    /** Adds the app to the recent list as GetRecentApps does. */
    fun addRecent(pkg: String) = Utials(app).addAppToFaviourt(AppsInfo().apply { setPackeg(pkg) }, app)

    /** Usage stats that any query finds, the app last used at the given time. */
    fun used(pkg: String, time: Long) = shadowOf(app.getSystemService(UsageStatsManager::class.java)).addUsageStats(
        UsageStatsManager.INTERVAL_DAILY,
        ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
            .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(time).build()
    )

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Lets work on other threads go on, until the check holds or for three seconds. */
    fun poll(done: () -> Boolean) {
        for (i in 0 until 30) {
            Thread.sleep(100)
            idle()
            if (done()) return
        }
    }

    fun windows(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views

    /** The launcher's overlays: the windows that hold a panel. */
    fun overlays() = windows().filter { it.findViewById<View>(R.id.launcher_layout) != null }

    fun bubble() = windows().filterIsInstance<BubbleLayout>().single()

    fun position(view: View) = (view.layoutParams as WindowManager.LayoutParams).let { it.x to it.y }

    /** Enable on the main screen with the overlay permission, then the service it starts. */
    fun startLauncher(): LauncherService {
        // the bubble's last place outlives a service in the process, as on a device; each test starts afresh
        listOf("x", "y").forEach { LauncherService::class.java.getDeclaredField(it).apply { isAccessible = true }.setFloat(null, 0f) }
        shadowOf(app.packageManager).setApplicationIcon(app.packageName, ColorDrawable(Color.BLUE))
        ShadowSettings.setCanDrawOverlays(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.enableLauncher(View(main))
        val intent = shadowOf(app).nextStartedService
        val service = Robolectric.buildService(LauncherService::class.java, intent).create().startCommand(0, 1).get()
        idle(300)
        return service
    }

    /**
     * Starts GetRecentApps with the intent, or with none as Android restarts a sticky service. Its
     * polling task never returns, so it would hold AsyncTask's serial executor for every later
     * test: each test gives it a pool of its own.
     */
    fun startRecentApps(intent: Intent?): ServiceController<GetRecentApps> {
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool())
        return Robolectric.buildService(GetRecentApps::class.java, intent).create()
            .also { it.get().onStartCommand(intent, 0, 1) }
    }

    fun <T : View> View.find(type: Class<T>): T? = if (type.isInstance(this)) type.cast(this)
    else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find(type) } }

    fun touch(view: View, action: Int, x: Float, y: Float) = view.dispatchTouchEvent(
        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0)
    )

    fun tap(view: View) {
        touch(view, MotionEvent.ACTION_DOWN, 5f, 5f)
        touch(view, MotionEvent.ACTION_UP, 5f, 5f)
        idle(1000)
    }
}
