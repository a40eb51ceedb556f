/*
 * Realm-persisted cover layout: an integer ID and its ordered list of coverLayoutOfElements
 * entries.
 */
package jp.co.synorio.digipriphotobook.model

import io.realm.RealmList
import io.realm.RealmObject

open class coverLayoutElem  : RealmObject() {
    // ID
    open var coverLayoutId: Int = 0
    // 要素
    open var layoutOfElements: RealmList<coverLayoutOfElements> = RealmList()
}
