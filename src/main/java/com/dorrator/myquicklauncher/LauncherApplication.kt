/*
 * Application entry point that records itself for static access, starts Crashlytics, prepares the
 * app list in a coroutine and initializes Mobile Ads.
 */
package com.dorrator.myquicklauncher

import android.app.Application
import android.content.Context
import com.dorrator.myquicklauncher.Utials.Utials
import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.MobileAds
import io.fabric.sdk.android.Fabric
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LauncherApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this

        Fabric.with(this, Crashlytics())

        // GlobalScope runs PreperList off the main thread, so onCreate returns without waiting for
        // it.
        GlobalScope.launch { Utials.PreperList(this@LauncherApplication) }

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000") //ID App admop


    }


    companion object {


        private var instance: LauncherApplication? = null

         /**
          * Stays null until onCreate runs.
          */
         val inctance: LauncherApplication?
            get() = instance
    }


}
