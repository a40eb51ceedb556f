/*
 * Realm record pairing a layout size code and page count with the placement data file IDs.
 */
package jp.co.synorio.digipriphotobook.model

import io.realm.RealmObject

open class coverLayoutOfElements : RealmObject() {
    // レイアウトのサイズ
    var sizeCode: String? = null
    // ページ枚数
    var pageCount: Int = 0
    // 配置時のデータファイルID
    var elementsDataId: elementsDataId? = null
}
