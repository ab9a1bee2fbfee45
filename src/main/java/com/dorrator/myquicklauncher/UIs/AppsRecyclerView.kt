/*
 * Shows the app list as a vertical grid with an alphabet fast-scroll index bar, and slides itself
 * out on a left swipe. Construction loads four slide animations, assigns itself to
 * Panale1.slideCallBack and to SwipeEvents, builds the adapter from the Utials app list, and picks
 * the column count from the display rotation. On attach it becomes the shared alphabet click
 * callback and looks up two tab images by resource IDs from its styled attributes. On detach it
 * clears that callback only if it still holds it. The slide callbacks hide or show views and
 * repaint the two tab images.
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
import androidx.recyclerview.widget.RecyclerView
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

class AppsRecyclerView : IndexFastScrollRecyclerView, SwipeEvents.SwipeCallback,
    SlideCallBack, AlphabetClickCallback {
    private var appsAdapter: AppsAdapter? = null
    /**
     * Null until findImages finds them under the IDs held in typedArray; every call on the two
     * tabs goes through ?. so a missing tab is skipped.
     */
    private var imageTab1: AppCompatImageView? = null
    private var imageTab2: AppCompatImageView? = null
    var mContext: Context?=null
    private lateinit var utials: Utials
    private lateinit var animSlideInLeft: Animation
    private lateinit var animSlideOutLeft: Animation
    private lateinit var animSlideInRight: Animation
    private lateinit var animSlideOutRight: Animation
    lateinit var typedArray : TypedArray

    /**
     * The three-argument constructor called here already runs IniateView, so this path runs it
     * twice and builds the adapter and layout manager a second time.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
        IniateView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        IniateView(context, attrs)
    }

    private fun IniateView(context: Context, attrs: AttributeSet) {
        mContext = context
        animSlideInLeft = AnimationUtils.loadAnimation(context, R.anim.anim_slide_in_left)
        animSlideOutLeft = AnimationUtils.loadAnimation(context, R.anim.anim_slide_out_left)
        animSlideInRight = AnimationUtils.loadAnimation(context, R.anim.anim_slide_in_right)
        animSlideOutRight = AnimationUtils.loadAnimation(context, R.anim.anim_slide_out_right)
        Panale1.slideCallBack = this
        SwipeEvents.newInstance(this, this)
        utials = Utials(context)
        // Stays null when Utials has no app list; then the view has no adapter, and the span
        // lookup below falls to its else branch for every position.
        appsAdapter = utials.appsList?.let {
            AppsAdapter(
                context, it,
                GlideApp.with(context)
            )
        }
        val display =
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val rotation = display.getRotation()
        // getRotation is measured from the display's natural orientation; quarter turns count as
        // landscape and any other value as portrait.
        val isPortrait = when (rotation) {
            Surface.ROTATION_90, Surface.ROTATION_270 -> false
            else -> true
        }

        // landscape gets more columns than portrait
        val numColumns = if (isPortrait) 5 else 7
        var mLayoutManager =
            GridLayoutManager(context, numColumns, RecyclerView.VERTICAL, false);
        // App entries (type 0) take one span each, while every other type fills the whole row.
        // With 5 columns, five apps share a row and any other item takes all 5 spans.
        mLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (appsAdapter?.getApptype(position)) {
                    0 -> 1
                    else -> numColumns
                }
            }


        }
        layoutManager = mLayoutManager
        adapter = appsAdapter
        if (attrs != null) {
            // typedArray is only assigned here. onAttachedToWindow reads it, so an attach before
            // this line runs would throw on the uninitialized lateinit. A second run recycles the
            // first run's array.
            if (::typedArray.isInitialized) typedArray.recycle()
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.PanaleAttrs)

        }
        setIndexbarMargin(5f)
        setIndexBarCornerRadius(Utials.dpToPx(10))
    }

    override fun onSwipeRight() {
    }

    override fun onSwipeLeft() {

        // The listener is set again on every swipe and replaces the previous one. The shared
        // slideCallBack hears the start first, then the end, after which this view hides itself.
        animSlideOutLeft.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                slideCallBack?.onSlideLeftStart(this@AppsRecyclerView)
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                slideCallBack?.onSlideLeft(this@AppsRecyclerView)
                this@AppsRecyclerView.visibility = View.GONE
            }

        })
        startAnimation(animSlideOutLeft)
    }

    override fun onSwipeTop() {
    }

    override fun onSwipeBottom() {
    }

    companion object {
        /**
         * Shared by all instances, so the last assignment wins; while it is null the slide
         * notifications are skipped.
         */
        var slideCallBack: SlideCallBack? = null
    }

    override fun onSlideLeft(view: View) {

        visibility = View.GONE
        imageTab2?.setImageResource(R.drawable.shape_circle);
        imageTab1?.setImageResource(R.drawable.shape_circle_white);

    }

    /**
     * Hides the view passed in and shows this one, then sets the same tab images as onSlideLeft
     * does.
     */
    override fun onSlideRight(view: View) {
        view.visibility = View.GONE
        visibility = View.VISIBLE
        imageTab2?.setImageResource(R.drawable.shape_circle);
        imageTab1?.setImageResource(R.drawable.shape_circle_white);
    }

    override fun onSlideLeftStart(view: View) {

    }

    override fun onSlideRightStart(view: View) {

    }

    /**
     * The first name starting with alpha decides the result, and the match is case-sensitive.
     */
    override fun onAlphaClick(pos: Int, alpha: String) {

        // pos is not used. indexOf returns the first element equal to the match, and the return
        // leaves the whole method, so only one scroll happens. For alpha "C" and names [Amazon,
        // calc, Chrome], calc fails the case-sensitive test and the view scrolls to index 2. An
        // empty list or no match scrolls nowhere.
        appsAdapter?.getAppsList()?.let {
            it.forEach {
                if (it.name.startsWith(alpha)) {
                    appsAdapter?.getAppsList()?.indexOf(it)?.let {
                        if (it >= 0) {
                            smoothScrollToPosition(it)
                            return
                        }

                    }
                }

            }

        }
    }



    fun findImages(view: View, typedArray: TypedArray ) {

        // Indexes 0 and 1 are the first two attributes of the styleable, in its order. Only index
        // 0 is checked; an unset index 1 looks up ID -1.
        if (typedArray.hasValue(0))
        {
           try {
               // Any exception thrown here, such as a view of another type under an ID, is caught
               // below.
               imageTab1 = view.findViewById(typedArray.getResourceId(0, -1))
               imageTab2 = view.findViewById(typedArray.getResourceId(1, -1))
           }catch (e : Exception)
           {
               e.printStackTrace()
               // This retries from the root view, unless the view is the root, whose root is
               // itself; the tabs that were not found stay null then.
               val rootView = view.rootView
               if (rootView !== view) findImages(rootView, typedArray)

           }
        }




    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Replaces whatever instance held the shared callback before, so the view attached last
        // gets the letter clicks.
        AlphabhetAdapter.alphabetClickCallback =this
        val rootView = getRootView()
        // The search starts at the root view, so tabs placed outside this view can be found.
        findImages(rootView, typedArray)


    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The identity check keeps an older instance that detaches late from clearing a newer
        // instance's registration.
        if (AlphabhetAdapter.alphabetClickCallback === this) AlphabhetAdapter.alphabetClickCallback = null
    }


    private inner class MyPreloadModelProvider : ListPreloader.PreloadModelProvider<AppsInfo> {
        override fun getPreloadItems(position: Int): ArrayList<AppsInfo> {

            // Returns the whole app list for any position, or an empty list when Utials has none.
            return utials.appsList ?: arrayListOf<AppsInfo>()

        }

        override fun getPreloadRequestBuilder(item: AppsInfo): RequestBuilder<*>? {

            // The icon comes from the package manager and is resized to 100 by 100. If the package
            // cannot be found or the load throws, null is returned and that item is not preloaded.
            return try {
                val applicationIcon = context.packageManager.getApplicationIcon(item.getpackge())
                GlideApp.with(context)
                    .load(applicationIcon)
                    .override(100,100)
            } catch (e: Exception) {
                null
            }
        }
    }
}
