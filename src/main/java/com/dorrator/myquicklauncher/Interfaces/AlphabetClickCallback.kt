/*
 * Callback that receives a position paired with a letter string.
 */
package com.dorrator.myquicklauncher.Interfaces

interface AlphabetClickCallback {
    fun onAlphaClick(pos : Int,alpha: String);
}
