/*
 * JSON model holding a course code, size code and page count, with a generated Moshi adapter.
 */
package jp.co.synorio.digipriphotobook

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SelectDesign (
    val courseCode: String,
    val sizeCode: String,
    val pageCount: Int
)
