/*
 * App settings stored as JSON: a nullable one-time password and a first-boot flag.
 */
package jp.co.synorio.digipriphotobook.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SettingJsonModel(
        @Json(name = "onetimepw") var onetimepw: String?,
        @Json(name = "isFirstBoot") var isFirstBoot: Boolean
)
