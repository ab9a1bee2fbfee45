package com.dorrator.myquicklauncher

import android.view.MotionEvent
import android.view.View

// Swallows every touch so it does not reach views underneath.
internal object ConsumeTouchListener : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Returning true for ACTION_DOWN also claims the rest of the gesture.
        return true
    }
}
