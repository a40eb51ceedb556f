package jp.co.synorio.digipriphotobook

import com.squareup.moshi.JsonClass

/**
 * AppsFlyer event
 */

@JsonClass(generateAdapter = true)
data class AppsFlyerEvent(
    val event: String
)
