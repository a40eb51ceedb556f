package jp.co.synorio.digipriphotobook.model

import com.squareup.moshi.JsonClass

/**
 * A stamp placed on a page: its center and size in pixels; scale and rotation stay null until set.
 */
@JsonClass(generateAdapter = true)
class stampElementsElem(var stampId: Int, var centerX: Int, var centerY: Int, var width: Int, var height: Int) {
    var pagePosition: Int? = null
    var scale: Float? = null
    var rotationDeg: Float? = null
}
