/*
 * Runs a floating launcher as a service: a full-screen overlay window holding a favourites list
 * and an A to Z index, plus a draggable bubble from the bubbles library that opens it. onCreate
 * makes the service a foreground service, maps the display rotation to portrait (0) or landscape
 * (1) and calls the matching iniate*Layout method. That method inflates the layout, wires its
 * views in setViews*, builds fresh WindowManager params, and hands off to initBubble*. initBubble*
 * removes the old bubble and overlay, adds the new overlay hidden, then polls every 300 ms until
 * the BubblesManager is bound before adding the bubble and, if the launcher is enabled, fading the
 * overlay in. A configuration-change receiver repeats this rebuild with fromRoatation set, and the
 * companion x/y carry the bubble position from one build to the next.
 */
package com.dorrator.myquicklauncher

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Point
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.view.Display
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ServiceLifecycleDispatcher
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorrator.myquicklauncher.Adapter.AlphabhetAdapter
import com.dorrator.myquicklauncher.Adapter.AppsAdapter
import com.dorrator.myquicklauncher.Model.AppsInfo
import com.dorrator.myquicklauncher.Provider.Favaiourtprovider
import com.dorrator.myquicklauncher.Utials.SetButtons
import com.dorrator.myquicklauncher.Utials.Utials
import com.txusballesteros.bubbles.BubbleLayout
import com.txusballesteros.bubbles.BubblesManager

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltipUtils

/**
 * LifecycleOwner is implemented so the favourites LiveData can be observed with the service as
 * owner; the mDispatcher calls in onCreate, onStartCommand and onDestroy move that lifecycle, so
 * observers stop when the service is destroyed.
 */
class LauncherService : Service() , LifecycleOwner {

    /**
     * Held in the companion, so the saved bubble position outlives a rebuild and any one service
     * instance within the process; 0 means no position has been saved yet.
     */
    companion object {
        private var x = 0f
        private var y = 0f
    }

    /**
     * 0 for ROTATION_0 and ROTATION_180, 1 for ROTATION_90 and ROTATION_270; it chooses both the
     * layout and the bubble setup path.
     */
    private  var CURRENTORINTATION: Int = 0
    /**
     * Replaced by a newly inflated bubble on every rebuild; the old one is removed through
     * bubblesManager first.
     */
    internal lateinit var bubbleView: BubbleLayout
    private lateinit var bubblesManager: BubblesManager
    lateinit var favaiourtprovider: Favaiourtprovider
    /**
     * Recreated in each setViews* call, so the bubble poll and the LiveData observer refresh
     * whichever adapter the latest layout uses.
     */
    internal lateinit var favouritAdapter: AppsAdapter
    /**
     * Set before a rebuild after a configuration change; the bubble remove listeners stop the
     * service only while this is false, then clear it, so only the rebuild's own removal is spared.
     */
    private var fromRoatation = false
    private var isIniate: Boolean = false
    /**
     * Read by the bubble poll: when false the bubble is added hidden at the wall, and when true
     * the overlay is positioned and shown.
     */
    internal var isLauncherEnabled = false
    /**
     * Inner panel of the current overlay, moved next to the bubble once the bubble is added.
     */
    internal lateinit var launcherLayout: LinearLayout
    internal lateinit var launcherViewLandScape: LinearLayout
    internal lateinit var launcherViewPortrit: LinearLayout
    private lateinit var mainLayout: LinearLayout
    private lateinit var manager: NotificationManager
    /**
     * Rebuilt by each iniate*Layout and shared by addView and updateViewLayout for whichever
     * overlay is current.
     */
    internal lateinit var params: WindowManager.LayoutParams
    private lateinit var recyclerViewFavourite: RecyclerView
    internal var setButtons: SetButtons? = null
    private lateinit var tab1: ImageView
    private lateinit var tab2: ImageView
    internal lateinit var utials: Utials
    internal lateinit var windowManager: WindowManager
    var LOCKINTENT = "LockIntent"
    internal var handler = Handler()
    val CHANNEL_ONE_ID = "Package.Service"
    val CHANNEL_ONE_NAME = "Lite Launcher"
    /**
     * Installed into the static AppsAdapter.onappLaunch each time the overlay is shown.
     */
    internal var onAppLaunch = AppLaunchListener(this)

    private val mDispatcher = ServiceLifecycleDispatcher(this)

    override fun getLifecycle(): Lifecycle {
        return mDispatcher.lifecycle
    }

    /**
     * ACTION_CONFIGURATION_CHANGED is broadcast for any configuration change, not only rotation,
     * so every such change triggers a full rebuild; for example turning the device to ROTATION_90
     * sets CURRENTORINTATION to 1 and calls iniateLandscapeLayout.
     */
    private val orintationReciver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(
            context: Context?,
            intent: Intent?
        ) {
            val display: Display = windowManager.defaultDisplay
            when (display.rotation) {
                Surface.ROTATION_0 -> CURRENTORINTATION = 0
                Surface.ROTATION_90 -> CURRENTORINTATION = 1
                Surface.ROTATION_180 -> CURRENTORINTATION = 0
                Surface.ROTATION_270 -> CURRENTORINTATION = 1
            }
            // Must be set before the rebuild, because the rebuild's removeBubble fires the old
            // bubble's remove listener synchronously, and that listener checks this flag.
            fromRoatation = true
            if (CURRENTORINTATION == 0) {
                iniatePortritLayout()
            } else {
                iniateLandscapeLayout()
            }

        }
    }

    /**
     * The dispatcher is told before any other work, and super.onCreate runs last, after the
     * overlay and bubble setup has been scheduled.
     */
    override fun onCreate() {
        mDispatcher.onServicePreSuperOnCreate()
        utials = Utials(this)
        // Only API 26 and above call startForeground: above 26 a channel with lights and a badge
        // plus a Notification.Builder notification are used, and at exactly 26 a plain channel
        // with updateNotification. Below 26 the service starts without a notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                @SuppressLint("ObsoleteSdkInt") val notificationChannel =
                    NotificationChannel(
                        CHANNEL_ONE_ID,
                        CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_MIN
                    )
                notificationChannel.enableLights(true)
                notificationChannel.lightColor = Color.RED
                notificationChannel.setShowBadge(true)
                notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.createNotificationChannel(notificationChannel)
                val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
                val notification: Notification.Builder =
                    Notification.Builder(applicationContext, CHANNEL_ONE_ID)
                        .setChannelId(CHANNEL_ONE_ID)
                        .setContentTitle(CHANNEL_ONE_NAME)
                        .setContentText(CHANNEL_ONE_NAME + " is enable")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(bitmap)
                // Notification id 101 is the one onDestroy cancels.
                startForeground(101, notification.build())
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.createNotificationChannel(NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_MIN))
                startForeground(101, updateNotification())
            }
        }

        // Registration errors are ignored, and the service then only builds the layout for the
        // rotation it had at creation.
        try {
            registerReceiver(orintationReciver, IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED))
        } catch (e: Exception) {

        }

        // windowManager must be assigned before either layout build, since both remove and add
        // overlay views through it.
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val rotation = display.rotation

        if (rotation == Surface.ROTATION_0) {
            CURRENTORINTATION = 0
        } else if (Surface.ROTATION_180 == rotation) {
            CURRENTORINTATION = 0
        } else if (Surface.ROTATION_90 == rotation) {
            CURRENTORINTATION = 1
        } else if (Surface.ROTATION_270 == rotation) {
            CURRENTORINTATION = 1
        }
        if (CURRENTORINTATION == 0) {
            iniatePortritLayout()
        } else {
            iniateLandscapeLayout()
        }

        super.onCreate()


    }

    /**
     * Each call removes the portrait view of an earlier build, inflates a new one and replaces
     * params. The full-screen overlay is FLAG_NOT_FOCUSABLE, so key input stays with the app
     * beneath it.
     */
    private fun iniatePortritLayout() {
        // On the first call the lateinit view is still unset, so this access throws and the empty
        // catch skips the removal.
        try {
            windowManager.removeView(launcherViewPortrit)
        } catch (e: Exception) {
        }
        launcherViewPortrit =
            (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                R.layout.launcger_screen,
                null,
                false
            ) as LinearLayout
        // Must run after inflation, because it looks up every view inside the newly inflated
        // launcherViewPortrit.
        setViewsPortriate()
        // TYPE_APPLICATION_OVERLAY is required from API 26 on, and TYPE_SYSTEM_ERROR is used below
        // it; both need the draw-over-other-apps permission. PixelFormat.TRANSPARENT lets the
        // areas behind the overlay show through.
        params = WindowManager.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSPARENT
        );
        params.gravity = Gravity.START or Gravity.TOP
        params.x = 100
        params.y = 100
        // The new view is attached to the window only here, inside initBubble*, with the params
        // just built.
        iniateBubble()
    }

    /**
     * Same sequence as the portrait build, but with launcger_screen_land and setViewsLandaScape.
     */
    private fun iniateLandscapeLayout() {
        try {
            windowManager.removeView(launcherViewLandScape)
        } catch (e: Exception) {
        }
        launcherViewLandScape =
            (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                R.layout.launcger_screen_land,
                null,
                false
            ) as LinearLayout
        setViewsLandaScape()
        params = WindowManager.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSPARENT
        );
        params.gravity = Gravity.START or Gravity.TOP
        params.x = 100
        params.y = 100
        iniateBubble()
    }

    /**
     * Dispatches on CURRENTORINTATION as it stands, which the receiver or onCreate set before
     * calling the layout build.
     */
    private fun iniateBubble() {
        if (CURRENTORINTATION == 0) {
            initBubblePortrite()
        } else {
            initBubbleLandScape()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setViewsPortriate() {

        // The initial list comes from utials and the !! throws if it is null. The LiveData
        // observer below then replaces it whenever favourites change.
        favouritAdapter = AppsAdapter(this, utials.getFavouritApps()!!, GlideApp.with(this));
        // AndroidViewModelFactory.create constructs a new Favaiourtprovider on each call rather
        // than reusing one from a ViewModelStore, so each rebuild observes a fresh instance.
        favaiourtprovider =
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
                .create(Favaiourtprovider::class.java)
        favaiourtprovider.favouirtApp.observe(this, Observer { list ->
            favouritAdapter.list = list as ArrayList<AppsInfo>
            favouritAdapter.notifyDataSetChanged()

        })
        tab1 = launcherViewPortrit.findViewById(R.id.image1)
        tab2 = launcherViewPortrit.findViewById(R.id.image2)
        // The settings click gets HideLauncherAction here; the landscape build passes
        // SetViewsLandScapeAction instead.
        setButtons = SetButtons(launcherViewPortrit)
        setButtons?.setSettingsClick(HideLauncherAction(this))

        tab1.visibility = View.GONE
        tab2.visibility = View.GONE
        mainLayout = launcherViewPortrit.findViewById(R.id.main_layout)


        mainLayout.setOnTouchListener(TouchHideListener(this)
        )

        recyclerViewFavourite = launcherViewPortrit.findViewById(R.id.recyclerview_faviourt)
        launcherLayout = launcherViewPortrit.findViewById(R.id.launcher_layout)
        // Favourites scroll horizontally in portrait; the landscape build lays them out
        // vertically.
        recyclerViewFavourite.setLayoutManager(
            LinearLayoutManager(this,RecyclerView.HORIZONTAL,false))
        recyclerViewFavourite.setAdapter(favouritAdapter)
        // The index adapter receives 26 single-letter strings, "A" through "Z".
        launcherViewPortrit.findViewById<RecyclerView>(R.id.recyclerview_alphabet).adapter =
            AlphabhetAdapter(this, ('A'..'Z').map { it.toString() })
        launcherViewPortrit.findViewById<LinearLayout>(R.id.secondLayout)
            .setOnTouchListener(ConsumeTouchListener)

    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setViewsLandaScape() {

        // Mirror of setViewsPortriate, but every lookup is inside launcherViewLandScape.
        favouritAdapter = AppsAdapter(this, utials.getFavouritApps()!!, GlideApp.with(this));
        favaiourtprovider =
            ViewModelProvider.AndroidViewModelFactory.getInstance(application)
                .create(Favaiourtprovider::class.java)
        favaiourtprovider.favouirtApp.observe(this, Observer { list ->
            favouritAdapter.list = list as ArrayList<AppsInfo>
            favouritAdapter.notifyDataSetChanged()

        })
        tab1 = launcherViewLandScape.findViewById(R.id.image1)
        tab2 = launcherViewLandScape.findViewById(R.id.image2)
        setButtons = SetButtons(launcherViewLandScape)
        setButtons?.setSettingsClick(SetViewsLandScapeAction(this))
        tab1.visibility = View.GONE
        tab2.visibility = View.GONE
        mainLayout = launcherViewLandScape.findViewById(R.id.main_layout)


        mainLayout.setOnTouchListener(SetViewsLandScapeTouchListener(this)
        )

        recyclerViewFavourite = launcherViewLandScape.findViewById(R.id.recyclerview_faviourt)
        launcherLayout = launcherViewLandScape.findViewById(R.id.launcher_layout)
        recyclerViewFavourite.setLayoutManager( LinearLayoutManager(this,RecyclerView.VERTICAL,false))
        recyclerViewFavourite.setAdapter(favouritAdapter)
        launcherViewLandScape.findViewById<RecyclerView>(R.id.recyclerview_alphabet).adapter =
            AlphabhetAdapter(this, ('A'..'Z').map { it.toString() })
        launcherViewLandScape.findViewById<LinearLayout>(R.id.secondLayout)
            .setOnTouchListener(ConsumeTouchListener)
    }

    override fun onBind(intent: Intent): IBinder {
        TODO("Return the communication channel to the service.")
    }

    /**
     * Only the exact API 26 branch of onCreate uses it; setOngoing keeps the notification from
     * being swiped away.
     */
    private fun updateNotification(): Notification {
        return NotificationCompat.Builder(this, CHANNEL_ONE_ID)
            .setContentTitle("Activity log").setTicker("Ticker")
            .setContentText("app is running background operations")
            .setSmallIcon(R.mipmap.ic_launcher).setOngoing(true).build()
    }


    /**
     * The dispatcher must see the start before super handles it, so the lifecycle reaches its
     * started state.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        mDispatcher.onServicePreSuperOnStart()
        return super.onStartCommand(intent, flags, startId)
    }

    fun isLauncherEnabled(): Boolean {
        return isLauncherEnabled
    }

    fun setLauncherEnabled(launcherEnabled: Boolean) {
        isLauncherEnabled = launcherEnabled
    }

    /**
     * Order matters: save the old bubble position, remove the old bubble, recycle its manager,
     * remove the portrait overlay, add the landscape overlay hidden, then build a new
     * BubblesManager and poll until it is bound.
     */
    private fun initBubbleLandScape() {
        // Keep the previous bubble position; y holds its x coordinate and x its y coordinate
        try {
            // On the first build bubbleView is unset, so the catch leaves the companion values as
            // they were.
            y = (bubbleView.layoutParams as WindowManager.LayoutParams).x.toFloat()
            x = (bubbleView.layoutParams as WindowManager.LayoutParams).y.toFloat()
        } catch (e: Exception) {

        }
        try {
            if (bubblesManager != null) {
                // On a rebuild this fires the old bubble's remove listener; with fromRoatation
                // true, that listener clears the flag without stopping the service.
                bubblesManager.removeBubble(bubbleView)
            }
        } catch (e: Exception) {
        }
        try {
            bubblesManager.recycle()
        } catch (e: Exception) {
        }
        try {
            // Detaches the portrait overlay in case the device is switching from portrait; if it
            // is not attached, the error is swallowed.
            if (launcherViewPortrit != null)
                windowManager.removeView(launcherViewPortrit)
        } catch (e: Exception) {

        }
        // Added while hidden; it becomes visible only in the poll, and only when the launcher is
        // enabled.
        launcherViewLandScape.setVisibility(View.GONE)
        try {
            windowManager.addView(launcherViewLandScape, params)
        } catch (e: Exception) {

        }
        isIniate = true
        // Reset so the poll below adds the new bubble exactly once.
        utials.setBubbleAdded(false)


        // Create an instance of BubblesManager.
        bubblesManager = BubblesManager.Builder(this)
            .setTrashLayout(R.layout.bubble_trash_layout).build()
        // The manager binds asynchronously, so isBounded is polled rather than adding the bubble
        // now.
        bubblesManager.initialize()

        bubbleView = LayoutInflater.from(this).inflate(R.layout.bubble_layout, null) as BubbleLayout
        bubbleView.setAvater(bubbleView.findViewById<ImageView>(R.id.avatar))
        bubbleView.setOnBubbleClickListener(BubbleLandScapeClickListener(this))
        bubbleView.setOnBubbleRemoveListener(object :
            BubbleLayout.OnBubbleRemoveListener {
            override fun onBubbleRemoved(bubble:BubbleLayout) {
                // Always clears the added flag. It stops the service only for a removal that is
                // not part of a rebuild, and unlike the portrait listener it keeps the saved x/y.
                utials.setBubbleAdded(false)
                if (!fromRoatation) {
                    try {
                        stopService(Intent(this@LauncherService, LauncherService::class.java))
                    } catch (e: Exception) {
                    }
                }
                fromRoatation = false
            }
        })


        // Do operation when bubbles manager is bounded.
        val handler = Handler()
        // Reposts itself every 300 ms until the manager is bound, then runs its body once; the
        // isBubbleAdded guard stops a second add.
        val runnable: Runnable = object : Runnable {
            override fun run() {
                if (bubblesManager.isBounded) {
                    val display: Display = windowManager.defaultDisplay
                    val size = Point()
                    display.getSize(size)
                    if (!utials.isBubbleAdded()) {
                        utials.setBubbleAdded(true)
                        // With a saved pair such as x=500 and y=40, the bubble is added at (40,
                        // 500). With no saved pair on a 1080x2280 display it goes to (1080, 2180)
                        // and those values are stored.
                        if (x > 0)
                            bubblesManager.addBubble(bubbleView, y.toInt(), x.toInt())
                        else {
                            bubblesManager.addBubble(bubbleView, size.x, size.y - 100)
                            x = size.x.toFloat()
                            y = (size.y - 100).toFloat()
                        }

                        if (!isLauncherEnabled) {
                            // Hidden bubbles are pushed to the screen edge, and the overlay stays
                            // GONE.
                            bubbleView.setIsHiding(true)
                            bubbleView.goToWall(true)

                        } else {
                            bubbleView.goToWall()

                            try {
                                if (isLauncherEnabled()) {
                                    AppsAdapter.onappLaunch = onAppLaunch
                                    setLauncherEnabled(true)
                                        favouritAdapter.list = utials.getFavouritApps()!!
                                    favouritAdapter.notifyDataSetChanged()
                                    try {
                                        // The panel starts at the bubble's x and just above it, at
                                        // the bubble's y minus the panel height. If reading the
                                        // params fails, it falls back to (0, 600).
                                        launcherLayout.x =
                                            (bubbleView.layoutParams as WindowManager.LayoutParams).x.toFloat()
                                        launcherLayout.y =
                                            ((bubbleView.layoutParams as WindowManager.LayoutParams).y - launcherLayout.getHeight()).toFloat()
                                    } catch (e: Exception) {
                                        launcherLayout.x = 0f
                                        launcherLayout.y = 600f
                                    }
                                    // setbuttons gets the x before clamping, so it sees the
                                    // bubble-relative position.
                                    setButtons?.setbuttons(launcherLayout.x)
                                    // The panel is shifted left by its width. With bubble x 900
                                    // and width 600 it ends at 300, with bubble x 400 it would go
                                    // to -200 and becomes 100, and x 0 becomes 100.
                                    if (launcherLayout.x <= 0) launcherLayout.x = 100f else {
                                        launcherLayout.x =
                                            launcherLayout.x - launcherLayout.width
                                        if (launcherLayout.x <= 0) {
                                            launcherLayout.x = 100f
                                        }
                                    }
                                    // y is clamped to the range 100 to 300 and then raised by
                                    // 40dp. For example, y 1000 becomes 300, and at density 2 it
                                    // ends at 220.
                                    if (launcherLayout.y < 0) launcherLayout.y = 100f else if (launcherLayout.y > 300) launcherLayout.y =
                                        300f
                                    launcherLayout.y =
                                        launcherLayout.y - SimpleTooltipUtils.pxFromDp(40f)

                                    try {
                                        // If the overlay is not attached, updateViewLayout throws
                                        // and the catch attaches it instead.
                                        windowManager.updateViewLayout(launcherViewLandScape, params)
                                    } catch (e: Exception) {
                                        launcherViewLandScape.setVisibility(View.GONE)
                                        windowManager.addView(launcherViewLandScape, params)
                                        e.printStackTrace()
                                    }
                                    // Fades the overlay from transparent to opaque over 500 ms;
                                    // the null listener drops any listener left from an earlier
                                    // animation.
                                    launcherViewLandScape.alpha = 0f
                                    launcherViewLandScape.visibility = View.VISIBLE
                                    launcherViewLandScape.animate().alpha(1f).setDuration(500)
                                        .setListener(null)
                                    bubbleView.setIsHiding(false)

                                    // ContextCompat uses startForegroundService on API 26 and
                                    // above and startService below.
                                    ContextCompat.startForegroundService(
                                        this@LauncherService,
                                        Intent(
                                            this@LauncherService,
                                            GetRecentApps::class.java
                                        )
                                    )
                                }
                            } catch (e: Exception) {

                            }
                        }
                    }
                } else {
                    handler.postDelayed(this, 300)
                }
            }
        }
        // The first check runs 300 ms after setup, not immediately.
        handler.postDelayed(runnable, 300)
    }


    /**
     * Same sequence as initBubbleLandScape but for the portrait overlay. Here the addView is not
     * wrapped in try, and the remove listener also resets the saved position.
     */
    private fun initBubblePortrite() {
        // Keep the previous bubble position; y holds its x coordinate and x its y coordinate
        try {
            y = (bubbleView.layoutParams as WindowManager.LayoutParams).x.toFloat()
            x = (bubbleView.layoutParams as WindowManager.LayoutParams).y.toFloat()
        } catch (e: Exception) {

        }
        try {
            if (bubblesManager != null) {
                bubblesManager.removeBubble(bubbleView)
            }
        } catch (e: Exception) {
        }
        try {
            bubblesManager.recycle()
        } catch (e: Exception) {
        }
        try {
            // Detaches the landscape overlay when switching from landscape; any error, including
            // an unset lateinit view, is swallowed.
            if (launcherViewPortrit != null)
                windowManager.removeView(launcherViewLandScape)
        } catch (e: Exception) {

        }
        launcherViewPortrit.setVisibility(View.GONE)
        windowManager.addView(launcherViewPortrit, params)
        isIniate = true
        utials.setBubbleAdded(false)


        // Create an instance of BubblesManager.
        bubblesManager = BubblesManager.Builder(this)
            .setTrashLayout(R.layout.bubble_trash_layout).build()
        bubblesManager.initialize()

        bubbleView = LayoutInflater.from(this).inflate(R.layout.bubble_layout, null) as BubbleLayout
        bubbleView.setAvater(bubbleView.findViewById<ImageView>(R.id.avatar))
        bubbleView.setOnBubbleClickListener(BubblePortriteClickListener(this))
        bubbleView.setOnBubbleRemoveListener(object :
            BubbleLayout.OnBubbleRemoveListener {
            override fun onBubbleRemoved(bubble:BubbleLayout) {
                // On a user removal the saved position is zeroed, so the next start uses the
                // default corner, and the service stops. On a rebuild, only the flag is cleared.
                if (!fromRoatation) {
                    x = 0f
                    y = 0f
                    utials.setBubbleAdded(false)
                    try {
                        stopService(Intent(this@LauncherService, LauncherService::class.java))
                    } catch (e: Exception) {
                    }
                }
                fromRoatation = false
            }
        })


        // Do operation when bubbles manager is bounded.
        val handler = Handler()
        lateinit var runnable: Runnable

        runnable=   object: Runnable{
            override fun run() {
                if (bubblesManager.isBounded) {
                    // Here the display size is read only after the single-add guard has passed.
                    if (!utials.isBubbleAdded()) {
                        utials.setBubbleAdded(true)
                        val display: Display = windowManager.defaultDisplay
                        val size = Point()
                        display.getSize(size)
                        // A saved position is restored where it was read.
                        if (x != 0f)
                            // This test is x != 0f while landscape uses x > 0, so a negative saved
                            // value is restored here but falls back to the default corner in
                            // landscape.
                            bubblesManager.addBubble(bubbleView, y.toInt(), x.toInt())
                        else {
                            bubblesManager.addBubble(bubbleView, size.x, size.y - 100)
                            x = size.x.toFloat()
                            y = (size.y - 100).toFloat()
                        }

                        if (!isLauncherEnabled) {
                            bubbleView.setIsHiding(true)
                            bubbleView.goToWall(true)
                        } else {
                            bubbleView.goToWall()
                            try {
                                if (isLauncherEnabled()) {
                                    AppsAdapter.onappLaunch = onAppLaunch
                                    setLauncherEnabled(true)
                                    favouritAdapter.list = utials.getFavouritApps()!!
                                    favouritAdapter.notifyDataSetChanged()
                                    try {
                                        launcherLayout.x =
                                            (bubbleView.layoutParams as WindowManager.LayoutParams).x.toFloat()
                                        launcherLayout.y =
                                            ((bubbleView.layoutParams as WindowManager.LayoutParams).y - launcherLayout.height).toFloat()
                                    } catch (e: Exception) {
                                        launcherLayout.x = 0f
                                        launcherLayout.y = 600f
                                    }
                                    setButtons?.setbuttons(launcherLayout.x)
                                    if (launcherLayout.x <= 0) launcherLayout.x = 100f else {
                                        launcherLayout.x =
                                            launcherLayout.x - launcherLayout.width
                                        if (launcherLayout.x <= 0) {
                                            launcherLayout.x = 100f
                                        }
                                    }
                                    if (launcherLayout.y < 0) launcherLayout.y = 100f else if (launcherLayout.y > 300) launcherLayout.y =
                                        300f
                                    launcherLayout.y =
                                        launcherLayout.y - SimpleTooltipUtils.pxFromDp(40f)
                                    try {
                                        windowManager.updateViewLayout(launcherViewPortrit, params)
                                    } catch (e: Exception) {
                                        launcherViewPortrit.setVisibility(View.GONE)
                                        windowManager.addView(launcherViewPortrit, params)
                                        e.printStackTrace()
                                    }
                                    launcherViewPortrit.alpha = 0f
                                    launcherViewPortrit.visibility = View.VISIBLE
                                    launcherViewPortrit.animate().alpha(1f).setDuration(500)
                                        .setListener(null)
                                    bubbleView.setIsHiding(false)

                                    // Unlike the landscape path, a failure to start GetRecentApps
                                    // is caught locally, so the rest of the block has already run.
                                    try {
                                        ContextCompat.startForegroundService(
                                            this@LauncherService,
                                            Intent(
                                                this@LauncherService,
                                                GetRecentApps::class.java
                                            )
                                        )
                                    } catch (e: Exception) {
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                } else {
                    handler.postDelayed(this, 300)
                }
            }}
        handler.postDelayed(runnable,300)

    }

    /**
     * The dispatcher is told first. Each teardown step has its own try, so one failure does not
     * skip the rest. Both overlays are removed because either may be attached.
     */
    override fun onDestroy() {
        mDispatcher.onServicePreSuperOnDestroy()
        try {
            windowManager.removeViewImmediate(launcherViewPortrit)
        } catch (e: Exception) {
        }
        try {
            windowManager.removeViewImmediate(launcherViewLandScape)
        } catch (e: Exception) {
        }
        try {
            bubblesManager.removeBubble(bubbleView)
        } catch (e: Exception) {
        }
        try {
            bubblesManager.recycle()
        } catch (e: Exception) {
        }
        try {
            unregisterReceiver(orintationReciver)
        } catch (e: Exception) {
        }
        try {
            stopForeground(true)
        } catch (e: Exception) {
        }
        try {
            // The GetRecentApps service started from the bubble poll is stopped together with this
            // one.
            stopService(Intent(this, GetRecentApps::class.java))
        } catch (e: Exception) {
        }
        try {
            // Cancels the foreground notification id 101 posted in onCreate; if no API 26+ branch
            // ran, manager is unset and the catch swallows the error.
            manager.cancel(101)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    /**
     * Resources.getSystem() reports the device display in pixels, independent of this service's
     * own configuration.
     */
    private fun calcualateXY() {
        x = Resources.getSystem().displayMetrics.widthPixels.toFloat()
        y = Resources.getSystem().displayMetrics.heightPixels.toFloat()
    }


}
