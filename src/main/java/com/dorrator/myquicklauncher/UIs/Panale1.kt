/*
 * A hidden swipe panel that is shown when another view reports a left slide and leaves again on a
 * right swipe. The attribute-taking constructors register the panel as AppsRecyclerView's slide
 * callback, load its slide animations, inflate its layout and hook up swipe detection. Attaching
 * to a window then looks up two tab indicator images named by the styled attributes. A right swipe
 * plays the slide-out animation and reports its start and end to the shared companion callback,
 * then swaps the indicator images. onSlideLeft makes the panel visible and sets the indicators the
 * other way round.
 */
package com.dorrator.myquicklauncher.UIs

import android.annotation.TargetApi
import android.content.Context
import android.content.res.TypedArray
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView

import com.dorrator.myquicklauncher.Interfaces.SlideCallBack
import com.dorrator.myquicklauncher.R
import com.dorrator.myquicklauncher.Utials.SwipeEvents

class Panale1 : LinearLayout, SlideCallBack{
    private var imageTab1: AppCompatImageView? = null
    private var imageTab2: AppCompatImageView? = null
    private lateinit var typedArray: TypedArray
    companion object {
        /**
         * This lives in the companion, so every panel instance reports its slides to this one
         * listener.
         */
        var slideCallBack: SlideCallBack? = null
    }

    private lateinit var animSlideInLeft: Animation
    private lateinit var animSlideOutLeft: Animation
    private lateinit var animSlideInRight: Animation
    private lateinit var animSlideOutRight: Animation

    constructor (context: Context):super(context)

    constructor (context: Context, attrs: AttributeSet) : super(context, attrs) {
        iniate(context, attrs)
    }

    constructor ( context: Context,attrs: AttributeSet,  def: Int):super(context,attrs,def){
            iniate(context, attrs)
        }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor ( context: Context,attrs: AttributeSet, def: Int, defres: Int):super(context,attrs,def,defres){
            iniate(context, attrs)
        }

    private fun iniate(context: Context, attrs: AttributeSet) {
        // This is a static assignment, so when several panels are built, the last one constructed
        // receives the recycler's slide events.
        AppsRecyclerView.slideCallBack=this
        // The panel starts hidden; only onSlideLeft makes it visible.
        this.visibility = View.GONE
        animSlideInLeft = AnimationUtils.loadAnimation(context, R.anim.anim_slide_in_left)
        animSlideOutLeft = AnimationUtils.loadAnimation(context, R.anim.anim_slide_out_left)
        animSlideInRight = AnimationUtils.loadAnimation(context, R.anim.anim_slide_in_right)
        animSlideOutRight = AnimationUtils.loadAnimation(context, R.anim.anim_slide_out_right)
        LayoutInflater.from(context).inflate(R.layout.panale1_layout, this, true)
        typedArray = context.obtainStyledAttributes(attrs, R.styleable.PanaleAttrs)
        // swipeCallback is a property initializer, so it has already run by the time a secondary
        // constructor body calls this method.
        SwipeEvents.newInstance(this,swipeCallback)
    }

    val swipeCallback: SwipeEvents.SwipeCallback = object :  SwipeEvents.SwipeCallback{
        override fun onSwipeRight() {
             // setAnimationListener replaces any earlier listener, so repeated swipes don't stack
             // callbacks on the same animation object.
             animSlideOutRight.setAnimationListener(object :Animation.AnimationListener{
                 override fun onAnimationRepeat(animation: Animation?) {

                 }

                 override fun onAnimationEnd(animation: Animation?) {
                     slideCallBack?.onSlideRight(this@Panale1)
                     // The filled circle moves to the second tab, the reverse of onSlideLeft, so
                     // the indicators show which side is on screen.
                     imageTab2?.setImageResource(R.drawable.shape_circle)
                     imageTab1?.setImageResource(R.drawable.shape_circle_white)
                 }

                 override fun onAnimationStart(animation: Animation?) {
                     slideCallBack?.onSlideRightStart(this@Panale1)
                 }

             })
            this@Panale1.startAnimation(animSlideOutRight)
        }

        override fun onSwipeLeft() {
            Log.e("TAG","onSwipeLeft ")
        }

        override fun onSwipeTop() {

        }

        override fun onSwipeBottom() {
            Log.e("TAG","onSwipeBottom ")
        }

    }

    fun findImages(view: View, typedArray: TypedArray) {
        // Indices 0 and 1 are the first two entries of PanaleAttrs. Nothing is looked up unless
        // the first one is set, and a missing second id falls back to -1.
        if (typedArray.hasValue(0)) {
            try {
                imageTab1 = view.findViewById(typedArray.getResourceId(0, -1))
                imageTab2 = view.findViewById(typedArray.getResourceId(1, -1))
            } catch (e: Exception) {
                e.printStackTrace()
                // Retry the lookup starting from the root view, unless the view is the root
                if (view.rootView !== view) findImages(view.rootView, typedArray)
            }

        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // typedArray is only set by the attribute-taking constructors, so a panel built with just
        // a Context has no tab images to find.
        if (::typedArray.isInitialized) findImages(this.rootView, typedArray)
    }

    override fun onSlideLeftStart(view: View) {
        // Swipe detection is attached again when the other view begins its left slide, before
        // onSlideLeft makes this panel visible.
        SwipeEvents.detect(this,swipeCallback)
    }

    override fun onSlideLeft(view: View) {
        this@Panale1.visibility= View.VISIBLE
        imageTab1?.setImageResource(R.drawable.shape_circle)
        imageTab2?.setImageResource(R.drawable.shape_circle_white)
    }

    override fun onSlideRightStart(view: View) {

    }

    override fun onSlideRight(view: View) {

    }
}
