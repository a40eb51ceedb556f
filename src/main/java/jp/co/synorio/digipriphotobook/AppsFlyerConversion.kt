/*
 * Purchase details for Moshi JSON, with Kotlin names mapped to AppsFlyer "af_" keys and nested
 * inside AppsFlyerPurchase.
 */
package jp.co.synorio.digipriphotobook

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppsFlyerConversion(
    // 注文ID
    @Json(name = "af_order_id") val orderId: String,
    @Json(name = "af_revenue") val totalPrice: Float,
    @Json(name = "af_quantity") val quantity: Int,
    @Json(name = "af_currency") val currency: String
)
