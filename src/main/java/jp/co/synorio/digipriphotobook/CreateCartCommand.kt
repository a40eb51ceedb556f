/*
 * Cart request body for Moshi JSON, with two flags under snake_case keys.
 */
package jp.co.synorio.digipriphotobook

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateCartCommand(
    @Json(name = "start_add_cart") val startAddCart: Boolean,
    @Json(name = "active_cart") val activeCart: Boolean
)
