/*
 * Stand-in for SimpleTooltipUtils of the Android simple tooltip library
 * (io.github.douglasjunior.androidSimpleTooltip), which is not served by any registry here: only the
 * dp to pixel conversion that the app calls.
 */
package io.github.douglasjunior.androidSimpleTooltip

import android.content.res.Resources

object SimpleTooltipUtils {
    fun pxFromDp(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}
