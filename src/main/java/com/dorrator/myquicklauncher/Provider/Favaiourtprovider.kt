/*
 * Exposes the favourite-app list as LiveData. Each new instance builds a Utials from the
 * application instance, registers itself as the companion's current instance and loads the list.
 * updateValues later reloads that latest instance and does nothing if none has been created yet.
 */
package com.dorrator.myquicklauncher.Provider

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorrator.myquicklauncher.LauncherApplication
import com.dorrator.myquicklauncher.Model.AppsInfo
import com.dorrator.myquicklauncher.Utials.Utials

class Favaiourtprovider : ViewModel() {
    var favouirtApp = MutableLiveData<List<AppsInfo>>()

    init {
        utils = LauncherApplication.inctance?.let { Utials(it) }
        instance = this
        // LiveData.setValue must be called on the main thread, so construction and updateValues
        // have to run there.
        favouirtApp.setValue(utils?.getFavouritApps())
    }

    companion object {
        private var instance: Favaiourtprovider? = null
        @SuppressLint("StaticFieldLeak")
        var utils: Utials? = null
        fun updateValues() {
            if (instance != null && instance!!.favouirtApp != null) {
                instance!!.favouirtApp
                    .setValue(utils?.getFavouritApps())
            }
        }

        init {
            utils = LauncherApplication.inctance?.let { Utials(it) }
        }
    }
}
