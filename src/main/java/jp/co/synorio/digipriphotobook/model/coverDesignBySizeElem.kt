/*
 * Realm-persisted cover font settings for one finished size code: two fixed float font sizes plus
 * a list of realFontSize3ByPageCount entries for sizes that depend on page count.
 */
package jp.co.synorio.digipriphotobook.model

import io.realm.RealmList
import io.realm.RealmObject

open class coverDesignBySizeElem: RealmObject() {
    // 表紙仕上がりサイズID
    open var  sizeCode: String = ""
    // フォントサイズ1
    open var  realFontSize1: Float = 0f
    // フォントサイズ2
    open var  realFontSize2: Float = 0f
    // ページ数毎のフォントサイズ
    open var  realFontSize3: RealmList<realFontSize3ByPageCount> = RealmList()
}
