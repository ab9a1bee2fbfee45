/*
 * Manages one monthly ad-removal subscription through IabHelper. The constructor creates the
 * helper and starts setup. When setup succeeds, it registers a receiver for purchase-update
 * broadcasts and queries the inventory. The inventory listener records the subscription state,
 * stores it in Utials.removeAds and, when launchFlow is set, starts the purchase flow. The
 * purchase result comes back through the host activity's onActivityResult, then
 * handleActivityResult and the helper, and finally mPurchaseFinishedListener. onDestroy must be
 * called to unregister the receiver and dispose of the helper; the listeners treat a null mHelper
 * as "disposed" and return early.
 */
package com.dorrator.myquicklauncher.RemovAds

import android.app.AlertDialog
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.dorrator.myquicklauncher.RemovAds.util.IabBroadcastReceiver
import com.dorrator.myquicklauncher.RemovAds.util.IabHelper
import com.dorrator.myquicklauncher.RemovAds.util.IabResult
import com.dorrator.myquicklauncher.RemovAds.util.Inventory
import com.dorrator.myquicklauncher.RemovAds.util.Purchase
import com.dorrator.myquicklauncher.Utials.Utials

class RemovAds(private val activity: AppCompatActivity, launchFlow: Boolean) :
    IabBroadcastReceiver.IabBroadcastListener {

    private val TAG = "RemovAds"
    private var mHelper: IabHelper? = null
    private var mBroadcastReceiver: IabBroadcastReceiver? = null
    /**
     * Holds the SKU only while an auto-renewing purchase of it is found, and the empty string
     * otherwise.
     */
    var mDelaroySku = ""
    var mAutoRenewEnabled = false
    /**
     * Set from the last inventory query, whether or not the purchase auto-renews. For example, a
     * purchase whose renewal was cancelled gives mDelaroySku "", mAutoRenewEnabled false, but
     * mSubscribedToDelaroy true.
     */
    var mSubscribedToDelaroy = false

    val base64EncodedPublicKey: String =
        "YOUR_BASE64_ENCODED_PUBLIC_KEY"

    /**
     * Shared by the first query after setup and by every broadcast-triggered re-query, so the
     * steps below run again on each purchase update.
     */
    private val mGotInventoryListener: IabHelper.QueryInventoryFinishedListener = object : IabHelper.QueryInventoryFinishedListener {
            override fun onQueryInventoryFinished(result: IabResult, inventory: Inventory?) {
                Log.d(TAG, "Query inventory finished.")

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return

                // Is it a failure?
                if (result.isFailure) {
                    complain("Failed to query inventory: $result")
                    return
                }
                Log.d(TAG, "Query inventory was successful.")
                // On success the inventory is assumed to be non-null.
                val purchaseP = inventory!!.getPurchase(MY_QUICK_LAUNCHER_MONTHLY)
                if (purchaseP != null && purchaseP.isAutoRenewing) {
                    mDelaroySku = MY_QUICK_LAUNCHER_MONTHLY
                    mAutoRenewEnabled = true
                } else {
                    mDelaroySku = ""
                    mAutoRenewEnabled = false
                }
                mSubscribedToDelaroy = purchaseP != null && verifyDeveloperPayload(purchaseP)
                Log.d(TAG, "User " + (if (mSubscribedToDelaroy) "HAS" else "DOES NOT HAVE") + " subscription.")
                Log.d(TAG, "Initial inventory query finished; enabling main UI.")
                val utials = Utials(activity)
                // The stored flag mirrors each query, so if the purchase is no longer found,
                // removeAds is written back to false.
                utials.removeAds = mSubscribedToDelaroy
                try {
                    // Runs whatever mSubscribedToDelaroy is, so an existing subscriber is also
                    // sent into the purchase flow. The try stops a failure here from escaping the
                    // billing callback.
                    if (launchFlow) {
                        RemovAdsCall()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    private val mPurchaseFinishedListener: IabHelper.OnIabPurchaseFinishedListener = object : IabHelper.OnIabPurchaseFinishedListener {
        override fun onIabPurchaseFinished(result: IabResult, purchase: Purchase?) {
                Log.d(
                    TAG,
                    "Purchase finished: " + result + ", purchase: " + purchase
                )
                // The helper may have been disposed while the purchase was still pending.
                if (mHelper == null) return
                if (result.isFailure) {
                    complain("Error purchasing: $result")
                    val message = result.message

                    // A failure whose message mentions an owned item triggers a fresh inventory
                    // query, so an existing subscription can still switch ads off.
                    if (message.contains("Item Already Owned")) {
                        restoreOwnedSubscription()
                    }
                    return
                }
                // On success the purchase is assumed to be non-null.
                if (!verifyDeveloperPayload(purchase!!)) {
                    complain("Error purchasing. Authenticity verification failed.")
                    return
                }
                Log.d(TAG, "Purchase successful.")
                // Only the monthly SKU is saved; any other purchased SKU is accepted but ignored.
                if (purchase.sku == MY_QUICK_LAUNCHER_MONTHLY) {
                    saveData()
                }
            }
    }

    init {
        Log.d(TAG, "Creating IAB helper.")
        mHelper = IabHelper(activity, base64EncodedPublicKey)
        mHelper!!.enableDebugLogging(true)
        Log.d(TAG, "Starting setup.")
        // Setup completes asynchronously, and everything else waits for its callback.
        mHelper!!.startSetup(object : IabHelper.OnIabSetupFinishedListener {
            override fun onIabSetupFinished(result: IabResult) {
                Log.d(TAG, "Setup finished.")
                if (!result.isSuccess) {
                    complain("Problem setting up in-app billing: $result")
                    return
                }
                // onDestroy may have run before setup finished.
                if (mHelper == null) return
                // The receiver is created only after setup succeeds, so onDestroy unregisters it
                // only in that case.
                mBroadcastReceiver = IabBroadcastReceiver(this@RemovAds)
                val broadcastFilter =
                    IntentFilter("com.android.vending.billing.PURCHASES_UPDATED")
                activity.registerReceiver(mBroadcastReceiver, broadcastFilter)
                Log.d(TAG, "Setup successful. Querying inventory.")
                try {
                    // If another helper operation is already running, this query is only logged as
                    // an error and is not retried.
                    mHelper!!.queryInventoryAsync(mGotInventoryListener)
                } catch (e: IabHelper.IabAsyncInProgressException) {
                    complain("Error querying inventory. Another async operation in progress.")
                }
            }
        })
    }

    fun verifyDeveloperPayload(p: Purchase): Boolean {
        p.developerPayload
        return true
    }

    /**
     * Called for each purchase-update broadcast while the receiver is registered. It re-runs
     * mGotInventoryListener, which with launchFlow set starts the purchase flow again.
     */
    override fun receivedBroadcast() {
        Log.d(TAG, "Received broadcast notification. Querying inventory.")
        try {
            mHelper!!.queryInventoryAsync(mGotInventoryListener)
        } catch (e: IabHelper.IabAsyncInProgressException) {
            complain("Error querying inventory. Another async operation in progress.")
        }
    }

    /**
     * Only logs the message; the user sees nothing.
     */
    private fun complain(message: String) {
        Log.e(TAG, "**** My Launcher Error: $message")
    }

    /**
     * Uses a separate listener that changes none of the fields and only calls saveData when the
     * monthly purchase is found in the inventory.
     */
    private fun restoreOwnedSubscription() {
        try {
            mHelper?.queryInventoryAsync(object : IabHelper.QueryInventoryFinishedListener {
                override fun onQueryInventoryFinished(invResult: IabResult, inventory: Inventory?) {
                    if (mHelper == null || invResult.isFailure || inventory == null) return
                    val owned = inventory.getPurchase(MY_QUICK_LAUNCHER_MONTHLY)
                    if (owned != null && verifyDeveloperPayload(owned)) {
                        saveData()
                    }
                }
            })
        } catch (e: IabHelper.IabAsyncInProgressException) {
            complain("Error querying inventory. Another async operation in progress.")
        }
    }

    /**
     * Writes the flag and shows a notice. mSubscribedToDelaroy is left unchanged until the next
     * inventory query.
     */
    private fun saveData() {
        val utials = Utials(activity)
        utials.removeAds = true
        val builder = AlertDialog.Builder(activity)
        builder.setMessage("Ads removed successfully. Please restart application for changes.")
        builder.show()
    }

    fun RemovAdsCall() {
        val payload = ""
        Utials(activity)
        try {
            // The purchase result returns through onActivityResult with RC_REQUEST, which the
            // helper matches in handleActivityResult.
            mHelper!!.launchPurchaseFlow(
                activity, MY_QUICK_LAUNCHER_MONTHLY, RC_REQUEST,
                mPurchaseFinishedListener, payload
            )
        } catch (e: IabHelper.IabAsyncInProgressException) {
            complain("Error launching purchase flow. Another async operation in progress.")
        }
    }

    /**
     * Returns true only when the helper accepts the result; a missing helper or any exception
     * counts as unhandled.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
        Log.d(TAG, "onActivityResult($requestCode,$resultCode,$data")
        try {
            if (mHelper == null) return false

            // Pass on the activity result to the helper for handling
            if (mHelper!!.handleActivityResult(requestCode, resultCode, data)) {
                Log.d(TAG, "onActivityResult handled by IABUtil.")
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Unregisters before disposing; the receiver is non-null only if setup succeeded.
     * disposeWhenFinished lets any running operation finish, and clearing mHelper makes later
     * callbacks return early.
     */
    fun onDestroy() {
        if (mBroadcastReceiver != null) {
            activity.unregisterReceiver(mBroadcastReceiver)
        }

        Log.d(TAG, "Destroying helper.")
        if (mHelper != null) {
            mHelper!!.disposeWhenFinished()
            mHelper = null
        }
    }

    companion object {
        // Subscription SKU that removes ads
        private const val MY_QUICK_LAUNCHER_MONTHLY = "my.quick.launcher.monthly"

        // Request code for the purchase flow
        private const val RC_REQUEST = 10001
    }
}
