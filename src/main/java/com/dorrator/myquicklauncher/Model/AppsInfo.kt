/*
 * Holds one row's name, package, row type, flags and creation time; apptype 0 marks an app, and
 * the package must be set before getpackge is read, because its cast throws on null.
 */
package com.dorrator.myquicklauncher.Model

class AppsInfo {


    var name : String = "";

    private var packge: String? = null
    var apptype: Int = 0 // as default
    private var isFavirte: Boolean = false


    private var isApp: Boolean = true;

val timestamp = System.currentTimeMillis();

    fun setfavouirt(b: Boolean) {
        isFavirte = b
    }

    fun setPackeg(Apppackage: String) {
        packge = Apppackage
    }

    fun getpackge(): String {
        return packge as String
    }

}
