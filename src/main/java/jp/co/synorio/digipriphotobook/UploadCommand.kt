/*
 * Immutable upload request holding three cart IDs, which Moshi's generated adapter maps to
 * snake_case JSON keys.
 */
package jp.co.synorio.digipriphotobook

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UploadCommand(
    @Json(name = "cart_admin_id")
    val cartAdminId: Int,
    @Json(name = "cart_detail_id")
    val cartDetailId: Int,
    @Json(name = "cart_set_id")
    val cartSetId: Int
)
