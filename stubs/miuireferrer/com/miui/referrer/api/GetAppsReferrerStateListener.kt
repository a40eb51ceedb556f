package com.miui.referrer.api

/**
 * Stands in for the listener of Xiaomi's GetApps install-referrer library (not served), which the
 * AppsFlyer SDK names: Robolectric needs the type to load the SDK's classes. The SDK asks for the
 * referrer only on a device that has the GetApps store, so nothing here is ever called.
 */
interface GetAppsReferrerStateListener {
    fun onGetAppsReferrerSetupFinished(responseCode: Int)

    fun onGetAppsServiceDisconnected()
}
