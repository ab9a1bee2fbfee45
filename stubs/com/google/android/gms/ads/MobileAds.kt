/*
 * Plain stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service that is not
 * rebuilt here: initialize loads and shows no ad.
 */
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    fun initialize(context: Context, appId: String) {}
}
