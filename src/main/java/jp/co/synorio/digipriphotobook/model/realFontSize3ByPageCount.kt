/*
 * Realm-stored pairing of a page count with a real font size.
 */
package jp.co.synorio.digipriphotobook.model

import io.realm.RealmObject

open class realFontSize3ByPageCount : RealmObject() {
    var pageCount: Int = 0 // ページ枚数
    var realFontSize: Float = 0F // 実フォントサイズ
}
