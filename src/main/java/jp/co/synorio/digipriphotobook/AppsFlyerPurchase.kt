/*
 * Pairs an event name with its conversion values for Moshi JSON encoding.
 */
package jp.co.synorio.digipriphotobook

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppsFlyerPurchase(
    // イベント名
    @Json(name = "eventName") val eventName: String,
    @Json(name = "eventValue") val eventValue: AppsFlyerConversion
)
