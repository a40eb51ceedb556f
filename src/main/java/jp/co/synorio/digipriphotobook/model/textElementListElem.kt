/*
 * Realm-stored box for one text element, giving its size, origin, a seq number and whether it is
 * written vertically.
 */
package jp.co.synorio.digipriphotobook.model

import io.realm.RealmObject

open class textElementListElem : RealmObject() {
    var height: Int = 0 // テキストの高さ
    var width: Int = 0 // テキストの幅
    var originX: Int = 0 // テキストx位置
    var originY: Int = 0 // テキストy位置
    var seq: Int = 0
    var IsVertical: Boolean = false // 縦書き/横書き
}
