/*
 * Hosts a RemovAds session with its purchase flow enabled, passes activity results to it before
 * the default handling, and releases it when destroyed.
 */
package com.dorrator.myquicklauncher.RemovAds

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity

class Main3Activity : AppCompatActivity() {


    private lateinit var removAds: RemovAds


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        removAds = RemovAds(this, true)
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that the billing helper accepts stop here; any other result goes on to the
        // default handling.
        if (removAds.handleActivityResult(requestCode, resultCode, data!!)) {
            Log.d("TAG", "onActivityResult handled by IABUtil.")
        } else super.onActivityResult(requestCode, resultCode, data)
    }
    override fun onDestroy() {

        removAds.onDestroy()
        super.onDestroy()


    }

}
