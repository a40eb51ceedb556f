/*
 * JSON model holding a course code, with a Moshi adapter generated at build time.
 */
package jp.co.synorio.digipriphotobook

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SelectCourse (
    val courseCode: String
)
