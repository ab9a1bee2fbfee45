/*
 * Plain stand-in for the Fabric crash reporting start (io.fabric.sdk.android), an outside
 * crash reporting service that is not rebuilt here: it starts nothing and sends no report.
 */
package io.fabric.sdk.android

import android.content.Context

object Fabric {
    fun with(context: Context, vararg kits: Any) {}
}
