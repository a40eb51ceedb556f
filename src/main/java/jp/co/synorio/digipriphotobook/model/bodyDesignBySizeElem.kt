/*
 * Stores font sizes per size code in Realm and exposes them together through fixedFontSizeValue.
 */
package jp.co.synorio.digipriphotobook.model

import io.realm.RealmObject

/**
* サイズ別のフォントサイズ情報
*/
 open class bodyDesignBySizeElem : RealmObject() {

    var sizeCode: String? = null
    
    var realFontSizeL: Float = 0f
    var realFontSizeM: Float = 0f
    var realFontSizeS: Float = 0f

 /**
  * Builds a new holder from the three current sizes on every read, so it reflects later field
  * changes.
  */
 val fixedFontSizeValue: getFixedFontSizeValueReturnObject
    get() = getFixedFontSizeValueReturnObject(realFontSizeL, realFontSizeM, realFontSizeS)

     class getFixedFontSizeValueReturnObject(
            val large: Float,
             val medium: Float,
             val small: Float)


}
