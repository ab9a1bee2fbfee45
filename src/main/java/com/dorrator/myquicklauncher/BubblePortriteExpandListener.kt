/*
 * Runs after the portrait panel expands and implements both the animator and the view-animation
 * callbacks. Each end callback stores the button y from setButtons in utials.lastPos. The
 * view-animation end also compares that value with the bubble's window y. When the two are close,
 * it nudges the panel by the bubble's width and then pushes the params to the window manager.
 */
package com.dorrator.myquicklauncher

import android.animation.Animator
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation

internal class BubblePortriteExpandListener(
    private val clickListener: BubblePortriteClickListener
) : Animator.AnimatorListener, Animation.AnimationListener {

    override fun onAnimationStart(animation: Animator?) {
    }

    override fun onAnimationEnd(animation: Animator?) {

        // setButtons must be non-null here, or the !! throws.
        clickListener.service.utials.lastPos =
            clickListener.service.setButtons?.getYPos()!!

        Log.e("TAG", " val " + clickListener.service.utials.lastPos)
        Log.e("TGA", "End 2")
    }

    override fun onAnimationCancel(animation: Animator?) {

    }

    override fun onAnimationRepeat(animation: Animator?) {
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }

    override fun onAnimationStart(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {


        clickListener.service.utials.lastPos =
            clickListener.service.setButtons?.getYPos()!!

        val currentPos: Int =
            (clickListener.service.bubbleView.layoutParams as WindowManager.LayoutParams).y

        Log.e("TAG", "button Y pos : " + clickListener.service.utials.lastPos + "  bubble Y pos " + currentPos)
        Log.e(
            "TAG",
            " diff " + (clickListener.service.utials.lastPos - currentPos)
        )

        // The difference is button y minus bubble y, and only a value in -100..150 moves the
        // panel. E.g. 50 moves it down by the bubble width, -60 moves it up, and 200 leaves it
        // where it is.
        if (clickListener.service.utials.lastPos - currentPos in -100..150) {
            if (clickListener.service.utials.lastPos - currentPos < 0) {
                clickListener.service.launcherLayout.setY(
                    clickListener.service.launcherLayout.getY() -
                            clickListener.service.bubbleView.getWidth()
                )
            } else {
                clickListener.service.launcherLayout.setY(
                    clickListener.service.launcherLayout.getY() +
                            clickListener.service.bubbleView.getWidth()
                )
            }
            // Falls back to adding the view when it is not attached to the window manager.
            try {
                clickListener.service.windowManager.updateViewLayout(
                    clickListener.service.launcherViewPortrit,
                    clickListener.service.params
                )
            } catch (e: Exception) {
                clickListener.service.launcherViewPortrit.setVisibility(View.GONE)
                clickListener.service.windowManager.addView(
                    clickListener.service.launcherViewPortrit,
                    clickListener.service.params
                )
                e.printStackTrace()
            }
        }
    }
}
