/*
 * Stand-in for BubblesManager of the bubbles library (com.txusballesteros.bubbles), which is not
 * served by any registry here. It puts each bubble in its own overlay window of the WindowManager,
 * shows the trash window while a bubble is dragged, and removes a bubble dropped on the trash.
 */
package com.txusballesteros.bubbles

import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Point
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

class BubblesManager private constructor(private val context: Context, private val trashLayout: Int) {

    internal val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private var trash: View? = null

    /** True once initialize() has run and bubbles can be added. */
    var isBounded = false
        private set

    fun initialize() {
        isBounded = true
    }

    /** Lets the manager go: the trash goes, and no bubble is added until initialize() runs again. */
    fun recycle() {
        hideTrash()
        isBounded = false
    }

    fun addBubble(bubble: BubbleLayout, x: Int, y: Int) {
        bubble.manager = this
        windowManager.addView(bubble, windowParams(x, y))
    }

    /** Takes the bubble's window away and tells the bubble's remove listener. */
    fun removeBubble(bubble: BubbleLayout) {
        bubble.manager = null
        windowManager.removeView(bubble)
        bubble.notifyRemoved()
    }

    internal fun screenSize() = Point().also { windowManager.defaultDisplay.getSize(it) }

    internal fun showTrash() {
        if (trash != null || trashLayout == 0) return
        val view = LayoutInflater.from(context).inflate(trashLayout, null)
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val screen = screenSize()
        windowManager.addView(
            view,
            windowParams((screen.x - view.measuredWidth) / 2, screen.y - 2 * view.measuredHeight)
        )
        trash = view
    }

    internal fun hideTrash() {
        trash?.let { windowManager.removeView(it) }
        trash = null
    }

    /** Whether a point on the screen lies on the trash window. */
    internal fun isOverTrash(rawX: Float, rawY: Float): Boolean {
        val view = trash ?: return false
        val params = view.layoutParams as WindowManager.LayoutParams
        return rawX >= params.x && rawX <= params.x + view.measuredWidth &&
                rawY >= params.y && rawY <= params.y + view.measuredHeight
    }

    private fun windowParams(x: Int, y: Int) = WindowManager.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else WindowManager.LayoutParams.TYPE_PHONE,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT
    ).also {
        it.gravity = Gravity.TOP or Gravity.START
        it.x = x
        it.y = y
    }

    class Builder(private val context: Context) {
        private var trashLayout = 0

        fun setTrashLayout(layout: Int): Builder {
            trashLayout = layout
            return this
        }

        fun build() = BubblesManager(context, trashLayout)
    }
}
