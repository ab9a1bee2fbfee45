/*
 * Stand-in for BubbleLayout of the bubbles library (com.txusballesteros.bubbles), which is not
 * served by any registry here: a bubble that follows the finger, reports a tap, is removed when it
 * is dropped on the trash and otherwise goes to the nearest side edge of the screen.
 */
package com.txusballesteros.bubbles

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

class BubbleLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface OnBubbleClickListener {
        fun onBubbleClick(bubble: BubbleLayout)
    }

    interface OnBubbleRemoveListener {
        fun onBubbleRemoved(bubble: BubbleLayout)
    }

    internal var manager: BubblesManager? = null
    private var avatar: ImageView? = null
    private var clickListener: OnBubbleClickListener? = null
    private var removeListener: OnBubbleRemoveListener? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var startX = 0
    private var startY = 0
    private var downX = 0f
    private var downY = 0f
    private var dragging = false

    fun setAvater(avatar: ImageView) {
        this.avatar = avatar
    }

    fun setOnBubbleClickListener(listener: OnBubbleClickListener) {
        clickListener = listener
    }

    fun setOnBubbleRemoveListener(listener: OnBubbleRemoveListener) {
        removeListener = listener
    }

    /** A hiding bubble is shown faded. */
    fun setIsHiding(hiding: Boolean) {
        avatar?.alpha = if (hiding) 0.5f else 1f
    }

    fun goToWall() = goToWall(false)

    /** Moves the bubble to the nearest side edge; a parked bubble keeps only half of it on screen. */
    fun goToWall(park: Boolean) {
        val manager = manager ?: return
        val params = layoutParams as WindowManager.LayoutParams
        if (width == 0) measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        val bubbleWidth = if (width == 0) measuredWidth else width
        val screenWidth = manager.screenSize().x
        val tucked = if (park) bubbleWidth / 2 else 0
        params.x = if (params.x + bubbleWidth / 2 < screenWidth / 2) -tucked
        else screenWidth - bubbleWidth + tucked
        // The bubble jumps to the edge in a single layout update, whereas the library's
        // BubbleLayout animates the move to the wall.
        manager.windowManager.updateViewLayout(this, params)
    }

    internal fun notifyRemoved() {
        removeListener?.onBubbleRemoved(this)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val manager = manager ?: return super.onTouchEvent(event)
        val params = layoutParams as WindowManager.LayoutParams
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = params.x
                startY = params.y
                downX = event.rawX
                downY = event.rawY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downX
                val dy = event.rawY - downY
                if (!dragging && dx * dx + dy * dy > touchSlop * touchSlop) {
                    dragging = true
                    manager.showTrash()
                }
                if (dragging) {
                    params.x = startX + dx.toInt()
                    params.y = startY + dy.toInt()
                    manager.windowManager.updateViewLayout(this, params)
                }
            }
            MotionEvent.ACTION_UP -> {
                // A release counts as a tap when the finger never moved beyond the touch slop,
                // whereas the library's BubbleLayout decides a tap by how briefly the touch
                // lasted.
                if (!dragging) {
                    clickListener?.onBubbleClick(this)
                } else {
                    val onTrash = manager.isOverTrash(event.rawX, event.rawY)
                    manager.hideTrash()
                    if (onTrash) manager.removeBubble(this) else goToWall()
                }
                dragging = false
            }
            MotionEvent.ACTION_CANCEL -> {
                if (dragging) manager.hideTrash()
                dragging = false
            }
        }
        return true
    }
}
