/*
 * Callback for start and finish events of left and right slides.
 */
package com.dorrator.myquicklauncher.Interfaces

import android.view.View

interface SlideCallBack {
    fun onSlideLeft(view: View);
    fun onSlideRight(view: View);
    fun onSlideLeftStart(view: View);
    fun onSlideRightStart(view: View);
}
