/*
 * Plain stand-in for the in-app billing helper's broadcast receiver: it tells its listener when the
 * store announces changed purchases.
 */
package com.dorrator.myquicklauncher.RemovAds.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class IabBroadcastReceiver(private val listener: IabBroadcastListener?) : BroadcastReceiver() {

    interface IabBroadcastListener {
        fun receivedBroadcast()
    }

    override fun onReceive(context: Context, intent: Intent) {
        listener?.receivedBroadcast()
    }
}
