/*
 * Holds one two-page spread, written out as JSON via a Moshi adapter. Photo, text and stamp lists
 * come through the constructor and are stored by init. Spread index, design id, left and right
 * element data ids, and pixel size fields are assigned later.
 */
package jp.co.synorio.digipriphotobook.model

import com.squareup.moshi.JsonClass

// 画像を含めた見開きページのデータモデル（JSONデータとして書き出し）
@JsonClass(generateAdapter = true)
class SpreadPageDataModel(photoElements: List<photoElementsElem>, textElements: List<textElementsElem>, stampElements: List<stampElementsElem>) {

    var spreadIndex = 0
    var designId: Int? = null
    var elementsDataIdLeft: String? = null
    var elementsDataIdRight: String? = null


    /**
     * プロパティ（可変）
     */
    var photoElements: List<photoElementsElem>
    var textElements: List<textElementsElem>
    var stampElements: List<stampElementsElem>

    /**
     * プロパティ（可変）
     */
    var pixelSizeWidth: Float? = null
    var pixelSizeHeight: Float? = null
    /**
     * Being nullable, an unset side stays distinct from false.
     */
    var isLeftPage: Boolean? = null

    init {
        this.photoElements = photoElements
        this.textElements = textElements
        this.stampElements = stampElements

    }

}
