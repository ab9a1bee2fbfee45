/*
 * Plain stand-in for the in-app billing helper (IabHelper and the types it hands out), which talks
 * to the store's billing service. No store is reached here, so it answers unpaid: setup succeeds,
 * the inventory holds only the purchases in IabHelper.owned (none: only test code puts one there),
 * and a purchase flow ends in a failure result, "Item Already Owned" for an owned item.
 */
package com.dorrator.myquicklauncher.RemovAds.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

class IabResult(val response: Int, val message: String) {
    val isSuccess: Boolean
        get() = response == IabHelper.BILLING_RESPONSE_RESULT_OK
    val isFailure: Boolean
        get() = !isSuccess

    override fun toString() = "IabResult: $message (response $response)"
}

class Purchase(val sku: String, val isAutoRenewing: Boolean, val developerPayload: String)

class Inventory(private val purchases: List<Purchase>) {
    fun getPurchase(sku: String): Purchase? = purchases.firstOrNull { it.sku == sku }
}

class IabHelper(context: Context, base64PublicKey: String) {

    interface OnIabSetupFinishedListener {
        fun onIabSetupFinished(result: IabResult)
    }

    interface QueryInventoryFinishedListener {
        fun onQueryInventoryFinished(result: IabResult, inventory: Inventory?)
    }

    interface OnIabPurchaseFinishedListener {
        fun onIabPurchaseFinished(result: IabResult, purchase: Purchase?)
    }

    class IabAsyncInProgressException(message: String) : Exception(message)

    // Answers arrive later on the main thread, as the billing service's would.
    private val handler = Handler(Looper.getMainLooper())

    fun enableDebugLogging(enable: Boolean) {}

    fun startSetup(listener: OnIabSetupFinishedListener) {
        handler.post { listener.onIabSetupFinished(IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")) }
    }

    fun queryInventoryAsync(listener: QueryInventoryFinishedListener) {
        val inventory = Inventory(owned.toList())
        handler.post { listener.onQueryInventoryFinished(IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory) }
    }

    fun launchPurchaseFlow(
        activity: Activity, sku: String, requestCode: Int,
        listener: OnIabPurchaseFinishedListener, extraData: String
    ) {
        val result = if (owned.any { it.sku == sku }) IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item Already Owned")
        else IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing Unavailable")
        handler.post { listener.onIabPurchaseFinished(result, null) }
    }

    /** No purchase screen is ever started, so no activity result is the helper's. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    fun disposeWhenFinished() {}

    companion object {
        const val BILLING_RESPONSE_RESULT_OK = 0
        const val BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3
        const val BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7

        /** The purchases the store holds for this user. */
        val owned = ArrayList<Purchase>()
    }
}
