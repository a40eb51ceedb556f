package jp.co.synorio.digipriphotobook.commonUtil

import android.app.Activity
import android.app.Application
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AppsFlyerLib
import jp.co.synorio.digipriphotobook.AppsFlyerEvent
import jp.co.synorio.digipriphotobook.AppsFlyerPurchase
import jp.co.synorio.digipriphotobook.BuildConfig

/**
 * Measurement tags: screens, button taps and the web page's events go to the AppsFlyer SDK.
 */
class TrackingUtils {
    companion object {
        fun startTracking(application: Application) {
            AppsFlyerLib.getInstance().init(BuildConfig.APPSFLYER_DEV_KEY, null, application)
            AppsFlyerLib.getInstance().start(application)
        }

        fun trackScreen(activity: Activity, screenName: String) {
            AppsFlyerLib.getInstance().logEvent(activity, "screen_view", mapOf("screen_name" to screenName))
        }

        fun trackAction(activity: Activity, actionName: String) {
            AppsFlyerLib.getInstance().logEvent(activity, "button_tap", mapOf("action_name" to actionName))
        }
    }
}

@JvmName("trackScreenOf")
fun trackScreen(activity: Activity, screenName: String) = TrackingUtils.trackScreen(activity, screenName)

fun Activity.trackScreen(screenName: String) = TrackingUtils.trackScreen(this, screenName)

@JvmName("trackActionOf")
fun trackAction(activity: Activity, actionName: String) = TrackingUtils.trackAction(activity, actionName)

fun Activity.trackAction(actionName: String) = TrackingUtils.trackAction(this, actionName)

fun Activity.trackWebEvent(event: AppsFlyerEvent) {
    AppsFlyerLib.getInstance().logEvent(this, event.event, null)
}

fun Activity.trackConversion(purchase: AppsFlyerPurchase) {
    val value = purchase.eventValue
    AppsFlyerLib.getInstance().logEvent(this, purchase.eventName, mapOf(
        AFInAppEventParameterName.ORDER_ID to value.orderId,
        AFInAppEventParameterName.REVENUE to value.totalPrice,
        AFInAppEventParameterName.QUANTITY to value.quantity,
        AFInAppEventParameterName.CURRENCY to value.currency))
}
