package com.dorrator.myquicklauncher.Utials

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.dorrator.myquicklauncher.MainActivity
import com.dorrator.myquicklauncher.R

/**
 * The launcher panel's column of buttons.
 */
class SetButtons(private val view: View) {

    private val buttons = view.findViewById<View>(R.id.buttons)

    /** The settings button runs the action, then opens the main screen. */
    fun setSettingsClick(action: () -> Unit) {
        view.findViewById<View>(R.id.settings).setOnClickListener {
            action()
            it.context.startActivity(
                Intent(it.context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    /** Puts the buttons on the side of the panel where the bubble, at x on the screen, stands. */
    fun setbuttons(x: Float) {
        val panel = buttons.parent as ViewGroup
        panel.removeView(buttons)
        panel.addView(buttons, if (x > view.resources.displayMetrics.widthPixels / 2) panel.childCount else 0)
    }

    fun getYPos(): Int {
        val location = IntArray(2)
        buttons.getLocationOnScreen(location)
        return location[1]
    }
}
