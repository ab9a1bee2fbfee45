package com.dorrator.myquicklauncher

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

/**
 * Starts the app as Android would, with Robolectric as the host: LauncherApplication and
 * MainActivity from the manifest. Prints what the main screen shows and draws it to
 * target/main-screen.png. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        println("${activity.application.javaClass.simpleName} started ${activity.javaClass.simpleName}: ${activity.title}")
        show(activity.findViewById(android.R.id.content), "")
        val root = activity.window.decorView
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        FileOutputStream("target/main-screen.png").use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Drawn to target/main-screen.png (${root.width}x${root.height})")
    }

    private fun show(view: View, indent: String) {
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        val checked = (view as? CompoundButton)?.let { if (it.isChecked) " checked" else " unchecked" } ?: ""
        println("$indent${view.javaClass.simpleName}$text$checked${if (view.isEnabled) "" else " disabled"}")
        if (view is ViewGroup) (0 until view.childCount).forEach { show(view.getChildAt(it), "$indent  ") }
    }
}
