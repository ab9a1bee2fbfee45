/*
 * Consumes every touch it receives by returning true and does nothing else.
 */
package com.dorrator.myquicklauncher

import android.view.MotionEvent
import android.view.View

internal object NoOpTouchListener : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        return true
    }
}
