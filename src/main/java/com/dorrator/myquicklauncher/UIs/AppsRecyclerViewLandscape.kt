/*
 * Shows the installed-app list as a vertical grid with an alphabet fast-scroll bar, ten columns
 * when the display is rotated sideways and five otherwise. Setup runs from the constructors: it
 * loads the slide animations, builds the adapter from the Utials app list, configures the grid and
 * keeps the styled attributes for later. Attaching to a window registers the view for alphabet
 * clicks and looks up the two tab indicator images by the ids in those attributes. A left swipe
 * plays the slide-out animation and reports its start and end to the shared companion callback,
 * while the slide callbacks toggle visibility and indicator images.
 */
package com.dorrator.myquicklauncher.UIs

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.dorrator.myquicklauncher.Adapter.AlphabhetAdapter
import com.dorrator.myquicklauncher.Adapter.AppsAdapter
import com.dorrator.myquicklauncher.GlideApp
import com.dorrator.myquicklauncher.Interfaces.AlphabetClickCallback
import com.dorrator.myquicklauncher.Interfaces.SlideCallBack
import com.dorrator.myquicklauncher.Model.AppsInfo
import com.dorrator.myquicklauncher.R
import com.dorrator.myquicklauncher.Utials.SwipeEvents
import com.dorrator.myquicklauncher.Utials.Utials
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.RequestBuilder
import `in`.myinnos.alphabetsindexfastscrollrecycler.IndexFastScrollRecyclerView

class AppsRecyclerViewLandscape : IndexFastScrollRecyclerView, SwipeEvents.SwipeCallback, SlideCallBack, AlphabetClickCallback {

    /**
     * Set from the constructor argument in IniateView.
     */
    var mContext: Context? = null
    private var appsAdapter: AppsAdapter? = null
    private lateinit var animSlideInLeft: Animation
    private lateinit var animSlideOutLeft: Animation
    private lateinit var utials: Utials

    private lateinit var animSlideInRight: Animation
    private lateinit var animSlideOutRight: Animation
    private var swipeEvents: SwipeEvents? = null

    private var imageTab1 : AppCompatImageView? = null
    private var imageTab2 : AppCompatImageView? = null

    /**
     * Holds the PanaleAttrs values whose indexes 0 and 1 hold the ids of the two tab images.
     */
    lateinit var typedArray : TypedArray


    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)  {
        IniateView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
        IniateView(context, attrs)

    }


    /**
     * Supplies the whole app list as preload items whatever the position, with 100 by 100 icon
     * requests.
     */
    private inner class MyPreloadModelProvider : ListPreloader.PreloadModelProvider<AppsInfo> {

        override fun getPreloadItems(position: Int): MutableList<AppsInfo> {
            val runningList = utials.appsList
            return if(runningList == null) ArrayList()
                    else runningList
        }

        override fun getPreloadRequestBuilder(item: AppsInfo): RequestBuilder<*>? {
            try{
                val icon   = context.packageManager.
                        getApplicationIcon(item.getpackge())
                return GlideApp.with(context)
                        .load(icon)
                        .override(100, 100)
            }
            catch(e :Exception) {
              // Any failure while reading the package's icon, such as an unknown package, yields
              // no request for that item.
              return null
            }
        }
    }

    /**
     * Scans the adapter's list for the first name that starts with the letter and scrolls to it.
     * Nothing happens when the adapter or its list is null.
     */
    override fun onAlphaClick(pos: Int, alpha: String) {
        appsAdapter?.getAppsList()?.iterator()?.forEach {
            val name = it.name
            // The match is case sensitive and stops at the first hit, so for letter "C" in [Alarm,
            // Camera, Clock] it scrolls to index 1.
            if(name.startsWith(alpha)) {
              // A null adapter or list gives -1 here, which the check below then skips.
              var indexOF = appsAdapter?.getAppsList()?.indexOf(it)?:-1
                if(indexOF>=0) {
                    smoothScrollToPosition(indexOF)
                    return@onAlphaClick
                }
            }
        }
    }


    /**
     * Through the two-argument constructor this runs twice, once from the delegated constructor
     * and once from its own body, so every field here is assigned again.
     */
    private fun IniateView(context: Context, attrs: AttributeSet) {
        mContext = context
        animSlideInLeft = AnimationUtils.loadAnimation(context, R.anim.anim_slide_in_left)
        animSlideOutLeft = AnimationUtils.loadAnimation(context, R.anim.anim_slide_out_left)

        animSlideInRight = AnimationUtils.loadAnimation(context, R.anim.anim_slide_in_right)
        animSlideOutRight = AnimationUtils.loadAnimation(context, R.anim.anim_slide_out_right)
        Panale1.slideCallBack = this
        swipeEvents = SwipeEvents.newInstance(this, this)
        utials = Utials(context)

        // When Utials gives no list, the adapter stays null and the grid is set up with no items.
        val runningList = utials.appsList
        if(runningList!= null) {
            val requestBuilder = GlideApp.with(context)
            appsAdapter = AppsAdapter(context, runningList,requestBuilder)
        } else {
            appsAdapter = null
        }


        val display = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay

        val rotation = display.rotation
        val isLandscape: Boolean
        // Rotations of 90 and 270 degrees map to landscape and 0 and 180 to portrait; any other
        // value falls back to landscape.
        if (Surface.ROTATION_0 == rotation) {
            isLandscape = false
        } else if (Surface.ROTATION_180 == rotation) {
            isLandscape = false
        } else if (Surface.ROTATION_90 == rotation) {
            isLandscape = true
        } else if (Surface.ROTATION_270 == rotation) {
            isLandscape = true
        } else {
            isLandscape = true
        }


        // Each cell takes a tenth of the width in landscape and a fifth in portrait.
        val numColumns = if (isLandscape) 10 else 5
        val layoutManager = GridLayoutManager(context, numColumns, GridLayoutManager.VERTICAL, false)
        // Items of type 0 take one cell; every other type spans the whole row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // When the adapter is null, every position spans all columns.
                val appType = appsAdapter?.getApptype(position)
                return if (appType != null)
                    if ((appType != 0)) numColumns
                    else 1
                else numColumns
            }
        }
        setLayoutManager(layoutManager)
        this.adapter = appsAdapter



        // The typedArray is read later in onAttachedToWindow, so it must be assigned before the
        // view is attached. A second run recycles the first run's array.
        if(attrs!=null) {
            if (::typedArray.isInitialized) typedArray.recycle()
            typedArray =  context.obtainStyledAttributes(attrs, R.styleable.PanaleAttrs)
        }


        setIndexbarMargin(5f)
        setIndexBarCornerRadius((Utials.dpToPx(10)))
    }

    /**
     * Expects the two image ids at attribute indexes 0 and 1 but only checks that index 0 has a
     * value.
     */
    fun findImages(view: View, typedArray: TypedArray){
        if(typedArray.hasValue(0)) {
            try {
                // findViewById infers the AppCompatImageView type here, so a view of another type
                // throws and lands in the catch.
                imageTab1 = view.findViewById(typedArray.getResourceId(0, -1))
                imageTab2 = view.findViewById(typedArray.getResourceId(1, -1))
            } catch (e : Exception) {
                e.printStackTrace()
                // If the lookup throws, it is retried from the root view of the hierarchy, unless
                // the view is that root; the tabs that were not found stay null then.
                if (view.rootView !== view) findImages(view.rootView, typedArray)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The alphabet adapter's callback is a single shared slot, so the view attached most
        // recently receives the letter clicks.
        AlphabhetAdapter.alphabetClickCallback = this
        findImages(rootView, typedArray)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clears the slot only if it still points to this view, so a view registered later keeps
        // its callback.
        if (AlphabhetAdapter.alphabetClickCallback === this) AlphabhetAdapter.alphabetClickCallback = null
    }


    override fun onSwipeLeft() {
        // The listener replaces any listener set by an earlier swipe on the same shared animation
        // object.
        animSlideOutLeft.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                // slideCallBack lives in the companion, so the listener reaches whatever receiver
                // is stored there at that moment.
                slideCallBack?.onSlideLeftStart(this@AppsRecyclerViewLandscape)
            }

            override fun onAnimationEnd(animation: Animation?) {
                slideCallBack?.onSlideLeft(this@AppsRecyclerViewLandscape)
                // The view is hidden only after the slide-out ends, so it stays visible while the
                // animation runs.
                this@AppsRecyclerViewLandscape.visibility = GONE
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        this@AppsRecyclerViewLandscape.startAnimation(animSlideOutLeft)
    }

    override fun onSlideLeft(view: View) {
        visibility = GONE
        // Until onAttachedToWindow finds the tab images they are null, and these calls do nothing.
        imageTab2?.setImageResource(R.drawable.shape_circle)
        imageTab1?.setImageResource(R.drawable.shape_circle_white)
    }

    override fun onSlideRight(view: View) {
        // The view passed in is hidden and this grid is shown in its place, with the same
        // indicator images as onSlideLeft.
        view.visibility = GONE
        this@AppsRecyclerViewLandscape.visibility = View.VISIBLE
        imageTab2?.setImageResource(R.drawable.shape_circle)
        imageTab1?.setImageResource(R.drawable.shape_circle_white)
    }

    override fun onSwipeRight() {}

    override fun onSwipeTop() {}

    override fun onSwipeBottom() {}

    override fun onSlideLeftStart(view: View) {

    }

    override fun onSlideRightStart(view: View) {

    }

    companion object {
        /**
         * Shared by every instance; onSwipeLeft notifies it when the slide-out starts and when it
         * ends.
         */
        var slideCallBack: SlideCallBack? = null
    }
}
