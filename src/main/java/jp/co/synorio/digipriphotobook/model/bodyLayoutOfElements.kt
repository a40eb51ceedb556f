/*
 * Realm-persisted entry that pairs one elementsDataId object with a size code inside a layout.
 */
package jp.co.synorio.digipriphotobook.model

import io.realm.RealmObject

open class bodyLayoutOfElements: RealmObject() {
    // 内ページ要素ID
    open var elementsDataId: elementsDataId? = null
    // サイズ指定
    open var sizeCode: String? = null

}
