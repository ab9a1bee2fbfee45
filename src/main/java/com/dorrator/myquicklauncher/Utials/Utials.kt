package com.dorrator.myquicklauncher.Utials

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import com.dorrator.myquicklauncher.Model.AppsInfo
import com.dorrator.myquicklauncher.Provider.Favaiourtprovider
import org.json.JSONArray
import org.json.JSONObject

class Utials(private val context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    private var bubbleAdded = false

    /**
     * The launchable apps sorted by name, each new first letter headed by a row of apptype 1;
     * prepared here when the start of the app has not done it yet.
     */
    val appsList: ArrayList<AppsInfo>?
        get() = preparedList ?: PreperList(context)

    /** The y of the panel's buttons on screen, kept when the panel has expanded. */
    var lastPos = 0

    var removeAds: Boolean
        get() = preferences.getBoolean(REMOVE_ADS, false)
        set(value) = preferences.edit().putBoolean(REMOVE_ADS, value).apply()

    fun isBubbleAdded(): Boolean = bubbleAdded

    fun setBubbleAdded(added: Boolean) {
        bubbleAdded = added
    }

    /** The recently used apps, newest first. */
    fun getFavouritApps(): ArrayList<AppsInfo> {
        val saved = JSONArray(preferences.getString(FAVOURITES, "[]"))
        return (0 until saved.length()).mapTo(ArrayList()) {
            val app = saved.getJSONObject(it)
            AppsInfo().apply {
                name = app.getString(NAME)
                setPackeg(app.getString(PACKAGE))
            }
        }
    }

    /** Puts the app first in the recent list, named by its label, and tells the open panel. */
    fun addAppToFaviourt(app: AppsInfo, context: Context) {
        val packageManager = context.packageManager
        app.name = packageManager.getApplicationInfo(app.getpackge(), 0).loadLabel(packageManager).toString()
        val apps = getFavouritApps()
        apps.removeAll { it.getpackge() == app.getpackge() }
        apps.add(0, app)
        val saved = JSONArray()
        apps.forEach { saved.put(JSONObject().put(NAME, it.name).put(PACKAGE, it.getpackge())) }
        preferences.edit().putString(FAVOURITES, saved.toString()).apply()
        Favaiourtprovider.updateValues()
    }

    companion object {
        private const val PREFERENCES = "MyQuickLauncher"
        private const val REMOVE_ADS = "removeAds"
        private const val FAVOURITES = "favouritApps"
        private const val NAME = "name"
        private const val PACKAGE = "package"

        @Volatile
        private var preparedList: ArrayList<AppsInfo>? = null

        /** The upper-cased first letters that have apps. */
        @Volatile
        var avalibaleAlpha: List<String> = emptyList()

        @Synchronized
        fun PreperList(context: Context): ArrayList<AppsInfo> {
            val packageManager = context.packageManager
            val launchable = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            val apps = packageManager.queryIntentActivities(launchable, 0).map {
                AppsInfo().apply {
                    name = it.loadLabel(packageManager).toString()
                    setPackeg(it.activityInfo.packageName)
                }
            }.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name })
            val list = ArrayList<AppsInfo>()
            val letters = ArrayList<String>()
            for (app in apps) {
                val letter = app.name.take(1).uppercase()
                if (letters.lastOrNull() != letter) {
                    letters.add(letter)
                    list.add(AppsInfo().apply {
                        name = letter
                        apptype = 1
                    })
                }
                list.add(app)
            }
            avalibaleAlpha = letters
            preparedList = list
            return list
        }

        fun dpToPx(dp: Int): Int = Math.round(dp * Resources.getSystem().displayMetrics.density)
    }
}
