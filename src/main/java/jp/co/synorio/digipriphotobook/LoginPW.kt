/*
 * Holds a one-time password, with a Moshi JSON adapter generated for it.
 */
package jp.co.synorio.digipriphotobook

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginPW (
    val onetimepw: String
)
